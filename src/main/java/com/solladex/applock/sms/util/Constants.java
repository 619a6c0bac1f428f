/*
 * Holds the app's preference keys and keeps the current settings and the locked package set in
 * static fields for any class to read. initialize must run first: it fills those fields from the
 * default SharedPreferences and creates the shared editor. commitChanges writes the static locked
 * set back through that editor. getLockedPackages returns a fresh copy of the saved set.
 */
package com.solladex.applock.sms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.solladex.applock.sms.SoundAlarm;

import java.util.HashSet;
import java.util.Set;

public class Constants {
	//List of packages that are currently locked by the user
    public static Set<String> lockedPackages; //shared preference
    
	public static final String LOCKED_PACKAGES_SET = "applock_locked_packages_set";
	
    public static Drawable wallpaper;
    
    //some preference strings to store in phone internal memory
	public static final String CREATE_PATTERN_KEY  = "create_pattern";
	public static final String CHANGE_PASSCODE_KEY = "change_passcode";
	public static final String FINISH_ACTIVITY     = "finish_activity";
	/**
	 * Intent extra key that the service sets to true when it opens the lock screen.
	 */
	public static final String IS_FROM_SERVICE     = "com.solladex.applock.sms.isservice";
	public static final String SCHEDULE_BROADCAST  = "com.solladex.applock.sms.receiver";
	public static final String UNLOCK_MODE_KEY     = "unlock_mode_index";
	public static final String VIBRATE_KEY         = "vibrate_checkbox";
	public static final String SOUND_KEY           = "sound_checkbox";
	public static final String ALARM_KEY           = "alarm_checkbox";
	public static final String LOCK_TIMEOUT_KEY    = "lock_timeout_index";
	public static final String ALARM_COUNT_KEY     = "alarm_count_index";
	
	//variables to store current preferences
	public static String unlockMode;
	public static boolean isVibrate;
	public static boolean isSound;
	public static boolean isAlarm;
	public static int lockTimeout;
	public static String alarmCount;
	public static SharedPreferences prefs;
	public static SoundAlarm soundAlarm;
	
	public static SharedPreferences.Editor editor;
    
    public static void initialize(Context context) 
    {
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	editor = prefs.edit();
    	
    	unlockMode = prefs.getString(Constants.UNLOCK_MODE_KEY, "0");
    	isVibrate = prefs.getBoolean(Constants.VIBRATE_KEY, true);
    	isSound = prefs.getBoolean(Constants.SOUND_KEY, true);
    	isAlarm = prefs.getBoolean(Constants.ALARM_KEY, true);
    	alarmCount = prefs.getString(Constants.ALARM_COUNT_KEY, "3");
    	// Defaults when nothing is saved: mode "0", vibrate, sound and alarm on, alarm count "3",
    	// no pattern created.
    	isPatternSet = prefs.getBoolean(CREATE_PATTERN_KEY, false);
    	
    	// The timeout is saved as a string of seconds and the service multiplies it by 1000. A
    	// non-numeric value makes parseInt throw NumberFormatException.
    	lockTimeout = Integer.parseInt(prefs.getString(Constants.LOCK_TIMEOUT_KEY, "30"));
    	
    	lockedPackages = getLockedPackages(prefs);
    }
    
    public static boolean isPatternSet;
    public static boolean isAlarmOn;
    
    public static void commitChanges() {
    	// Uses the editor from initialize, which must have been called earlier in the process.
    	editor.putStringSet(LOCKED_PACKAGES_SET, lockedPackages);
    	editor.commit();
    }
    
    public static Set<String> getLockedPackages(SharedPreferences preferences) {
    	// Android forbids changing the set that getStringSet returns, so a new HashSet is made
    	// that callers may change. An absent key gives an empty set.
    	return new HashSet<String>(preferences.getStringSet(LOCKED_PACKAGES_SET, new HashSet<String>()));
    }
    
    /**
     * Returns the package name segment that follows "com."
     * 
     * @param mContext
     * @return the package name segment after "com."
     */
	public static String getPubName(Context mContext) {
        String packageName = mContext.getPackageName();
        // For "com.solladex.applock.sms" this gives "solladex.applock.sms" and then "solladex".
        // Without "com.", indexOf returns -1 and the first three characters are dropped.
        packageName = packageName.substring(packageName.indexOf("com.") + 4);
        // With no dot after the segment, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        packageName = packageName.substring(0, packageName.indexOf("."));
        return packageName;
    }
}
