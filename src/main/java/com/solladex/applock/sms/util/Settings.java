package com.solladex.applock.sms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the lock pattern, kept in the default SharedPreferences.
 */
public class Settings {

	public static class Security {
		public static final String AUTO_SAVE_PATTERN_KEY = "auto_save_pattern";
		public static final String PATTERN_KEY = "pattern";

		/** With auto-save on, a created pattern is saved, so it outlives the process. */
		public static void setAutoSavePattern(Context context, boolean autoSave) {
			getPreferences(context).edit().putBoolean(AUTO_SAVE_PATTERN_KEY, autoSave).commit();
		}

		public static boolean isAutoSavePattern(Context context) {
			return getPreferences(context).getBoolean(AUTO_SAVE_PATTERN_KEY, false);
		}

		public static void setPattern(Context context, char[] pattern) {
			getPreferences(context).edit().putString(PATTERN_KEY, new String(pattern)).commit();
		}

		/** The saved pattern, or null when none is saved. */
		public static char[] getPattern(Context context) {
			String pattern = getPreferences(context).getString(PATTERN_KEY, null);
			return pattern == null ? null : pattern.toCharArray();
		}

		private static SharedPreferences getPreferences(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
}
