package com.solladex.applock.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.solladex.applock.sms.service.RetriveRunningAppService;
import com.solladex.applock.sms.util.LoadAppsTask;
import com.solladex.applock.sms.widget.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Drives the app as a user does: start, draw, press, and hand results back. */
final class AppLockDriver {
	/** The pattern the tests draw: the top row, then down the right column. */
	static final int[] PATTERN = {0, 1, 2, 5, 8};

	/** Clears what a process restart clears: the app's static state. */
	static void restartProcess() throws Exception {
		setStatic(LoadAppsTask.class, "applicationsList", null);
		setStatic(LoadAppsTask.class, "isTaskFinished", false);
		setStatic(MainActivity.class, "savedPattern", null);
		setStatic(PasscodeActivity.class, "digitCount", 0);
		setStatic(RetriveRunningAppService.class, "lastPackage", "");
	}

	static void waitForAppList() throws InterruptedException {
		while (!LoadAppsTask.isTaskFinished)
			Thread.sleep(20);
	}

	/** Lets the app list load, then marks it as loading again, as if it were slow. */
	static void appListStillLoading() throws InterruptedException {
		waitForAppList();
		LoadAppsTask.isTaskFinished = false;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	static ActivityController<MainActivity> launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static ActivityController<MainActivity> launch() {
		return launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solladex.applock.sms"));
	}

	/** The next activity started within two seconds, or null. */
	static Intent nextStartedActivity() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(100);
		}
		return null;
	}

	/** The next activity started, of the given class, brought up on the screen. */
	static <T extends Activity> T open(Class<T> type) throws InterruptedException {
		Intent intent = nextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** MainActivity's pattern screen, with MainActivity paused behind it. */
	static LockPatternActivity openPatternScreen(ActivityController<MainActivity> main)
			throws InterruptedException {
		main.pause();
		return open(LockPatternActivity.class);
	}

	/** Hands the finished screen's result to MainActivity, which then resumes. */
	static void returnResult(ActivityController<MainActivity> main, Activity finished) {
		shadowOf(main.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		main.resume();
	}

	static void draw(LockPatternActivity activity, int... cells) {
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern_view);
		float cellWidth = view.getWidth() / 3f, cellHeight = view.getHeight() / 3f;
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					(cell % 3 + 0.5f) * cellWidth, (cell / 3 + 0.5f) * cellHeight, 0));
		}
	}

	/** Starts the app and unlocks it with PATTERN, creating it on the first start. */
	static AppListActivity unlockToAppList() throws InterruptedException {
		ActivityController<MainActivity> main = launch();
		LockPatternActivity lock = openPatternScreen(main);
		draw(lock, PATTERN);
		if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(lock.getIntent().getAction()))
			draw(lock, PATTERN);
		returnResult(main, lock);
		return open(AppListActivity.class);
	}

	/** Presses the passcode screen's keys, by digit, or -1 for the back key. */
	static void press(PasscodeActivity activity, int... keys) {
		int[] ids = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image,
				R.id.no_4_image, R.id.no_5_image, R.id.no_6_image, R.id.no_7_image,
				R.id.no_8_image, R.id.no_9_image};
		for (int key : keys)
			shadowOf((android.view.View) activity.findViewById(key < 0 ? R.id.back_image : ids[key]))
					.checkedPerformClick();
	}

	/** Lets animations and posted work run. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
