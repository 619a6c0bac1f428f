/*
 * Robolectric tests of passcode unlocking, which the stored unlock mode "1" makes MainActivity
 * open. One test chooses, confirms and checks a passcode, including the back key, a slow app list
 * and digits left on an abandoned screen. The other sets off the alarm with wrong passcodes and
 * stops it with back.
 */
package com.solladex.applock.sms;

import static com.solladex.applock.sms.AppLockDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solladex.applock.sms.util.Constants;
import com.solladex.applock.sms.util.LoadAppsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

	@Before
	public void setUp() throws Exception {
		restartProcess();
		setPreference(Constants.UNLOCK_MODE_KEY, "1");
	}

	static String message(PasscodeActivity activity) {
		return ((TextView) activity.findViewById(R.id.passcode_message_textview)).getText().toString();
	}

	/** The passcode screen that MainActivity opens. */
	static PasscodeActivity openPasscodeScreen() throws InterruptedException {
		launch();
		return open(PasscodeActivity.class);
	}

	@Test
	public void choosesConfirmsAndVerifiesThePasscode() throws Exception {
		// With no passcode stored yet, the screen asks to choose one.
		PasscodeActivity passcode = openPasscodeScreen();
		assertEquals(passcode.getString(R.string.choose_passcode_string), message(passcode));
		press(passcode, 1, 2, 3, 4);
		assertEquals(passcode.getString(R.string.confirm_passcode_string), message(passcode));
		// A differing confirmation sends the screen back to choosing.
		press(passcode, 4, 3, 2, 1);
		idle();
		assertEquals(passcode.getString(R.string.choose_passcode_string), message(passcode));
		// Choose 1 2 3 4 and confirm it; the digits are stored as code0 to code3.
		press(passcode, 1, 2, 3, 4, 1, 2, 3, 4);
		idle();
		SharedPreferences stored = passcode.getSharedPreferences("passcode", 0);
		assertTrue(stored.getBoolean("isPasscodeSet", false));
		assertEquals(4, stored.getInt("code3", -1));

		// A wrong passcode opens nothing.
		press(passcode, 9, 9, 9, 9);
		idle();
		assertNull(shadowOf(passcode).getNextStartedActivity());
		// the back key takes the 5 off again; the list waits off the main thread for the apps
		appListStillLoading();
		press(passcode, 5, -1, 1, 2, 3, 4);
		idle();
		// The right passcode still opens nothing while the list is marked as loading.
		assertNull(shadowOf(passcode).getNextStartedActivity());
		LoadAppsTask.isTaskFinished = true;
		// open polls for two seconds, giving the waiting thread time to see the flag.
		open(AppListActivity.class);

		// digits typed on a screen left behind do not count on the next one
		press(openPasscodeScreen(), 1, 2);
		// digitCount is static, as restartProcess shows, so this checks that the two stray digits
		// were dropped.
		press(openPasscodeScreen(), 1, 2, 3, 4);
		idle();
		open(AppListActivity.class);
	}

	@Test
	public void wrongPasscodesSoundTheAlarmUntilBack() throws Exception {
		Uri sound = Uri.parse("android.resource://com.solladex.applock.sms/" + R.raw.sound_denied);
		// A 300 ms clip for the exact URI that SoundAlarm builds, so the shadow player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				sound), new ShadowMediaPlayer.MediaInfo(300, 0));
		PasscodeActivity passcode = openPasscodeScreen();
		press(passcode, 1, 2, 3, 4, 1, 2, 3, 4);
		idle();
		RelativeLayout layout = (RelativeLayout) passcode.findViewById(R.id.layout_passcode_screen);
		// Child count before the alarm, to show that the banner comes and goes.
		int views = layout.getChildCount();
		press(passcode, 0, 0, 0, 0);
		idle();
		press(passcode, 0, 0, 0, 0);
		idle();
		// Two wrong passcodes leave the alarm off; the third sets it off.
		assertFalse(Constants.isAlarmOn);
		press(passcode, 0, 0, 0, 0);
		assertTrue(Constants.isAlarmOn);
		assertEquals(views + 1, layout.getChildCount());
		// Back cancels the alarm, which clears the flag and removes the banner.
		passcode.onBackPressed();
		assertFalse(Constants.isAlarmOn);
		assertEquals(views, layout.getChildCount());
	}
}
