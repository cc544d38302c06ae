/*
 * Asks the user to confirm deleting one supplier cellar. The cellar comes from newInstance, is
 * saved under "cellar" on rotation and is restored in onCreateDialog. On OK, the deletion goes to
 * the hosting activity through DeleteDialogListener, and then the optional refresh listener
 * reloads the list. The No button only cancels the dialog.
 */
package de.obvolio.android.supplier;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.storage.BasicDialogFragment;

import timber.log.Timber;

public class DeleteSupplierCellarDialog extends BasicDialogFragment {

    private Cellar mSupplierCellar;
    private DeleteDialogListener mListener;
    private OnRefreshListener mOnRefreshListener;

    public interface DeleteDialogListener {
        void onDeleteSupplierCellar(Cellar supplierCellar);
    }

    public interface OnRefreshListener {
        void onRefreshSupplierCellarList();
    }

    public static DeleteSupplierCellarDialog newInstance(Cellar cellar) {
        DeleteSupplierCellarDialog dialog = new DeleteSupplierCellarDialog();
        dialog.setSupplierCellar(cellar);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog is built without newInstance, so the cellar must come back from the
        // saved state.
        if (savedInstanceState != null) {
            setSupplierCellar((Cellar) savedInstanceState.getSerializable("cellar"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.delete_storage_condensed_title);
        builder.setMessage(getString(R.string.delete_supplier_title))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    // The refresh runs only after the activity's delete call has returned, so the
                    // reloaded list no longer holds the cellar.
                    mListener.onDeleteSupplierCellar(getSupplierCellar());
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefreshSupplierCellarList();
                    }
                })
                .setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that lacks the interface is only logged, which leaves mListener null.
            mListener = (DeleteDialogListener) context;
        } catch (ClassCastException e) {
            Timber.e(context.getClass().getName() + " must implement DeleteDialogListener: " + e);
        }
        // Shown by a list fragment in its child fragment manager, so a recreated dialog finds it again.
        if (getParentFragment() instanceof OnRefreshListener) {
            mOnRefreshListener = (OnRefreshListener) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cellar", mSupplierCellar);
    }

    public Cellar getSupplierCellar() {
        return mSupplierCellar;
    }

    public void setSupplierCellar(Cellar mSupplierCellar) {
        this.mSupplierCellar = mSupplierCellar;
    }

    /**
     * The showing fragment sets this for the first show, and onAttach sets it again from the
     * parent fragment after recreation.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }
}
