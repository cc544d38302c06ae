/*
 * Shows a dialog that cannot be dismissed by back press or outside touch, explaining a denied
 * permission and offering to open this app's system settings page. newInstance stores the title
 * and message string resource ids and a request code in the fragment arguments. onCreateDialog
 * reads them back to build the dialog. The settings button starts the application-details screen
 * with that request code through the hosting activity.
 */
package de.obvolio.android.permission;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolio.android.R;

/**
 * Shows a dialog to inform the user about the denied permission.
 * What is needed to make the permission granted.
 */
public class ShowPermissionRationaleDialogFragment extends DialogFragment {

	public static final String TAG = "PermissionRationaleDF";

	/**
	 * The values go into the arguments Bundle rather than fields so they survive the framework
	 * recreating the fragment; title and text must be string resource ids, since they are read
	 * back with getInt and passed to setTitle/setMessage.
	 */
	public static ShowPermissionRationaleDialogFragment newInstance(int title, int text, int requestCode) {

		ShowPermissionRationaleDialogFragment pf = new ShowPermissionRationaleDialogFragment();

		Bundle args = new Bundle();
		args.putInt("de.obvolio.android.dialog.rationale.title", title);
		args.putInt("de.obvolio.android.dialog.rationale.text", text);
		args.putInt("de.obvolio.android.dialog.request_code", requestCode);

		pf.setArguments(args);
		return pf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// builder for AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// create the required AlertDialogue
		builder.setTitle(getArguments().getInt("de.obvolio.android.dialog.rationale.title"))
			.setMessage(getArguments().getInt("de.obvolio.android.dialog.rationale.text"))
			.setCancelable(false)
			.setPositiveButton(R.string.msg_settings, (dialog, id) -> handleDialogSettings())
			.setNegativeButton(R.string.msg_continue, (dialog, id) -> dialog.cancel());

		// DialogFragment applies its own cancelable flag to the dialog it shows, which would
		// override the builder's setCancelable(false) if this were left at its default of true.
		setCancelable(false);
		return builder.create();
	}

	private void handleDialogSettings() {
		// jump into settings
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects this app's entry rather than a general settings list.
		intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
		// Started from the activity, not the fragment, so the result with this request code
		// arrives in the activity's onActivityResult.
		getActivity().startActivityForResult(intent, getArguments().getInt("de.obvolio.android.dialog.request_code"));
	}
}
