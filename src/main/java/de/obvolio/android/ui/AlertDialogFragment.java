package de.obvolio.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolio.android.R;

/**
 * Asks whether to leave the host activity without saving. Yes finishes the host with
 * RESULT_CANCELED, No just closes the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "de.obvolio.android.dialog.alert.title";

    /**
     * Creates the dialog. The message id goes into the arguments, so it survives recreation.
     *
     * @param title string resource id of the question shown
     * @return the dialog fragment, ready to show
     */
    public static AlertDialogFragment newInstance(@StringRes int title) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        fragment.setArguments(args);
        // Closes only through its two buttons.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getInt(ARG_TITLE))
                .setPositiveButton(R.string.msg_yes, (dialog, id) -> {
                    requireActivity().setResult(Activity.RESULT_CANCELED);
                    requireActivity().finish();
                })
                .setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel())
                .create();
    }
}
