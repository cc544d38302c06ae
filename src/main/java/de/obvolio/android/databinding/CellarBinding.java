/*
 * Binds the cellar layout: a LinearLayout root holding one ListView that is found by id. inflate
 * builds the tree and may attach it to a parent. bind looks up the list and fails with a
 * NullPointerException naming its id when it is absent.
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

public final class CellarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required child; bind never constructs the binding without it.
   */
  @NonNull
  public final ListView storageListView;

  private CellarBinding(@NonNull LinearLayout rootView, @NonNull ListView storageListView) {
    this.rootView = rootView;
    this.storageListView = storageListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach stays false so inflate returns the cellar root for bind; a parent, if given, still
    // shapes its layout parameters.
    View root = inflater.inflate(R.layout.cellar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellarBinding bind(@NonNull View rootView) {
    // The required child is looked up; a missing id is reported below.
    int id;
    missingId: {
      id = R.id.storage_list_view;
      ListView storageListView = ViewBindings.findChildViewById(rootView, id);
      if (storageListView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of any other type throws ClassCastException.
      return new CellarBinding((LinearLayout) rootView, storageListView);
    }
    // The resource name, not the number, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
