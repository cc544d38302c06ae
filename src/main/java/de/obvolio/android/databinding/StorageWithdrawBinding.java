/*
 * Exposes the storage_withdraw layout, a ScrollView holding two buttons, a count spinner and an
 * editable note, as typed fields. Both inflate overloads build the tree and hand its root to bind.
 * bind checks each required child in a fixed order and throws on the first one missing.
 * storageView is not looked up; it is the root itself.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class StorageWithdrawBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final Spinner count;

  @NonNull
  public final EditText note;

  /**
   * Same object as rootView, so it and getRoot() are interchangeable.
   */
  @NonNull
  public final ScrollView storageView;

  private StorageWithdrawBinding(@NonNull ScrollView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonOk, @NonNull Spinner count, @NonNull EditText note,
      @NonNull ScrollView storageView) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.count = count;
    this.note = note;
    this.storageView = storageView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout's root rather than the parent; a
    // true attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.storage_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageWithdrawBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order is button_cancel, button_ok, count, note; only the first missing id is reported.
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

      id = R.id.note;
      // The assignment casts the lookup result, so a note view that is not an EditText, such as a
      // plain TextView, throws ClassCastException.
      EditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView, and runs only after all four
      // children were found.
      ScrollView storageView = (ScrollView) rootView;

      return new StorageWithdrawBinding((ScrollView) rootView, buttonCancel, buttonOk, count, note,
          storageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
