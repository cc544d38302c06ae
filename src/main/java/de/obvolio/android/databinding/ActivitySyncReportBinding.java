/*
 * Binding for the activity_sync_report layout, whose root is a LinearLayout and which exposes no
 * child views; inflate builds the tree and may attach it, and bind only wraps the root.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.obvolio.android.R;

public final class ActivitySyncReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivitySyncReportBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySyncReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySyncReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sync_report, parent, false);
    // Requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No lookups are needed, so binding fails only on a null root or, through the cast, on a root
   * that is not a LinearLayout.
   */
  @NonNull
  public static ActivitySyncReportBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivitySyncReportBinding((LinearLayout) rootView);
  }
}
