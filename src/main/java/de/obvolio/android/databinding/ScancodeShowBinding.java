/*
 * Inflates the barcode display layout or wraps an already inflated one, finding the image, code
 * text and format text by id in that order. Both inflate overloads end in bind, so a binding
 * exists only when all three children are present; otherwise bind throws, naming the first one
 * missing.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

/**
 * Holds the views of R.layout.scancode_show: the barcode image and its text and format. All fields
 * are non-null once bind() returns.
 */
public final class ScancodeShowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView storageImage;

  @NonNull
  public final TextView storageScancode;

  @NonNull
  public final TextView storageScancodeFormat;

  private ScancodeShowBinding(@NonNull LinearLayout rootView, @NonNull ImageView storageImage,
      @NonNull TextView storageScancode, @NonNull TextView storageScancodeFormat) {
    this.rootView = rootView;
    this.storageImage = storageImage;
    this.storageScancode = storageScancode;
    this.storageScancodeFormat = storageScancodeFormat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScancodeShowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScancodeShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached because attaching would make inflate return the parent instead
    // of the root that bind searches; the parent is still used for layout parameters.
    View root = inflater.inflate(R.layout.scancode_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScancodeShowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Lookups run image, then code, then format; if the image and format are both missing, the
    // message names only the image, because the first break ends the block.
    missingId: {
      id = R.id.storage_image;
      ImageView storageImage = ViewBindings.findChildViewById(rootView, id);
      if (storageImage == null) {
        break missingId;
      }

      id = R.id.storage_scancode;
      TextView storageScancode = ViewBindings.findChildViewById(rootView, id);
      if (storageScancode == null) {
        break missingId;
      }

      id = R.id.storage_scancode_format;
      TextView storageScancodeFormat = ViewBindings.findChildViewById(rootView, id);
      if (storageScancodeFormat == null) {
        break missingId;
      }

      // All three children were found, so the only remaining failure is a ClassCastException when
      // the root is not a LinearLayout.
      return new ScancodeShowBinding((LinearLayout) rootView, storageImage, storageScancode,
          storageScancodeFormat);
    }
    // getResourceName returns the package, type and entry name of the id, which makes the missing
    // view readable in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
