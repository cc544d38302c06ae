/*
 * Wraps the empty layout, whose root is itself a TextView. There are no children to look up, so
 * bind only checks for null and casts.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.obvolio.android.R;

public final class EmptyBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same TextView object as rootView; bind passes the root for both fields.
   */
  @NonNull
  public final TextView empty;

  private EmptyBinding(@NonNull TextView rootView, @NonNull TextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyBinding bind(@NonNull View rootView) {
    // With no child lookup in this method, this explicit check is the only guard against a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    
    // The cast throws ClassCastException if rootView is not a TextView.
    return new EmptyBinding((TextView) rootView, (TextView) rootView);
  }
}
