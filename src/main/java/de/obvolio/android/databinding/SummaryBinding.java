/*
 * Binds the summary layout, a FrameLayout holding a text view, a RecyclerView and a
 * SwipeRefreshLayout, into typed fields. inflate creates the tree and hands its root to bind,
 * which checks each required child and throws on the first one missing. The root field is the root
 * view itself, not a looked-up child.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class SummaryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Same object as rootView and getRoot(); bind sets it by casting rather than by id lookup.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final SwipeRefreshLayout swipe;

  private SummaryBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView recycler, @NonNull FrameLayout root,
      @NonNull SwipeRefreshLayout swipe) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recycler = recycler;
    this.root = root;
    this.swipe = swipe;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so bind receives the layout's root; a true attachToParent needs
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run emptyView, recycler, swipe; when several are missing, only the earliest id is
      // reported.
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root cast sits between two lookups, so a non-FrameLayout root throws
      // ClassCastException only if emptyView and recycler were both found.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.swipe;
      // Assigning to SwipeRefreshLayout casts the result, so a view of another type under this id
      // throws ClassCastException.
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      return new SummaryBinding((FrameLayout) rootView, emptyView, recycler, root, swipe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
