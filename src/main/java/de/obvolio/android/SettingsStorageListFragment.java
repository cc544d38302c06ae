/*
 * Displays the storage list settings sub-screen, inflated from the settings_storagelist preference
 * XML under the given root key.
 */
package de.obvolio.android;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsStorageListFragment extends PreferenceFragmentCompat {


	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.settings_storagelist, rootKey);

	}

}
