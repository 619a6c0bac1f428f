/*
 * Robolectric tests for the settings screen reached from the unlocked app list. They switch the
 * unlock mode to passcode, set a passcode, and open the change-passcode flow. setUp restarts the
 * process before each test.
 */
package com.solladex.applock.sms;

import static com.solladex.applock.sms.AppLockDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListView;

import com.solladex.applock.sms.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		restartProcess();
	}

	/** Taps the preference titled by this string. */
	private static void tap(SettingsActivity settings, int title) {
		// Walks every adapter row and compares each preference title, as a string, with the
		// resolved resource text; the first match is clicked.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (settings.getString(title).equals(String.valueOf(
					((Preference) list.getAdapter().getItem(i)).getTitle()))) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// When no row has that title, the test fails with the missing title in the message.
		throw new AssertionError("no preference " + settings.getString(title));
	}

	@Test
	public void passcodeModeAndChangePasscodeFromTheAppList() throws Exception {
		AppListActivity appList = unlockToAppList();
		appList.findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = open(SettingsActivity.class);

		tap(settings, R.string.unlock_mode_string);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 is the second unlock mode, and the test expects it to make the next launch open
		// PasscodeActivity.
		dialog.getListView().performItemClick(null, 1, 0);
		dialog.dismiss(); // on a device the choice posts this to the dialog's window
		idle();
		launch();
		PasscodeActivity passcode = open(PasscodeActivity.class);
		// The first four digits choose 1-2-3-4 and the next four confirm it, after which the
		// "passcode" preferences record isPasscodeSet.
		press(passcode, 1, 2, 3, 4, 1, 2, 3, 4);
		idle();
		assertTrue(passcode.getSharedPreferences("passcode", 0).getBoolean("isPasscodeSet", false));

		// This reuses the settings activity opened earlier; the change flow is marked by the
		// CHANGE_PASSCODE_KEY extra and starts at the choose-passcode prompt.
		tap(settings, R.string.change_passcode_string);
		passcode = open(PasscodeActivity.class);
		assertTrue(passcode.getIntent().getBooleanExtra(Constants.CHANGE_PASSCODE_KEY, false));
		assertEquals(passcode.getString(R.string.choose_passcode_string),
				PasscodeTest.message(passcode));
	}
}
