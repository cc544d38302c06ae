/*
 * Binds the sign-in screen's layout to typed fields. inflate builds the view tree without
 * attaching it, adds it to the parent only on request, and hands the root to bind. bind looks up
 * six child views by id and builds the holder only when every one is found. Otherwise it throws a
 * NullPointerException naming the missing id, so a caller gets either a complete binding or an
 * exception. The fields are final and set once in the private constructor, which only bind calls.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.common.SignInButton;

import de.obvolio.android.R;

/**
 * Holds the views of R.layout.activity_auth, the Google sign-in screen. All fields are non-null
 * once bind() returns.
 */
public final class ActivityAuthBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot(), which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final SignInButton btnGoogleSignIn;

  @NonNull
  public final Button btnSignOut;

  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView imagePhoto;

  @NonNull
  public final TextView status;

  /**
   * Private, so every instance comes from bind, which has already checked each argument against
   * null.
   */
  private ActivityAuthBinding(@NonNull LinearLayout rootView, @NonNull Button btnDisconnect,
      @NonNull SignInButton btnGoogleSignIn, @NonNull Button btnSignOut, @NonNull TextView email,
      @NonNull ImageView imagePhoto, @NonNull TextView status) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.btnGoogleSignIn = btnGoogleSignIn;
    this.btnSignOut = btnSignOut;
    this.email = email;
    this.imagePhoto = imagePhoto;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the returned root is detached and the addView branch is never
    // taken.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. The addView below attaches once and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // A break jumps past the return straight to the throw, with id still holding the id of the
    // lookup that failed. For example, if btn_sign_out is absent, id is R.id.btn_sign_out when the
    // message is built, and the two views already found are discarded.
    missingId: {
      id = R.id.btn_disconnect;
      Button btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_google_sign_in;
      SignInButton btnGoogleSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleSignIn == null) {
        break missingId;
      }

      id = R.id.btn_sign_out;
      Button btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.image_photo;
      ImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a LinearLayout.
      return new ActivityAuthBinding((LinearLayout) rootView, btnDisconnect, btnGoogleSignIn,
          btnSignOut, email, imagePhoto, status);
    }
    // Builds a "package:type/name" string from the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind never returns null, which matches its @NonNull
    // contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
