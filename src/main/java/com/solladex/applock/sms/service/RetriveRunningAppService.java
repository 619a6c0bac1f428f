/*
 * Runs a timer that every half second reads the package in the foreground and, when it is one of
 * the locked packages stored in preferences, opens MainActivity as the lock screen. onStartCommand
 * must run before the timer ticks, since it loads the preferences the task reads each tick. The
 * task keeps state across ticks in fields (last foreground package, last package prompted for,
 * start and stop times) to decide whether to prompt again. Clients may bind to reach the instance,
 * and removing the task sets an alarm that restarts the service three seconds later.
 */
package com.solladex.applock.sms.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.solladex.applock.sms.MainActivity;
import com.solladex.applock.sms.util.Constants;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the package name of the top-level app and shows the lock screen
 * when a locked package comes to the foreground.
 */
public class RetriveRunningAppService extends Service 
{
    // Defines a Binder object that clients can use to interact
    // with this service.
    private final IBinder mBinder = new MyBinder();
    
    private TimerTask timerTask;
    private String runningAppPackage = null;
    private Timer timer = new Timer();
    /**
     * Updated only when a package other than this app is in front, so returning from the lock
     * screen to the locked app finds it equal to the running package and does not prompt twice.
     */
    private static String lastPackage = "";
    /**
     * Package the lock screen was last opened for; a different locked package prompts at once,
     * whatever the timeout.
     */
    private String launchedLockedPackage = "";
    
    private Set<String> lockedPackages;
    private SharedPreferences prefs;
    
    /**
     * startTime is refreshed on ticks where a locked package is not in front, stopTime on ticks
     * where one stays in front; their gap approximates time away, e.g. lockTimeout 5 gives 5000
     * ms, so 8000 ms away prompts again.
     */
    long startTime = System.currentTimeMillis();
    long stopTime = 0;
    boolean isLockedPackageFound = false;
    
    public RetriveRunningAppService() {
    }
    
    /**
     * Class used to bind this service to an Activity
     */
    public class MyBinder extends Binder {
    	/**
    	 * Lets a bound client call the public methods of this same running instance.
    	 */
    	public RetriveRunningAppService getService() {
            // Return this instance so that the client can access public methods
            return RetriveRunningAppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
        createTimerTask();
        // First run without delay, then every 500 ms; START_STICKY asks the system to recreate the
        // service if it is killed.
        timer.schedule(timerTask, 0, 500);
        
        return START_STICKY;
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(), getClass());
        restartService.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT makes the PendingIntent usable for a single restart.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires at
        // the first awake moment 3000 ms on.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000, restartServicePI);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String retriveLaunchedApp() {
        String packageName;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            // First process name is the fallback result when the usage query below yields no
            // foreground event.
            packageName = processes.get(0).processName;
            // From Android 5.1 on the list holds only this app's processes. With usage access, the
            // last app moved to the front within the hour is the one on top.
            UsageStatsManager usageStats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // 60 * 60 * 1000 = 3,600,000 ms, so only events from the last hour are scanned and the
            // latest MOVE_TO_FOREGROUND wins.
            UsageEvents events = usageStats.queryEvents(now - 60 * 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                    packageName = event.getPackageName();
            }
        } else {
            // Before Lollipop the top activity of the single most recent task names the foreground
            // package.
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            packageName = taskInfo.get(0).topActivity.getPackageName();
        }

        return packageName;
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer cannot take new tasks; polling stops for good in this instance.
        timer.cancel();
    }
	
	private void createTimerLoop() {
		timerTask = new TimerTask() {
			public void run() {
		    	// Read again on every tick so packages locked or unlocked in settings take effect
		    	// without a restart.
		    	lockedPackages = Constants.getLockedPackages(prefs);
		    	if(lockedPackages != null && !lockedPackages.isEmpty()) {
		        	
		    		runningAppPackage = retriveLaunchedApp();
		            
		            //There is no point of checking the packages that are not locked by user
		    		for(String lockedPackage : lockedPackages) {
	            		                
		                // Prompt only when a locked package has just come to the front, not while
		                // it stays there.
		                if(runningAppPackage.equals(lockedPackage) && !lastPackage.equals(runningAppPackage)) {
		                    if(startTime - stopTime > Constants.lockTimeout*1000 || !launchedLockedPackage.equals(lockedPackage)){
		                        
		                        Intent i = new Intent(RetriveRunningAppService.this, MainActivity.class);

		                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		                        i.putExtra(Constants.IS_FROM_SERVICE, true);
		                        i.putExtra(Constants.CHANGE_PASSCODE_KEY, false);

		                        startActivity(i);
		                        
		                        launchedLockedPackage = lockedPackage;
		                        isLockedPackageFound = true;
		                    }
		                    // Ends the scan so timing fields for the remaining packages are not
		                    // touched on a prompting tick.
		                    break;
		                }
		                else if (isLockedPackageFound){
		                    if (runningAppPackage.equals(lockedPackage)){
		                        stopTime = System.currentTimeMillis();
		                    }
		                    else {
		                        startTime = System.currentTimeMillis(); 
		                    }
		                }
		            }
	
		            // Keeping this app's own package out of lastPackage is what lets the unlocked
		            // app reappear without a new prompt.
		            if(!runningAppPackage.equals(getPackageName())) {
		                lastPackage = runningAppPackage;
		            }
		    	}
			}
		};
	}
	
    private void createTimerTask() {
       // A new task is built when none exists or cancelling the old one succeeds, so a repeated
       // start does not leave two tasks polling.
       if (timerTask == null || timerTask.cancel()){
           createTimerLoop();
       }
   }
}
