package com.solladex.applock.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solladex.applock.sms.service.RetriveRunningAppService;

/**
 * Starts the lock service on the schedule broadcast (com.solladex.applock.sms.receiver) and
 * when the screen turns on.
 */
public class StartServiceReceiver extends BroadcastReceiver {

	/** Registered at runtime for ACTION_SCREEN_ON, which manifest receivers never get. */
	public static StartServiceReceiver mReceiver = new StartServiceReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, RetriveRunningAppService.class));
	}
}
