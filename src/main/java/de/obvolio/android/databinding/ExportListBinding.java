/*
 * Binds the export_list layout, a LinearLayout root with a single ListView, to typed fields.
 * inflate creates the layout and calls bind, which throws a NullPointerException naming
 * export_list_view if the list is absent.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class ExportListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView exportListView;

  private ExportListBinding(@NonNull LinearLayout rootView, @NonNull ListView exportListView) {
    this.rootView = rootView;
    this.exportListView = exportListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes get no LayoutParams and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root for bind. addView runs only when
    // attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.export_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportListBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    missingId: {
      id = R.id.export_list_view;
      ListView exportListView = ViewBindings.findChildViewById(rootView, id);
      if (exportListView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ExportListBinding((LinearLayout) rootView, exportListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
