/*
 * Robolectric tests that drive the pattern lock through MainActivity and LockPatternActivity,
 * using the AppLockDriver helpers to launch screens, draw patterns and pass results back. Each
 * test begins from restartProcess(), so no state from a previous test remains. The tests cover
 * three things: the first launch asks for a new pattern; a pattern is created, confirmed and later
 * compared, both in memory and after a restart; and repeated wrong patterns close the app.
 */
package com.solladex.applock.sms;

import static com.solladex.applock.sms.AppLockDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solladex.applock.sms.util.LoadAppsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

	@Before
	public void setUp() throws Exception {
		restartProcess();
	}

	private static String message(LockPatternActivity activity) {
		return ((TextView) activity.findViewById(R.id.pattern_message_textview)).getText().toString();
	}

	@Test
	public void launcherOnFreshInstallOpensPatternCreation() {
		ActivityController<MainActivity> main = launch();
		// MainActivity starts the lock screen for a result, so the intent is read from the
		// for-result queue rather than the plain start queue.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(LockPatternActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, intent.getAction());
	}

	@Test
	public void createdPatternIsConfirmedThenUnlocksAlsoAfterRestart() throws Exception {
		ActivityController<MainActivity> main = launch();
		LockPatternActivity lock = openPatternScreen(main);
		draw(lock, PATTERN);
		// Drawing 0-4-8 after the first PATTERN is a mismatch, so no-match text is shown; the test
		// then expects two more matching draws before the screen finishes.
		draw(lock, 0, 4, 8);
		assertEquals(lock.getString(R.string.no_match_pattern_string), message(lock));
		draw(lock, PATTERN);
		assertFalse(lock.isFinishing());
		draw(lock, PATTERN);
		assertTrue(lock.isFinishing());
		// while the apps still load, the list waits for them off the main thread
		appListStillLoading();
		returnResult(main, lock);
		// No activity has started yet because the app list is still waiting on the load.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		// The flag marks the load as done, and only then is the app list expected to open.
		LoadAppsTask.isTaskFinished = true;
		open(AppListActivity.class);

		// a later start: the pattern kept in memory is handed over and compared
		main = launch();
		lock = openPatternScreen(main);
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getIntent().getAction());
		draw(lock, 0, 4, 8);
		assertEquals(lock.getString(R.string.wrong_pattern_string), message(lock));
		draw(lock, PATTERN);
		assertEquals(MainActivity.RESULT_OK, shadowOf(lock).getResultCode());

		// after a process restart only the saved pattern is left
		restartProcess();
		main = launch();
		lock = openPatternScreen(main);
		assertNull(lock.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
		draw(lock, PATTERN);
		returnResult(main, lock);
		open(AppListActivity.class);
	}

	@Test
	public void fiveWrongPatternsCloseTheApp() throws Exception {
		unlockToAppList();
		ActivityController<MainActivity> main = launch();
		LockPatternActivity lock = openPatternScreen(main);
		// The screen must stay open before each wrong draw, so it closes only on draw number
		// MAX_RETRIES.
		for (int i = 0; i < LockPatternActivity.MAX_RETRIES; i++) {
			assertFalse(lock.isFinishing());
			draw(lock, 0, 4, 8);
		}
		// Result code 2 is what MainActivity gets back for too many failures, and it then finishes
		// itself.
		assertEquals(2, shadowOf(lock).getResultCode());
		returnResult(main, lock);
		assertTrue(main.get().isFinishing());
	}
}
