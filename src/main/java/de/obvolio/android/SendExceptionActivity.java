package de.obvolio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the crash report that CellarApplication passes as EXTRA_TEXT and offers to mail it to the
 * feedback address: OK opens the mail chooser. Either button, or dismissing the dialog, ends the
 * activity.
 */
public class SendExceptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String report = getIntent().getStringExtra(Intent.EXTRA_TEXT);

		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(report)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> sendReport(report))
				.setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(dialog -> finish())
				.show();
	}

	private void sendReport(String report) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.supportinfo_subject));
		send.putExtra(Intent.EXTRA_TEXT, report);
		startActivity(Intent.createChooser(send, getString(R.string.supportinfo_chooser_title)));
	}
}
