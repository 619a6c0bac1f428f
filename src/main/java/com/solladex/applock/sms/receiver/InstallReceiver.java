package com.solladex.applock.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solladex.applock.sms.service.RetriveRunningAppService;
import com.solladex.applock.sms.util.LoadAppsTask;

/**
 * Reloads the app list when an app is installed or removed, and starts the lock service at boot.
 */
public class InstallReceiver extends BroadcastReceiver {

	/** Registered at runtime for package changes; boot reaches the manifest's instance. */
	public static InstallReceiver mReceiver = new InstallReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, RetriveRunningAppService.class));
		} else {
			new LoadAppsTask(context).execute(true);
		}
	}
}
