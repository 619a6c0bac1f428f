/*
 * Robolectric tests of the app list screen, reached through AppLockDriver.unlockToAppList, which
 * starts the app and unlocks it with the test pattern. Apps are installed by adding launcher
 * ResolveInfo entries to the shadow package manager. Rows are found by their label text, and their
 * lock state is read from the resource that the lock image was created from. The tests cover
 * tapping to lock and unlock, the header buttons and back, and when the rating dialog shows.
 */
package com.solladex.applock.sms;

import static com.solladex.applock.sms.AppLockDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solladex.applock.sms.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	@Before
	public void setUp() throws Exception {
		restartProcess();
	}

	/** Installs an app with a launcher activity. */
	static void install(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		// loadLabel returns this label, which LoadAppsTask uses for the row text and the sort.
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		// Registered under the launcher intent that LoadAppsTask queries, so each call adds one
		// app to its result.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	private static View row(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Searches only the rows laid out as children of the list.
			if (((TextView) row.findViewById(R.id.item_text)).getText().toString().equals(label))
				return row;
		}
		throw new AssertionError("no row " + label);
	}

	private static int lockImage(View row) {
		// Reads the resource id that the lock image's drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.lock_image)).getDrawable())
				.getCreatedFromResId();
	}

	private static Set<String> storedLockedPackages() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getStringSet(Constants.LOCKED_PACKAGES_SET, null);
	}

	@Test
	public void tappingAnAppLocksAndUnlocksIt() throws Exception {
		install("com.example.zeta", "Zeta");
		install("com.example.alpha", "Alpha");
		// Installed before the first start, so the first load already sees both apps.
		AppListActivity appList = unlockToAppList();
		ListView list = (ListView) appList.findViewById(R.id.list_view);
		idle();
		View alpha = row(list, "Alpha");
		// Checks only that Zeta has a row too.
		row(list, "Zeta");
		assertEquals(R.drawable.unlocked, lockImage(alpha));

		list.performItemClick(alpha, list.indexOfChild(alpha), 0);
		idle();
		assertEquals(R.drawable.locked, lockImage(row(list, "Alpha")));
		// Paused by hand before each read of the stored locked set.
		appList.onPause();
		assertTrue(storedLockedPackages().contains("com.example.alpha"));

		// The position comes from a fresh lookup, since the rows may have been rebuilt after the
		// toggle.
		list.performItemClick(alpha, list.indexOfChild(row(list, "Alpha")), 0);
		idle();
		assertEquals(R.drawable.unlocked, lockImage(row(list, "Alpha")));
		appList.onPause();
		assertFalse(storedLockedPackages().contains("com.example.alpha"));
	}

	@Test
	public void headerButtonsAndBack() throws Exception {
		AppListActivity appList = unlockToAppList();
		appList.findViewById(R.id.games_button).performClick();
		Intent intent = shadowOf(appList).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:solladex", intent.getDataString());

		appList.findViewById(R.id.share_button).performClick();
		intent = shadowOf(appList).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		assertEquals(Intent.ACTION_SEND,
				((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		appList.onBackPressed();
		// The MainActivity started by back is checked to finish itself during setup.
		assertTrue(open(MainActivity.class).isFinishing());
	}

	@Test
	public void raterShowsOnThirdStartUntilNever() throws Exception {
		// Each call is a full start; the dialog stays away twice, shows on the third, and does not
		// come back after never is tapped.
		unlockToAppList();
		unlockToAppList();
		assertNull(ShadowDialog.getLatestDialog());
		unlockToAppList();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_never).performClick();
		assertFalse(dialog.isShowing());
		// Forgets the dialog seen so far, so a null afterwards means no new one was shown.
		ShadowDialog.reset();
		unlockToAppList();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
