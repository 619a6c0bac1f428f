package com.solladex.applock.sms;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solladex.applock.sms.util.Constants;

/**
 * Edits the preferences that Constants reads, and opens PasscodeActivity to choose a new
 * passcode.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("change_passcode_preference").setIntent(new Intent(this,
				PasscodeActivity.class).putExtra(Constants.CHANGE_PASSCODE_KEY, true));
	}
}
