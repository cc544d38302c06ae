/*
 * Inflates the invite layout or wraps an already inflated one, and finds its single email field by
 * id. Inflation never attaches directly and adds the root by hand when asked, so bind always
 * receives the layout root itself.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

/**
 * Holds the views of R.layout.invite. inviteeEmail is a child of the LinearLayout root and is
 * non-null once bind() returns.
 */
public final class InviteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText inviteeEmail;

  private InviteBinding(@NonNull LinearLayout rootView, @NonNull EditText inviteeEmail) {
    this.rootView = rootView;
    this.inviteeEmail = inviteeEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to true would return the parent, so the root is inflated detached
    // and added afterwards.
    View root = inflater.inflate(R.layout.invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteBinding bind(@NonNull View rootView) {
    // The required child is looked up; a missing id is reported below.
    int id;
    // With only one lookup, a break here always reports R.id.invitee_email.
    missingId: {
      id = R.id.invitee_email;
      EditText inviteeEmail = ViewBindings.findChildViewById(rootView, id);
      if (inviteeEmail == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root of the invite layout is a LinearLayout.
      return new InviteBinding((LinearLayout) rootView, inviteeEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
