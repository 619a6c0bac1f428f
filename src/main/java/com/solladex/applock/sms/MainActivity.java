/*
 * Entry screen that asks for a pattern or a passcode, depending on the stored unlock mode. It also
 * starts loading the installed-app list and registers the screen-on and package-change receivers
 * for as long as it lives. onResume reads the mode from the default shared preferences: "0" opens
 * LockPatternActivity to create a new pattern or compare against the saved one, and "1" opens
 * PasscodeActivity. Pattern results arrive in onActivityResult, and a success calls doExit, which
 * waits for LoadAppsTask and then opens AppListActivity, or finishes when the launch came from the
 * service or asked to finish. The static patternEntered counter stops the pattern screen from
 * reopening right after a successful entry; onPause and a cancelled entry set it back to 0.
 */
package com.solladex.applock.sms;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solladex.applock.sms.receiver.InstallReceiver;
import com.solladex.applock.sms.receiver.StartServiceReceiver;
import com.solladex.applock.sms.util.Constants;
import com.solladex.applock.sms.util.LoadAppsTask;
import com.solladex.applock.sms.util.Settings;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends Activity {

	private static final int REQ_CREATE_PATTERN = 1;
	private static final int REQ_ENTER_PATTERN = 2;
	/**
	 * onActivityResult runs before the onResume that follows it, so a count raised there is seen
	 * by the check in onResume.
	 */
	public static int patternEntered = 0;
	/**
	 * Held only in memory: in a fresh process it stays null until a pattern is created here, even
	 * if isPatternSet is already true.
	 */
	private static char[] savedPattern = null;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Initializes the ad SDK before any StartAppAd is used, here or in AppListActivity.
		StartAppSDK.init(this, "000000000", "000000000", false); 
		setContentView(R.layout.activity_main);
		WallpaperManager wallpaperManager = 
				WallpaperManager.getInstance(this);
		// Stored in the static Constants.wallpaper, which AppListActivity uses as its background.
		Constants.wallpaper = wallpaperManager.getFastDrawable();
		
		patternEntered = 0;
		// this thread fetches all apps from the phone memory
		if (LoadAppsTask.getApplicationsList() == null|| 
				(LoadAppsTask.getApplicationsList().isEmpty())) {
			LoadAppsTask loadAppsTask = new LoadAppsTask(this);
					loadAppsTask.execute(false);
		}
		Settings.Security.setAutoSavePattern(MainActivity.this, true);

		// Broadcast receiver to register for Screen on events.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Paired with unregisterReceiver in onDestroy, so both receivers live only as long as this
		// activity.
		registerReceiver(StartServiceReceiver.mReceiver, intentFilter);

		// Broadcast receiver for Package Changes like Install and Uninstall. Boot completion
		// reaches only the receiver that the manifest declares.
		IntentFilter intentPackageChangeFilter = new IntentFilter();
		intentPackageChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentPackageChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentPackageChangeFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		// Package broadcasts carry a package: URI and match only a filter with that scheme.
		intentPackageChangeFilter.addDataScheme("package");
		registerReceiver(InstallReceiver.mReceiver,
				intentPackageChangeFilter);
		
	    AdRequest adRequest = new AdRequest.
	    		Builder().
	    		addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
	    		addTestDevice("D905B4E614F35E01AC5B3033DA5BA269").
				addTestDevice("600A8EF6C98B4C13B8FB8545D03542B2").
				build();	
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The extra is set by AppListActivity.onBackPressed; in that case the screen closes
		// without asking for a pattern or passcode.
		if (getIntent().getBooleanExtra(Constants.FINISH_ACTIVITY, false)) {
			finish();
			
		} else {
			Constants.initialize(this);
			// With no stored value the default "0" selects pattern mode.
			Constants.unlockMode = PreferenceManager.
					getDefaultSharedPreferences(this).getString(Constants.UNLOCK_MODE_KEY, "0");

			// send the schedule broadcast to re-schedule the service
			sendScheduleBroadcast();

			// Example: on the first resume patternEntered is 0, so the pattern screen opens; after
			// a correct pattern it is 1, so the next resume skips the prompt.
			if (Constants.unlockMode.equals("0") && (patternEntered < 1)) {
				Intent intent;
				// savePattern sets CREATE_PATTERN_KEY, and isPatternSet decides whether to create
				// a new pattern or compare against savedPattern.
				if (!Constants.isPatternSet) {
					intent = new Intent(
							LockPatternActivity.ACTION_CREATE_PATTERN, null,
							this, LockPatternActivity.class);
					startActivityForResult(intent, REQ_CREATE_PATTERN);
				} else {
					intent = new Intent(
							LockPatternActivity.ACTION_COMPARE_PATTERN, null,
							this, LockPatternActivity.class);
					intent.putExtra(LockPatternActivity.EXTRA_PATTERN,
							savedPattern);
					startActivityForResult(intent, REQ_ENTER_PATTERN);
				}
			} else if (Constants.unlockMode.equals("1")) {
				Intent launchNewIntent = new Intent(this,
						PasscodeActivity.class);
				launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Passes on whether this launch came from the service, so PasscodeActivity
				// receives the same value.
				launchNewIntent
						.putExtra(
								Constants.IS_FROM_SERVICE,
								getIntent().getBooleanExtra(
										Constants.IS_FROM_SERVICE, false));
				startActivity(launchNewIntent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		patternEntered = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CREATE_PATTERN: {
			// data is read only on RESULT_OK, so a cancelled creation never touches a possibly
			// null intent.
			if (resultCode == RESULT_OK) {
				patternEntered = patternEntered + 1;
				char[] pattern = data
						.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				savePattern(pattern);
				doExit();
			}
			break;
		}
		case REQ_ENTER_PATTERN: {
			// The count rises before the result is checked: RESULT_CANCELED sets it back to 0 so
			// the next resume prompts again, and result code 2 finishes this screen.
			patternEntered = patternEntered + 1;
			switch (resultCode) {
			case RESULT_OK:
				doExit();
				break;
			case RESULT_CANCELED:
				patternEntered = 0;
				break;
			case 2:
				finish();
				break;
			}
			break;
		}
		// Any other request code finishes the activity.
		default:
			finish();
		}
	}

	private void doExit() {
		// Only a normal launch, with neither extra set, goes on to the app list; any other launch
		// just finishes.
		if ((!getIntent().getBooleanExtra(Constants.IS_FROM_SERVICE, false))
				&& (!getIntent().getBooleanExtra(Constants.FINISH_ACTIVITY, false))) {

			// i rises by 2 each pass, giving 300 passes of 100 ms, about 30 s at most. The loop
			// stops early once LoadAppsTask.isTaskFinished is set. It waits on its own thread, so
			// the screen stays responsive.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 600; i += 2) {
						if (LoadAppsTask.isTaskFinished)
							break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Runs once the task is finished or the wait has ended, whichever comes first.
					startActivity(new Intent(MainActivity.this, AppListActivity.class));
				}
			}).start();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the two registerReceiver calls in onCreate.
		unregisterReceiver(StartServiceReceiver.mReceiver);
		unregisterReceiver(InstallReceiver.mReceiver);
	}

	private void sendScheduleBroadcast() {
		Intent scheduleReceive = new Intent(
				Constants.SCHEDULE_BROADCAST);
		scheduleReceive.setClass(this, StartServiceReceiver.class);
		sendBroadcast(scheduleReceive);
	}

	private void savePattern(char[] pattern) {
		savedPattern = pattern;
		// Only the flag goes to preferences; the pattern itself stays in savedPattern, and commit
		// writes synchronously.
		Constants.editor.putBoolean(Constants.CREATE_PATTERN_KEY, true);
		Constants.editor.commit();
	}
}
