/*
 * Binds the fragment_supplier_create layout, a LinearLayout root with two Buttons, a CheckBox and
 * five EditTexts, to final fields named after their ids. The inflate overloads create the layout
 * detached and hand its root to bind. bind looks up all eight children in declaration order and
 * throws a NullPointerException naming the first one absent. Every child is required, so a layout
 * that drops any of them fails at bind time rather than when the field is later used.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class FragmentSupplierCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final EditText editText;

  @NonNull
  public final EditText editText2;

  @NonNull
  public final EditText editText3;

  @NonNull
  public final EditText editText4;

  @NonNull
  public final EditText editText5;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private FragmentSupplierCreateBinding(@NonNull LinearLayout rootView, @NonNull Button button2,
      @NonNull Button button3, @NonNull CheckBox checkBox, @NonNull EditText editText,
      @NonNull EditText editText2, @NonNull EditText editText3, @NonNull EditText editText4,
      @NonNull EditText editText5) {
    this.rootView = rootView;
    this.button2 = button2;
    this.button3 = button3;
    this.checkBox = checkBox;
    this.editText = editText;
    this.editText2 = editText2;
    this.editText3 = editText3;
    this.editText4 = editText4;
    this.editText5 = editText5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSupplierCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSupplierCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false builds layout params from parent but returns the
    // layout's own root, which bind needs. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_supplier_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSupplierCreateBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    // Example: if button2, button3, checkBox, editText and editText2 are found but editText3 is
    // not, id is left at R.id.editText3. editText4 and editText5 are never looked up, and the
    // message names id/editText3.
    missingId: {
      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.editText2;
      EditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = R.id.editText3;
      EditText editText3 = ViewBindings.findChildViewById(rootView, id);
      if (editText3 == null) {
        break missingId;
      }

      id = R.id.editText4;
      EditText editText4 = ViewBindings.findChildViewById(rootView, id);
      if (editText4 == null) {
        break missingId;
      }

      id = R.id.editText5;
      EditText editText5 = ViewBindings.findChildViewById(rootView, id);
      if (editText5 == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is a LinearLayout.
      return new FragmentSupplierCreateBinding((LinearLayout) rootView, button2, button3, checkBox,
          editText, editText2, editText3, editText4, editText5);
    }
    // getResourceName returns the package:type/entry form, such as a name ending in id/button2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
