/*
 * Builds the main settings screen from the settings XML and fills two list preferences in code.
 * The default currency list comes from CellarUtil.getAllCurrencies and the default cellar type
 * list from the CellarType enum; each gets a starting value when none is stored yet. The
 * column-count option is disabled when setBelowMediumDensity(true) was called before the
 * preferences are created. Sub-screens open inside this fragment's own container through
 * onPreferenceStartFragment.
 */
package de.obvolio.android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.util.CellarUtil;

import java.util.Currency;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat
		implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
	
	/**
	 * Read only in onCreatePreferences, so it must be set before that runs to have any effect.
	 */
	boolean belowMediumDensity;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.settings, rootKey);
		
		ListPreference preferenceCurrency = (ListPreference)findPreference("de.obvolio.android.default_currency");
		CharSequence[] EMPTY_CHARSEQUENCE = new CharSequence[0];
		// Entries and entry values are the same array, so the list shows the stored currency codes
		// themselves.
		CharSequence[] allCurrencies = CellarUtil.getAllCurrencies().toArray(EMPTY_CHARSEQUENCE);
        if(null != preferenceCurrency) {
			// Set default currency symbol entries/entryValues
			preferenceCurrency.setEntryValues(allCurrencies);
			preferenceCurrency.setEntries(allCurrencies);
			
			// Default currency value
			if(null == preferenceCurrency.getValue()){
				String currencyCode = "EUR"; //(default value for currency)
				try {
					// A default locale of en_US gives "USD"; a locale without a country makes
					// getInstance throw, which leaves "EUR".
					currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
				}catch (Exception ignore){
					//do nothing
				}

				preferenceCurrency.setValue(currencyCode);
				// The value just chosen also becomes the preference's default value.
				preferenceCurrency.setDefaultValue(preferenceCurrency.getValue());
			}
		}

		ListPreference preferenceCellarType = (ListPreference)findPreference("de.obvolio.android.default_cellar_type");
		if(null != preferenceCellarType) {
			// Set default cellar type entries/entryValues
			Cellar.CellarType[] allCellarTypes = Cellar.CellarType.values();
			String[] strCellarTypes = new String[allCellarTypes.length];
			for(int i=0; i<allCellarTypes.length; i++){
				// Each enum constant's toString serves as both the displayed label and the stored
				// value.
				strCellarTypes[i] = allCellarTypes[i].toString();
			}

			preferenceCellarType.setEntryValues(strCellarTypes);
			preferenceCellarType.setEntries(strCellarTypes);
			
			// Default cellar type value
			if(null == preferenceCellarType.getValue()){
				// PRIVATE is used when no cellar type is stored yet.
				preferenceCellarType.setValue(Cellar.CellarType.PRIVATE.toString());
				preferenceCellarType.setDefaultValue(preferenceCellarType.getValue());
			}
		}

		Preference preferenceColumns = (Preference) findPreference("de.obvolio.android.show_list_numcolumns");
		if (preferenceColumns != null) {
			preferenceColumns.setEnabled(!belowMediumDensity);
		}
	}

	@Override
	public Fragment getCallbackFragment() {
		return this;
	}

	/**
	 * Opens a sub-screen (a preference's app:fragment) in place of this screen inside the navigation
	 * host; the library's own fallback uses the activity's fragment manager and fails there.
	 */
	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		FragmentManager fm = getParentFragmentManager();
		Fragment fragment = fm.getFragmentFactory().instantiate(requireContext().getClassLoader(), pref.getFragment());
		// replace swaps out the container this fragment occupies, and the back stack entry lets
		// Back return to this screen. Returning true marks the click as handled.
		fm.beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
		return true;
	}

	public void setBelowMediumDensity(boolean belowMediumDensity) {
		this.belowMediumDensity = belowMediumDensity;
	}
}
