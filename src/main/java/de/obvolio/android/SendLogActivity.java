/*
 * Collects the device log by running logcat in a background task and hands the text to a chooser
 * as a send intent. onCreate picks one of two setups. The first is a caller-driven one, used when
 * the activity is started with ACTION_SEND_LOG plus a send action. The second is a default support
 * request that adds device info, uses the "time" format and attaches a copy of the cellar
 * database. Both end in collectAndSendLog, called directly or from the confirmation dialog, which
 * starts CollectLogTask; the task shows a progress dialog, reads the log, trims it, completes the
 * intent and finishes the activity. onPause cancels a running task and dismisses both dialogs.
 */
package de.obvolio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import de.obvolio.android.util.CellarUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class SendLogActivity extends BasicActivity {
	public static final String ACTION_SEND_LOG = "com.xtralogic.logcollector.intent.action.SEND_LOG";
	public static final String EXTRA_FILTER_SPECS = "com.xtralogic.logcollector.intent.extra.FILTER_SPECS";
	public static final String EXTRA_FORMAT = "com.xtralogic.logcollector.intent.extra.FORMAT";
	public static final String EXTRA_BUFFER = "com.xtralogic.logcollector.intent.extra.BUFFER";
	public static final String EXTRA_SHOW_UI = "com.xtralogic.logcollector.intent.extra.SHOW_UI";
	public static final String EXTRA_ADDITIONAL_INFO = "com.xtralogic.logcollector.intent.extra.ADDITIONAL_INFO";
	public static final String EXTRA_SEND_INTENT_ACTION = "com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION";
	/**
	 * Maximum number of log characters kept. onPostExecute drops older text from the front beyond
	 * this before prepending the additional info, so the final text can be somewhat longer.
	 */
	final int MAX_LOG_MESSAGE_LENGTH = 100000;
	public static final String TAG = "AndroidLogCollector";
	/**
	 * Platform line separator, appended after every logcat line and between the info header and
	 * the log.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Reads the app's versionName for the device info text; returns "?" when the package manager
	 * cannot find this package.
	 */
	private static String getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e("cannot get version number: %s", e.getMessage());
			return "?";
		}
	}

	/**
	 * Header text placed before the log: the caller's EXTRA_ADDITIONAL_INFO or, in the default
	 * setup, the formatted device info.
	 */
	private String mAdditionalInfo;
	/**
	 * Extra logcat arguments added last; together with mFormat (-v) and mBuffer (-b) they become
	 * the task's parameters, and a null field means that option is left out.
	 */
	private String[] mFilterSpecs;
	private String mFormat;
	private String mBuffer;

	/**
	 * Intent being assembled: onCreate sets action, type, subject and recipients, and
	 * onPostExecute adds the log text and an optional attachment before wrapping it in a chooser.
	 */
	private Intent mSendIntent;

	private boolean mAttachDatabase;

	/**
	 * When false, collection starts straight from onCreate without the confirmation dialog.
	 */
	private boolean mShowUi;

	private ProgressDialog mProgressDialog;

	private CollectLogTask mCollectLogTask;

	private AlertDialog mMainDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;

		// Null here marks "no valid ACTION_SEND_LOG request", which makes the later check build
		// the default intent.
		mSendIntent = null;

		intent = getIntent();

		if (intent != null) {
			// only care about action == ACTION_SEND_LOG
			// otherwise display the main UI
			if ("com.xtralogic.logcollector.intent.action.SEND_LOG".equals(intent.getAction())) {
				String sendIntentAction;

				// do not proceed if EXTRA_SEND_INTENT_ACTION is not supplied
				sendIntentAction = intent.getStringExtra(EXTRA_SEND_INTENT_ACTION);
				// Without a target action there is nothing to send to, so the activity finishes
				// and the return skips the rest of onCreate.
				if (sendIntentAction == null) {
					Timber.e("Quiting, EXTRA_SEND_INTENT_ACTION is not supplied");
					finish();
					return;
				}
				// go ahead and build the halfly baked intent
				mSendIntent = new Intent(sendIntentAction);
				// set its MIME content type
				mSendIntent.setType("text/plain");

				String[] sendTo;

				// Recipient arrays and the subject are copied only when present, so a missing
				// extra leaves that field unset on the send intent.
				sendTo = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
				if (sendTo != null) {
					mSendIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
				}
				sendTo = intent.getStringArrayExtra(Intent.EXTRA_CC);
				if (sendTo != null) {
					mSendIntent.putExtra(Intent.EXTRA_CC, sendTo);
				}
				sendTo = intent.getStringArrayExtra(Intent.EXTRA_BCC);
				if (sendTo != null) {
					mSendIntent.putExtra(Intent.EXTRA_BCC, sendTo);
				}
				String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				if (subject != null) {
					mSendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				// additional info to device info section
				mAdditionalInfo = intent.getStringExtra(EXTRA_ADDITIONAL_INFO);
				// show ui or not, default is not show
				mShowUi = intent.getBooleanExtra(EXTRA_SHOW_UI, false);
				// filter specs
				mFilterSpecs = intent.getStringArrayExtra(EXTRA_FILTER_SPECS);
				// format
				mFormat = intent.getStringExtra(EXTRA_FORMAT);
				// buffer
				mBuffer = intent.getStringExtra(EXTRA_BUFFER);
			}
		}


		if (mSendIntent == null) {
			// if ACTION_SEND_LOG was not specified
			// always show UI
			mShowUi = true;
			// go ahead and build the halfly baked intent
			mSendIntent = new Intent(Intent.ACTION_SEND);
			// set default subject
			mSendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.supportinfo_subject));
			// set its MIME content type
			mSendIntent.setType("text/plain");

			String versionNumber = getVersionNumber(this);
			String kernelVersion = getFormattedKernelVersion();
			// The format arguments fill the device info string in this order: app version, model,
			// OS release, kernel version, build display id.
			mAdditionalInfo = getString(R.string.supportinfo_device_info, versionNumber, Build.MODEL, Build.VERSION.RELEASE, kernelVersion, Build.DISPLAY);

			mFormat = "time"; // set default format

			// the cellar database is only attached to the app's own support request
			mAttachDatabase = true;
		}

		// OK runs collectAndSendLog and Cancel finishes the activity; the dialog is kept in
		// mMainDialog so onPause and onPostExecute can dismiss it.
		if (mShowUi) {
			mMainDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.main_dialog_text))
					.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> collectAndSendLog())
					.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> finish()).show();

		} else {
			collectAndSendLog();
		}

	}

	/**
	 * Builds the logcat arguments in the order -v format, -b buffer, filter specs; the default
	 * setup yields ["-v", "time"], which the task runs as "logcat -d -v time".
	 */
	void collectAndSendLog() {
		ArrayList<String> cmds = new ArrayList<>();
		if (mFormat != null) {
			cmds.add("-v");
			cmds.add(mFormat);
		}
		if (mBuffer != null) {
			cmds.add("-b");
			cmds.add(mBuffer);
		}
		if (mFilterSpecs != null) Collections.addAll(cmds, mFilterSpecs);
		mCollectLogTask = new CollectLogTask();
		mCollectLogTask.execute(cmds);
	}

	/**
	 * Shown when collection failed; OK finishes the activity because nothing is left to send.
	 */
	void showErrorDialog(String errorMessage) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(errorMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> finish())
				.show();
	}

	/**
	 * Does nothing when no main dialog exists, as in the caller-driven setup without UI.
	 */
	void dismissMainDialog() {
		if (mMainDialog != null) {
			if (mMainDialog.isShowing()) {
				mMainDialog.dismiss();
				mMainDialog = null;
			}
		}
	}

	/**
	 * Cancelling the dialog, for example with Back, cancels the running task and finishes, so the
	 * user can abandon a slow collection.
	 */
	void showProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(dialog -> {
			cancelCollectTask();
			finish();
		});
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Only a RUNNING task is cancelled, with interruption; a cancelled AsyncTask does not reach
	 * onPostExecute, so no chooser is started.
	 */
	void cancelCollectTask() {
		if (mCollectLogTask != null) {
			if (mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
				mCollectLogTask.cancel(true);
				mCollectLogTask = null;
			}
		}
	}

	/**
	 * Leaving the screen stops collection and dismisses the dialogs so none stays attached to the
	 * paused activity.
	 */
	@Override
	protected void onPause() {
		cancelCollectTask();
		dismissProgressDialog();
		dismissMainDialog();
		super.onPause();
	}

	/**
	 * Runs logcat off the main thread. The result is the collected text, or null on an I/O
	 * failure, which onPostExecute turns into the error dialog.
	 */
	private class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.acquiring_log_progress_dialog_message));
		}

		@SafeVarargs
		@Override
		protected final StringBuilder doInBackground(ArrayList<String>... params) {
			StringBuilder log = new StringBuilder();
			try {
				ArrayList<String> cmds = new ArrayList<>();
				// -d dumps the current log buffer and exits, so the read loop below ends at end of
				// stream instead of waiting for new lines.
				cmds.add("logcat");
				cmds.add("-d");
				ArrayList<String> filterSpecs = null;
				// Only the first parameter list is used; collectAndSendLog passes exactly one.
				if (params != null && params.length > 0) {
					filterSpecs = params[0];
				}
				
				if (filterSpecs != null) {
					cmds.addAll(filterSpecs);
				}

				// exec with an argument array passes each element as its own argument, with no
				// shell parsing in between.
				Process process = Runtime.getRuntime().exec(cmds.toArray(new String[0]));

				try (BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(process.getInputStream()))) {

					String line;

					while ((line = bufferedReader.readLine()) != null) {
						log.append(line);
						log.append(LINE_SEPARATOR);
					}
				} finally {
					// The process is destroyed whether reading finished or threw.
					process.destroy();
				}

			} catch (IOException e) {
				Timber.e(e, "CollectLogTask.doInBackground failed");
				return null;
			}

			return log;
		}

		@Override
		protected void onPostExecute(StringBuilder log) {
			if (log != null) {
				// With 250,000 characters, keepOffset is 150,000, so the oldest 150,000 are
				// deleted and the newest 100,000 kept. Under the limit, keepOffset is 0 and
				// nothing is removed.
				int keepOffset = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);
				if (keepOffset > 0) {
					log.delete(0, keepOffset);
				}

				if (mAdditionalInfo != null) {
					// The separator is inserted at index 0 first and the info after it, so the
					// info ends up above the separator.
					log.insert(0, LINE_SEPARATOR);
					log.insert(0, mAdditionalInfo);
				}

				if (mAttachDatabase) {
					// The database copy is attached as a FileProvider content URI; if copying or
					// URI creation fails, a note is added to the log text and the message is still
					// sent.
					File dbLog = getCopyOfDatabase("cellar");

					if (dbLog != null) {

						Uri logUri;
						try {
							logUri = FileProvider.getUriForFile(SendLogActivity.this, "de.obvolio.android.provider", dbLog);
							// Keeps the existing text/plain type while setting the URI, and the
							// grant flag lets the receiving app read that content URI.
							mSendIntent.setDataAndType(logUri, mSendIntent.getType());
							mSendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mSendIntent.putExtra(Intent.EXTRA_STREAM, logUri);
							Timber.d("database URI: %s", logUri.toString());
						} catch (Exception e) {
							Timber.e("failed to attach database file: " + dbLog + " (" + e.getMessage() + ")");
							log.append(LINE_SEPARATOR).append("failed to attach database ").append(dbLog).append(" (").append(e.getMessage()).append(")");
						}
					} else {
						log.append(LINE_SEPARATOR).append("failed to attach database");
					}
				}
				// Replaces any EXTRA_EMAIL copied from the caller in onCreate with the app's
				// feedback address.
				mSendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
				mSendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());
				// The chooser lets the user pick the receiving app; finish follows at once because
				// the chooser runs as a separate activity.
				startActivity(Intent.createChooser(mSendIntent, getString(R.string.supportinfo_chooser_title)));

				dismissProgressDialog();
				dismissMainDialog();
				Timber.i("sent logfile via intent: %s", mSendIntent.toString());
				finish();
			} else {
				// On failure the activity stays open until OK is pressed on the error dialog.
				dismissProgressDialog();
				showErrorDialog(getString(R.string.supportinfo_failed_to_get_log_message));
			}

		}

		/**
		 * Copies the named database file into the app's files directory under the same name and
		 * returns the copy, or null when CellarUtil.copyFile reports failure.
		 */
		private File getCopyOfDatabase(final String databaseName) {
			final File file = getDatabasePath(databaseName);

			File duplicate = new File(getFilesDir(), databaseName);

			if (!CellarUtil.copyFile(file, duplicate)) {
				return null;
			}

			return duplicate;
		}
	}

	/**
	 * Kernel version taken from the os.version property, or "Unknown" when it is not set.
	 */
	private String getFormattedKernelVersion() {
		return System.getProperty("os.version", "Unknown");
	}
}
