/*
 * Asks how many items of a storage to withdraw and for an optional note. The storage id comes in
 * as the "de.obvolio.android.id" extra, and the spinner offers 1 up to the storage's current
 * count. OK returns RESULT_OK with the id, note and chosen count. Cancel returns RESULT_CANCELED
 * with only the id. When the withdrawal reminder preference is on, it also asks for notification
 * permission.
 */
package de.obvolio.android;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import de.obvolio.android.model.CellarStorage;

import timber.log.Timber;

// WithdrawStorageActivity ==> Dialog for storage withdraw
public class WithdrawStorageActivity extends BasicActivity {
	private EditText editNote;
	/**
	 * Holds the strings "1" to n; its selected item becomes the returned count.
	 */
	private Spinner numberWithdraw;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView (R.layout.storage_withdraw);
		
		editNote = findViewById(R.id.note);

		// create local combo fill it with possible positions
		numberWithdraw = findViewById(R.id.count);
		// Filled before the OK listener exists, and always with at least one entry, so OK always
		// finds a selected item.
		populateSpinner(numberWithdraw);

		final Button button = findViewById(R.id.button_ok);
		button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Falls back to -1 when the caller passed no id, and that value is returned
		    	// unchanged.
		    	long id = getIntent().getLongExtra("de.obvolio.android.id", -1L);

		    	// put the result in an intent and return it
			    Intent returnIntent = new Intent();
			    returnIntent.putExtra("de.obvolio.android.id", id);
			    returnIntent.putExtra("de.obvolio.android.note", editNote.getText().toString());
			    // Items are the strings built in getWithdrawValueList, so parsing yields a number
			    // from 1 to n.
			    returnIntent.putExtra("de.obvolio.android.count", Integer.valueOf((String) numberWithdraw.getSelectedItem()));
			    setResult(RESULT_OK, returnIntent);
			    finish();
			}
		});
		
		final Button buttonCancel = findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// put the result in an intent and return it
		    	Intent returnIntent = new Intent();
			    // The id goes back on cancel as well, but no note or count.
			    returnIntent.putExtra("de.obvolio.android.id", getIntent().getLongExtra("de.obvolio.android.id", -1L));
			    setResult(RESULT_CANCELED, returnIntent);
			    finish();
			}
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Off by default; the notification permission is only asked for when this preference is
		// on.
		if (prefs.getBoolean("pref_remind_to_comment_on_withdrawal_enabled", false)) {
			registerForNotificationPermission();
		}
	}

	/**
	 * Handling of permission for Android 13 Tiramisu or higher.
	 * To send notifications, we need to get approval from the user.
	 */
	private void registerForNotificationPermission() {
		// Registered during onCreate, since registerForActivityResult must be called before the
		// activity is started; the callback only logs the answer.
		ActivityResultLauncher<String> requestPermissionLauncher =
				registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
					Timber.i("permission POST_NOTIFICATIONS granted: %s", isGranted);
				});
		// POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
		// request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		}
	}

	private void populateSpinner(Spinner spinner) {
		String[] countList = getWithdrawValueList();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Example: a storage with a current count of 3 gives {"1","2","3"}; a missing id or a count
	 * below 1 gives just {"1"}.
	 */
	private String[] getWithdrawValueList() {
		long id = getIntent().getLongExtra("de.obvolio.android.id", -1L);
		if (id == -1L) {
			return new String[] {"1"};
		}

		CellarStorage storage = getStorage(id);
		int storageCount = storage.getCurrentStorageCount();
		if (storageCount < 1) {
			return new String[] {"1"};
		}

		String[] countList = new String[storageCount];
		for (int i = 0; i < storageCount; i++) {
			countList[i] = Integer.toString(i+1);
		}

		return countList;
	}
}
