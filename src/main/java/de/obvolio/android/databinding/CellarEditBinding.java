/*
 * Holds typed references to the cellar_edit layout's ScrollView root and its eight named child
 * views, so callers reach them as fields instead of repeated lookups. Either inflate overload
 * creates the layout and hands its root to bind, which looks up each child by id in a fixed order
 * and throws on the first one absent. bind can also wrap a view that was inflated elsewhere. All
 * fields are final and set once in the private constructor, so a binding always reflects the view
 * tree it was built from.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class CellarEditBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final EditText cellarName;

  @NonNull
  public final TextView cellarSupplier;

  @NonNull
  public final TextView cellarSupplierLabel;

  @NonNull
  public final Spinner cellarType;

  @NonNull
  public final TextView cellarTypeLabel;

  @NonNull
  public final TextView cellarUuidLabel;

  /**
   * Refers to the same ScrollView object as rootView, because bind passes the root for both; it is
   * not a separate child.
   */
  @NonNull
  public final ScrollView cellarView;

  private CellarEditBinding(@NonNull ScrollView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonSave, @NonNull EditText cellarName, @NonNull TextView cellarSupplier,
      @NonNull TextView cellarSupplierLabel, @NonNull Spinner cellarType,
      @NonNull TextView cellarTypeLabel, @NonNull TextView cellarUuidLabel,
      @NonNull ScrollView cellarView) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.cellarName = cellarName;
    this.cellarSupplier = cellarSupplier;
    this.cellarSupplierLabel = cellarSupplierLabel;
    this.cellarType = cellarType;
    this.cellarTypeLabel = cellarTypeLabel;
    this.cellarUuidLabel = cellarUuidLabel;
    this.cellarView = cellarView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellarEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means the root's own layout attributes get no LayoutParams and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellarEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, which bind needs. Parent is still passed so the root's layout params are built for
    // it. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.cellar_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellarEditBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    // After a break, id still holds the last id tried, which is the one whose view was not found.
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_save;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.cellar_name;
      EditText cellarName = ViewBindings.findChildViewById(rootView, id);
      if (cellarName == null) {
        break missingId;
      }

      id = R.id.cellar_supplier;
      TextView cellarSupplier = ViewBindings.findChildViewById(rootView, id);
      if (cellarSupplier == null) {
        break missingId;
      }

      id = R.id.cellar_supplier_label;
      TextView cellarSupplierLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellarSupplierLabel == null) {
        break missingId;
      }

      id = R.id.cellar_type;
      Spinner cellarType = ViewBindings.findChildViewById(rootView, id);
      if (cellarType == null) {
        break missingId;
      }

      id = R.id.cellar_type_label;
      TextView cellarTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellarTypeLabel == null) {
        break missingId;
      }

      id = R.id.cellar_uuid_label;
      TextView cellarUuidLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellarUuidLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView, for example when bind
      // is handed the root of another layout.
      ScrollView cellarView = (ScrollView) rootView;

      return new CellarEditBinding((ScrollView) rootView, buttonCancel, buttonSave, cellarName,
          cellarSupplier, cellarSupplierLabel, cellarType, cellarTypeLabel, cellarUuidLabel,
          cellarView);
    }
    // Example: if button_cancel and button_save are found but cellar_name is not, id is left at
    // R.id.cellar_name and the message ends with id/cellar_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
