/*
 * Binds the cellar_item layout, a LinearLayout root with four TextViews named contact, count,
 * created and name, to final fields. The inflate overloads create the layout and pass its root to
 * bind. bind checks the children in the order contact, count, created, name and throws a
 * NullPointerException naming the first one absent.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class CellarItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView created;

  @NonNull
  public final TextView name;

  private CellarItemBinding(@NonNull LinearLayout rootView, @NonNull TextView contact,
      @NonNull TextView count, @NonNull TextView created, @NonNull TextView name) {
    this.rootView = rootView;
    this.contact = contact;
    this.count = count;
    this.created = created;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params based on parent while
    // returning the root itself for bind. addView is done separately, and only when attachToParent
    // is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.cellar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellarItemBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    // Example: if contact and count are found but created is not, id is left at R.id.created and
    // the message names id/created; name is never looked up.
    missingId: {
      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.created;
      TextView created = ViewBindings.findChildViewById(rootView, id);
      if (created == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a LinearLayout.
      return new CellarItemBinding((LinearLayout) rootView, contact, count, created, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
