/*
 * Starts and stops an alarm: setAlarm raises Constants.isAlarmOn, loops the raw sound and adds a
 * full-width red banner to the given layout. cancelAlarm undoes each of these and also clears
 * Constants.soundAlarm.
 */
package com.solladex.applock.sms;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solladex.applock.sms.util.Constants;

/**
 * The alarm that too many wrong passcodes set off: a sound on a loop and a banner over the
 * screen, until it is cancelled.
 */
public class SoundAlarm {

	private final Context context;
	private final RelativeLayout layout;
	private final TextView alarmView;
	private MediaPlayer mediaPlayer;

	public SoundAlarm(Context context, RelativeLayout layout) {
		this.context = context;
		this.layout = layout;
		// Built once, so cancelAlarm removes the same view that setAlarm added.
		alarmView = new TextView(context);
		alarmView.setText(R.string.alarm_string);
		alarmView.setTextColor(Color.WHITE);
		alarmView.setBackgroundColor(Color.RED);
		alarmView.setTextSize(32);
		alarmView.setGravity(Gravity.CENTER);
	}

	public void setAlarm() {
		Constants.isAlarmOn = true;
		mediaPlayer = MediaPlayer.create(context, Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.sound_denied));
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		layout.addView(alarmView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public void cancelAlarm() {
		// Lets cancelAlarm run when setAlarm never ran or the alarm was cancelled already.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulled after release, so a second cancel skips the player.
			mediaPlayer = null;
		}
		layout.removeView(alarmView);
		Constants.isAlarmOn = false;
		Constants.soundAlarm = null;
	}
}
