/*
 * Asks the user to confirm deleting a cellar and hands the cellar to the hosting context on Yes.
 * newInstance stores the cellar, onSaveInstanceState keeps it under "cellar", and onCreateDialog
 * restores it after recreation. onAttach casts the host to DeleteDialogListener.
 */
package de.obvolio.android.cellar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;

import timber.log.Timber;

public class DeleteCellarDialog extends DialogFragment {
	public static final String TAG = "DeleteCellarDialog";
	private Cellar mCellar;
	/**
	 * Stays null when the host does not implement DeleteDialogListener, because onAttach only logs
	 * that case.
	 */
	private DeleteDialogListener mListener;

	public static DeleteCellarDialog newInstance(Cellar cellar) {
		DeleteCellarDialog dialog = new DeleteCellarDialog();
		dialog.setCellar(cellar);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// After recreation the fragment is rebuilt without newInstance, so the cellar has to
			// come back from the bundle.
			setCellar((Cellar) savedInstanceState.getSerializable("cellar"));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(R.string.title_delete_cellar)
			.setCancelable(false)
			.setPositiveButton(
					R.string.msg_yes,
					(dialog, which) -> {
						mListener.onDeleteCellar(getCellar());
					}
			).setNegativeButton(
					R.string.msg_no,
					(dialog, which) -> {
						// No closes the dialog without calling the listener.
						dialog.cancel();
					}
			);
		return builder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			mListener = (DeleteDialogListener) context;
		} catch (ClassCastException e) {
			Timber.e(e, "%s must implement DeleteDialogListener: ", context.getClass().getName());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Requires Cellar to be Serializable; the cast in onCreateDialog reads it back.
		outState.putSerializable("cellar", mCellar);
	}

	public Cellar getCellar() {
		return mCellar;
	}

	public void setCellar(Cellar cellar) {
		mCellar = cellar;
	}

	public interface DeleteDialogListener {
		void onDeleteCellar(Cellar cellar);
	}
	
	public interface OnRefreshListener {
	    void onRefreshCellarList();
	}
}
