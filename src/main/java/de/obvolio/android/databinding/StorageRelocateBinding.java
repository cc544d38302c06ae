/*
 * Wraps the storage_relocate layout, a ScrollView holding two buttons and two spinners, and
 * exposes them as typed fields. The inflate overloads create the tree and hand its root to bind,
 * which checks each required child in turn and throws on the first missing one.
 * storageRelocateView is never looked up; it is the root view itself.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class StorageRelocateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final Spinner count;

  @NonNull
  public final Spinner location;

  /**
   * Holds the same object as rootView, so it and getRoot() refer to one ScrollView.
   */
  @NonNull
  public final ScrollView storageRelocateView;

  private StorageRelocateBinding(@NonNull ScrollView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonOk, @NonNull Spinner count, @NonNull Spinner location,
      @NonNull ScrollView storageRelocateView) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.count = count;
    this.location = location;
    this.storageRelocateView = storageRelocateView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageRelocateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageRelocateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the code below so that bind receives the layout's root and not the
    // parent; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.storage_relocate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageRelocateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The check order is button_cancel, button_ok, count, location; when several are absent,
      // only the earliest is named in the exception.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.count;
      Spinner count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.location;
      Spinner location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ScrollView, and it runs only
      // after all four children were found.
      ScrollView storageRelocateView = (ScrollView) rootView;

      return new StorageRelocateBinding((ScrollView) rootView, buttonCancel, buttonOk, count,
          location, storageRelocateView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
