/*
 * Gives dialog fragments a helper that formats a string resource with arguments and shows it as a
 * long toast.
 */
package de.obvolio.android.storage;

import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

/**
 * Offers some basic features to dialog fragments
 */
public class BasicDialogFragment extends DialogFragment {

    public void showToast(int messaged, Object... args) {
        String message = getResources().getString(messaged, args);
        Toast.makeText(getContext(),message , Toast.LENGTH_LONG).show();
    }
}
