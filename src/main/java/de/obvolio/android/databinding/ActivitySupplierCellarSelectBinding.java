/*
 * Binds the activity_supplier_cellar_select layout. inflate builds the tree from that layout, and
 * bind finds the floating action button and the frame layout by id, then wraps them together with
 * the root in one instance. The coordinator root also fills mainContent. A missing child ends in a
 * NullPointerException naming its id.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.obvolio.android.R;

public final class ActivitySupplierCellarSelectBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FrameLayout flSupplierCellarList;

  /**
   * Same object as the root: bind assigns the root view here instead of searching for it.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  private ActivitySupplierCellarSelectBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull FrameLayout flSupplierCellarList,
      @NonNull CoordinatorLayout mainContent) {
    this.rootView = rootView;
    this.fab = fab;
    this.flSupplierCellarList = flSupplierCellarList;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupplierCellarSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupplierCellarSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout root, not the parent, is returned. It is added
    // next only when asked, and that step requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_supplier_cellar_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupplierCellarSelectBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // id is set before each lookup, so a break leaves it on the id that was missing; if fab is
    // absent, the list frame is never looked up.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fl_supplier_cellar_list;
      FrameLayout flSupplierCellarList = ViewBindings.findChildViewById(rootView, id);
      if (flSupplierCellarList == null) {
        break missingId;
      }

      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      return new ActivitySupplierCellarSelectBinding((CoordinatorLayout) rootView, fab,
          flSupplierCellarList, mainContent);
    }
    // The numeric id becomes its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
