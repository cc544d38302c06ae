/*
 * Binds the cellar_list layout, a LinearLayout root holding one ListView, to typed fields. Either
 * inflate overload creates the layout and calls bind, which throws a NullPointerException naming
 * cellar_list_view if that child is absent.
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

public final class CellarListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView cellarListView;

  private CellarListBinding(@NonNull LinearLayout rootView, @NonNull ListView cellarListView) {
    this.rootView = rootView;
    this.cellarListView = cellarListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellarListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects.
    // Attaching, when requested, goes through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.cellar_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellarListBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    // With a single child, id can only be R.id.cellar_list_view when the block is left.
    missingId: {
      id = R.id.cellar_list_view;
      ListView cellarListView = ViewBindings.findChildViewById(rootView, id);
      if (cellarListView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new CellarListBinding((LinearLayout) rootView, cellarListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
