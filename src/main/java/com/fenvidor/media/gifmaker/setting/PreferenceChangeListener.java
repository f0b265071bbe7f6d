/*
 * Change listener for a text preference that logs the new value and hands its string form to the
 * settings fragment.
 */
package com.fenvidor.media.gifmaker.setting;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Log;

import com.fenvidor.media.gifmaker.setting.SettingActivity.SettingsFragment;

class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    PreferenceChangeListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		((EditTextPreference) preference).getEditText();
		Log.e("SettingsFragment", " onPreferenceChange " + newValue);
		this.fragment.applyEditTextValue(newValue.toString());
		// Returning false tells the framework not to store the new value.
		return false;
	}
	
}
