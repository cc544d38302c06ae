/*
 * Shows an alert dialog with an invitee e-mail field and an OK button. Pressing OK wraps the typed
 * text in an Invitation and passes it to sendInvitation, which logs it and returns early when the
 * address is empty.
 */
package de.obvolio.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.obvolio.android.R;
import de.obvolio.android.databinding.InviteBinding;
import de.obvolio.android.model.Invitation;

import timber.log.Timber;

public class InviteDialogFragment extends DialogFragment {
    public static final String TAG = "InviteDialogFragment";

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final InviteBinding binding = InviteBinding.inflate(getLayoutInflater());

        final AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.invite_title)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.msg_ok, (dialog, id) -> {
                    // The text is used exactly as typed, without trimming, so an address made only
                    // of spaces does not count as empty.
                    final Invitation i = Invitation.newInstance(binding.inviteeEmail.getText().toString());

                    sendInvitation(i);
                })
                .create();
        return (alertDialog);
    }

    private void sendInvitation(Invitation invitation) {
        Timber.d("send invitation: %s", invitation);
        if (invitation.getEmail().isEmpty()) {
            return;
        }
    }
}
