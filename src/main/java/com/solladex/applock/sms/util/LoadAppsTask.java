package com.solladex.applock.sms.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the launchable apps of the phone, sorted by label, for the app list. Run with false for
 * the first load and with true to reload a list that is already shown.
 */
public class LoadAppsTask extends AsyncTask<Boolean, Void, Void> {

	private static ArrayList<Item> applicationsList;
	/** Set on the background thread, so the threads that screens wait on see it. */
	public static volatile boolean isTaskFinished = false;

	private final PackageManager packageManager;

	public LoadAppsTask(Context context) {
		packageManager = context.getPackageManager();
	}

	public static ArrayList<Item> getApplicationsList() {
		return applicationsList;
	}

	@Override
	protected Void doInBackground(Boolean... reload) {
		// A reload keeps the old list and its finished flag until the new list is ready.
		if (!reload[0])
			isTaskFinished = false;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activities = packageManager.queryIntentActivities(mainIntent, 0);
		ArrayList<Item> apps = new ArrayList<Item>();
		for (ResolveInfo info : activities) {
			LaunchableAppInfo app = new LaunchableAppInfo(new ComponentName(
					info.activityInfo.packageName, info.activityInfo.name));
			app.label = info.loadLabel(packageManager);
			app.icon = info.loadIcon(packageManager);
			app.packageName = info.activityInfo.packageName;
			app.subtext = app.packageName;
			apps.add(app);
		}
		Collections.sort(apps, new Comparator<Item>() {
			@Override
			public int compare(Item lhs, Item rhs) {
				return ((LaunchableAppInfo) lhs).label.toString()
						.compareToIgnoreCase(((LaunchableAppInfo) rhs).label.toString());
			}
		});
		applicationsList = apps;
		isTaskFinished = true;
		return null;
	}
}
