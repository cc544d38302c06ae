/*
 * Asks the user to confirm deleting one storage. newInstance puts the storage in a field,
 * onSaveInstanceState copies it into the bundle under "storage", and onCreateDialog reads it back
 * after recreation. Yes hands the storage to the host activity, which onAttach takes as the
 * DeleteDialogListener, and then asks the refresh listener, if one is set, to reload the list. No
 * only cancels the dialog.
 */
package de.obvolio.android.storage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.obvolio.android.R;
import de.obvolio.android.model.CellarStorage;

import timber.log.Timber;

public class DeleteStorageDialog extends BasicDialogFragment {

    /**
     * Set by newInstance or restored from the saved state, then passed unchanged to the delete
     * callback.
     */
    private CellarStorage mStorage;
    private DeleteDialogListener mListener;
    private OnRefreshListener mOnRefreshListener;

    public interface DeleteDialogListener {
        void onDeleteStorage(CellarStorage storage);
    }

    public interface OnRefreshListener {
        void onRefreshStorageList();
    }

    public static DeleteStorageDialog newInstance(CellarStorage storage) {
        DeleteStorageDialog dialog = new DeleteStorageDialog();
        dialog.mStorage = storage;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The field set by newInstance is gone when the system recreates the fragment, so the
            // saved copy replaces it.
            mStorage = (CellarStorage) savedInstanceState.getSerializable("storage");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.delete_storage_title)
                .setCancelable(false)
                .setPositiveButton(R.string.msg_yes, (dialog, id) -> {
                    mListener.onDeleteStorage(mStorage);
                    // Runs after the delete callback, so the reloaded list no longer holds the
                    // storage.
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefreshStorageList();
                    }
                })
                .setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement the interface, the cast fails, the error is
            // logged and mListener is not set.
            mListener = (DeleteDialogListener) context;
        } catch (ClassCastException e) {
            Timber.e(e, "%s must implement DeleteDialogListener", context.getClass().getName());
        }
        // Shown by a list fragment in its child fragment manager, so a recreated dialog finds it again.
        if (getParentFragment() instanceof OnRefreshListener) {
            mOnRefreshListener = (OnRefreshListener) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("storage", mStorage);
    }

    /**
     * Sets the refresh listener directly; a later onAttach replaces it when the parent fragment
     * implements OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }
}
