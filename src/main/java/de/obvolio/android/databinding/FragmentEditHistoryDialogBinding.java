/*
 * Binds the fragment_edit_history_dialog layout, a LinearLayout root with an actionDate TextView,
 * a labelNote TextView and a note EditText, to final fields. inflate builds the layout detached
 * and hands its root to bind. bind checks the three children in that order and throws a
 * NullPointerException naming the first one absent.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class FragmentEditHistoryDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionDate;

  @NonNull
  public final TextView labelNote;

  /**
   * bind assigns the lookup result to an EditText, so it throws ClassCastException if the view
   * with id note is of another type.
   */
  @NonNull
  public final EditText note;

  private FragmentEditHistoryDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionDate, @NonNull TextView labelNote, @NonNull EditText note) {
    this.rootView = rootView;
    this.actionDate = actionDate;
    this.labelNote = labelNote;
    this.note = note;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditHistoryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditHistoryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the layout's own root for bind. addView runs only when
    // attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_history_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditHistoryDialogBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out to report its resource name.
    int id;
    // Example: if only note is missing, both TextViews are found first and id is left at R.id.note
    // for the message.
    missingId: {
      id = R.id.action_date;
      TextView actionDate = ViewBindings.findChildViewById(rootView, id);
      if (actionDate == null) {
        break missingId;
      }

      id = R.id.label_note;
      TextView labelNote = ViewBindings.findChildViewById(rootView, id);
      if (labelNote == null) {
        break missingId;
      }

      id = R.id.note;
      EditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      return new FragmentEditHistoryDialogBinding((LinearLayout) rootView, actionDate, labelNote,
          note);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
