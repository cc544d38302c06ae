/*
 * Binds the export_item layout, a LinearLayout root with five TextViews named cellarInfo, count,
 * created, filesize and path, to final fields. The inflate overloads create the layout detached
 * and hand its root to bind. bind looks up the children in that order and throws a
 * NullPointerException naming the first one absent. The ids count and created are the same R.id
 * resources that CellarItemBinding looks up.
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

public final class ExportItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cellarInfo;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView created;

  @NonNull
  public final TextView filesize;

  @NonNull
  public final TextView path;

  private ExportItemBinding(@NonNull LinearLayout rootView, @NonNull TextView cellarInfo,
      @NonNull TextView count, @NonNull TextView created, @NonNull TextView filesize,
      @NonNull TextView path) {
    this.rootView = rootView;
    this.cellarInfo = cellarInfo;
    this.count = count;
    this.created = created;
    this.filesize = filesize;
    this.path = path;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the layout's own root for bind. A true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.export_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportItemBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    // Example: a layout lacking only filesize passes the first three checks, leaves id at
    // R.id.filesize and never looks up path.
    missingId: {
      id = R.id.cellar_info;
      TextView cellarInfo = ViewBindings.findChildViewById(rootView, id);
      if (cellarInfo == null) {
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

      id = R.id.filesize;
      TextView filesize = ViewBindings.findChildViewById(rootView, id);
      if (filesize == null) {
        break missingId;
      }

      id = R.id.path;
      TextView path = ViewBindings.findChildViewById(rootView, id);
      if (path == null) {
        break missingId;
      }

      // Throws ClassCastException when rootView is not a LinearLayout, such as the root of another
      // layout.
      return new ExportItemBinding((LinearLayout) rootView, cellarInfo, count, created, filesize,
          path);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
