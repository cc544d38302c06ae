/*
 * Binding for the autocompletion_list layout, whose root is a single TextView with no child views;
 * inflate builds it and may attach it, and bind just wraps the root.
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

public final class AutocompletionListBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AutocompletionListBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    // The root is the only view this binding exposes.
    return rootView;
  }

  @NonNull
  public static AutocompletionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutocompletionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.autocompletion_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only checks for null and casts, so a root that is not a TextView throws ClassCastException.
   */
  @NonNull
  public static AutocompletionListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AutocompletionListBinding((TextView) rootView);
  }
}
