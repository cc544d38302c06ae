/*
 * Binds the cellar_fragment layout, whose root is a NoSpinnerSwipeRefreshLayout, to typed fields
 * for an empty-state TextView and a ContextMenuRecyclerView. The inflate overloads build the
 * layout and pass its root to bind, which checks for both children in that order and stops at the
 * first one absent.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;
import de.obvolio.android.fragment.ContextMenuRecyclerView;
import de.obvolio.android.ui.NoSpinnerSwipeRefreshLayout;

public final class CellarFragmentBinding implements ViewBinding {
  @NonNull
  private final NoSpinnerSwipeRefreshLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ContextMenuRecyclerView list;

  /**
   * Same object as rootView; bind passes the root for both fields.
   */
  @NonNull
  public final NoSpinnerSwipeRefreshLayout swipeLayout;

  private CellarFragmentBinding(@NonNull NoSpinnerSwipeRefreshLayout rootView,
      @NonNull TextView empty, @NonNull ContextMenuRecyclerView list,
      @NonNull NoSpinnerSwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public NoSpinnerSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root stays the layout's own root for bind. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.cellar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellarFragmentBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    missingId: {
      // This child uses the platform id android.R.id.empty rather than an app id, so if it is
      // missing the message ends with android:id/empty.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.list;
      ContextMenuRecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Throws ClassCastException when rootView is not a NoSpinnerSwipeRefreshLayout.
      NoSpinnerSwipeRefreshLayout swipeLayout = (NoSpinnerSwipeRefreshLayout) rootView;

      return new CellarFragmentBinding((NoSpinnerSwipeRefreshLayout) rootView, empty, list,
          swipeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
