/*
 * Result callback that shows an operation's outcome to the user and sets it as a preference's
 * summary; progress reports are ignored.
 */
package com.fenvidor.media.gifmaker.setting;

import android.preference.Preference;
import android.text.TextUtils;

import com.fenvidor.media.gifmaker.setting.SettingActivity.SettingsFragment;
import com.fenvidor.media.gifmaker.util.ResultCallback;

class SummaryCallback implements ResultCallback {
    private final Preference preference;
	final SettingsFragment fragment;

    SummaryCallback(final SettingsFragment settingsFragment, Preference preference) {
        this.fragment = settingsFragment;
        this.preference = preference;
    }

    @Override
    public void onProgress(Object... progress) {
    }

    @Override
    public void onSuccess(Object message) {
        applyValue((String) message);
    }

    public void applyValue(String summary) {
        // A null or empty success message changes nothing, keeping the previous summary.
        if (!TextUtils.isEmpty(summary)) {
            SettingActivity.showMessage(this.fragment.activity, summary);
            this.preference.setSummary(summary);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // The exception message is passed on without the emptiness check used for success.
        String summary = t.getMessage();
        SettingActivity.showMessage(this.fragment.activity, summary);
        this.preference.setSummary(summary);
    }
}
