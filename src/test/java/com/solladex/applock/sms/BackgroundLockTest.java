/*
 * Robolectric tests of locking done outside the app's screens: the background service that watches
 * the foreground app, and the broadcasts that reload the app list and start the service. onTop
 * fakes the foreground app through the shadowed ActivityManager and UsageStatsManager. lock writes
 * the locked set straight to preferences, and the driver's nextStartedActivity polls for the lock
 * screen the service starts. One test follows a locked app through pattern and passcode unlocks to
 * service shutdown; the other installs an app and boots.
 */
package com.solladex.applock.sms;

import static com.solladex.applock.sms.AppLockDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.solladex.applock.sms.service.RetriveRunningAppService;
import com.solladex.applock.sms.util.Constants;
import com.solladex.applock.sms.util.Item;
import com.solladex.applock.sms.util.LaunchableAppInfo;
import com.solladex.applock.sms.util.LoadAppsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		restartProcess();
	}

	/** As from Android 5.1 on: the process list holds only this app, the usage events the rest. */
	private void onTop(String packageName) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		// Each call adds one more foreground event, stamped with the current time.
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
	}

	private void lock(String packageName) {
		// Replaces the whole stored set, so only this package is locked.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet(
				Constants.LOCKED_PACKAGES_SET, new HashSet<String>(
						Collections.singleton(packageName))).commit();
	}

	@Test
	public void lockedAppOnTopBringsUpTheLockScreenThatFinishesOnUnlock() throws Exception {
		unlockToAppList();
		idle();
		// Takes the service start made while unlocking to the list off the queue.
		assertEquals(RetriveRunningAppService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		lock("com.example.locked");
		onTop("com.example.free");
		// Drops earlier activity starts so later polls see only the service's.
		shadowOf(app).clearNextStartedActivities();
		ServiceController<RetriveRunningAppService> service =
				Robolectric.buildService(RetriveRunningAppService.class).create().startCommand(0, 1);
		// A free app on top starts nothing within the two-second poll.
		assertNull(nextStartedActivity());

		onTop("com.example.locked");
		Intent lockIntent = nextStartedActivity();
		assertTrue(lockIntent.getBooleanExtra(Constants.IS_FROM_SERVICE, false));
		// The service's intent is launched as MainActivity and unlocked with the pattern.
		ActivityController<MainActivity> main = launch(lockIntent);
		LockPatternActivity lock = openPatternScreen(main);
		draw(lock, PATTERN);
		returnResult(main, lock);
		// Opened for the service, MainActivity closes after a correct pattern and starts no app
		// list.
		assertTrue(main.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the passcode screen hands back to MainActivity, which closes
		setPreference(Constants.UNLOCK_MODE_KEY, "1");
		// Stores 1 2 3 4, one digit per key, in the passcode screen's file, skipping choose and
		// confirm.
		app.getSharedPreferences("passcode", 0).edit().putBoolean("isPasscodeSet", true)
				.putInt("code0", 1).putInt("code1", 2).putInt("code2", 3).putInt("code3", 4).commit();
		launch(lockIntent);
		PasscodeActivity passcode = open(PasscodeActivity.class);
		press(passcode, 1, 2, 3, 4);
		idle();
		assertTrue(open(MainActivity.class).isFinishing());

		// a destroyed service locks nothing more
		service.destroy();
		lock("com.example.other");
		onTop("com.example.other");
		assertNull(nextStartedActivity());
	}

	@Test
	public void installedAppJoinsTheListAndBootStartsTheService() throws Exception {
		launch();
		waitForAppList();
		AppListTest.install("com.example.fresh", "Fresh");
		// The reload runs on a background task, so the list is polled up to 50 times at 100 ms.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
		idle();
		for (int i = 0; i < 50 && !listed("com.example.fresh"); i++)
			Thread.sleep(100);
		assertTrue(listed("com.example.fresh"));

		idle();
		while (shadowOf(app).getNextStartedService() != null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(RetriveRunningAppService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static boolean listed(String packageName) {
		for (Item item : LoadAppsTask.getApplicationsList())
			if (packageName.equals(((LaunchableAppInfo) item).packageName))
				return true;
		return false;
	}
}
