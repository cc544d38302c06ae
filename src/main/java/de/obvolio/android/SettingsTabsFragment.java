/*
 * Displays the tab settings sub-screen, inflated from the settings_tabs preference XML under the
 * given root key.
 */
package de.obvolio.android;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsTabsFragment extends PreferenceFragmentCompat {


	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.settings_tabs, rootKey);
	}

}
