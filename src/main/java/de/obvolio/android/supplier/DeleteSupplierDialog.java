/*
 * Asks the user to confirm deleting one supplier, held as an Owner. newInstance puts the owner in
 * a field, onSaveInstanceState copies it into the bundle under "owner", and onCreateDialog reads
 * it back after recreation. OK hands the owner to the host activity, which onAttach takes as the
 * DeleteDialogListener, and then asks the refresh listener, if one is set, to reload the supplier
 * list. No only cancels the dialog.
 */
package de.obvolio.android.supplier;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.obvolio.android.R;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.BasicDialogFragment;

import timber.log.Timber;

public class DeleteSupplierDialog extends BasicDialogFragment {

    /**
     * Set by newInstance or restored from the saved state, then passed unchanged to onDeleteOwner.
     */
    private Owner mOwner;
    private DeleteDialogListener mListener;
    private OnRefreshListener mOnRefreshListener;

    public interface DeleteDialogListener {
        void onDeleteOwner(Owner owner);
    }

    public interface OnRefreshListener {
        void onRefreshSupplierList();
    }

    public static DeleteSupplierDialog newInstance(Owner owner) {
        DeleteSupplierDialog dialog = new DeleteSupplierDialog();
        dialog.mOwner = owner;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The field set by newInstance is gone when the system recreates the fragment, so the
            // saved copy replaces it.
            mOwner = (Owner) savedInstanceState.getSerializable("owner");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Unlike the storage dialog, this one shows a title above the message.
        builder.setTitle(R.string.delete_storage_condensed_title);
        builder.setMessage(R.string.delete_supplier_title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    mListener.onDeleteOwner(mOwner);
                    // Runs after the delete callback, so the reloaded list no longer holds the
                    // supplier.
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefreshSupplierList();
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
        outState.putSerializable("owner", mOwner);
    }

    /**
     * Sets the refresh listener directly; a later onAttach replaces it when the parent fragment
     * implements OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }
}
