/*
 * Shows a four-digit passcode keypad that either sets a new passcode (choose, then confirm) or
 * checks an entered code against the one stored in the "passcode" preferences. Each key press goes
 * through OnDigitClickListener into choosePasscode, which records the digit through is4Digits in
 * the array for the current mode. On the fourth digit it compares, saves or verifies, then runs a
 * blinking message animation whose end handler picks the next mode. The mode lives in the
 * choosePasscode, confirmPasscode and verifyPasscode flags plus the static digitCount, and
 * initializeScreen sets them up again on create and on every resume. A correct code leaves through
 * doExit, and a set number of failures can start the alarm.
 */
package com.solladex.applock.sms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solladex.applock.sms.receiver.StartServiceReceiver;
import com.solladex.applock.sms.util.Constants;
import com.solladex.applock.sms.util.LoadAppsTask;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PasscodeActivity extends Activity {
	
	private Button no0Button, no1Button, no2Button, no3Button,
	 no4Button, no5Button, no6Button, no7Button,
	 no8Button, no9Button;
	private Vibrator vibrator;
	private ImageButton backButton;
	/**
	 * Each array holds one slot per digit, and -1 marks an empty slot, which no key value from 0
	 * to 9 can equal. The choose and confirm arrays are compared with each other, and the verify
	 * array is compared with digitsSavedPasscode.
	 */
	private int[] digitsTouchedOnChoose = {-1, -1, -1, -1},
			digitsTouchedOnConfirm = {-1, -1, -1, -1},				
			digitsTouchedOnVerify = {-1, -1, -1, -1},
			digitsSavedPasscode = {-1, -1, -1, -1};
	/**
	 * Index of the next dot and array slot, from 0 to 3. Because it is static, every instance of
	 * this activity shares it, so initializeScreen sets it back to 0.
	 */
	private static int digitCount = 0;
	private ImageView[] dotViews = new ImageView[4];
	private SharedPreferences preferences;
	/**
	 * Counts wrong entries in a row. It returns to 0 after a correct entry and after the alarm
	 * fires.
	 */
	private int failedAttempts;	
	private TextView messageView;
	SharedPreferences.Editor editor;
	private boolean choosePasscode = false,
			confirmPasscode = false, noMatchPasscode = false,
			verifyPasscode = false, loaded;
	private SoundPool soundPool;
	private int soundDenied, soundScanning, soundGranted;
	private Handler handler;
	private StartAppAd startAppAd = new StartAppAd(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The ad library is initialised before the layout is set, so the slider shown at the end
        // of onCreate has a started SDK.
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
        setContentView(R.layout.activity_passcode_screen);
        RelativeLayout layout = (RelativeLayout)
        		findViewById(R.id.layout_passcode_screen);
        layout.setBackgroundDrawable(Constants.wallpaper);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Starts loading the application list only when none is cached yet. doExit later waits on
        // LoadAppsTask.isTaskFinished before opening the list screen.
        if (LoadAppsTask.getApplicationsList() == null ||
        		LoadAppsTask.getApplicationsList().isEmpty()) {
	        LoadAppsTask loadAppsTask =
	                new LoadAppsTask(this);
	        loadAppsTask.execute(false);
        }
        Constants.initialize(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // This receiver registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(StartServiceReceiver.mReceiver, filter);
        dotViews[0] = (ImageView)findViewById(R.id.dot_1);
        dotViews[1] = (ImageView)findViewById(R.id.dot_2);
        dotViews[2] = (ImageView)findViewById(R.id.dot_3);
        dotViews[3] = (ImageView)findViewById(R.id.dot_4);         
        handler = new Handler();
        // Sounds load only when the sound setting is on. Otherwise soundPool stays null and loaded
        // stays false, so the runnables do nothing.
        if (Constants.isSound) {
	        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	        soundPool.setOnLoadCompleteListener(
	        new OnLoadCompleteListener() {
	        	@Override
	    		public void onLoadComplete(SoundPool soundPool,
	    		int sampleId, int status) {
	    			loaded = true;
	    		}
	        });
	        soundDenied = soundPool.load(this, R.raw.sound_denied, 1);
	        soundScanning = soundPool.load(this, R.raw.sound_scanning, 1);
	        soundGranted = soundPool.load(this, R.raw.sound_granted, 1);
        }
        // Without the vibrate setting, vibrator stays null and vibrate() does nothing.
        if (Constants.isVibrate)
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy",
        		Locale.getDefault());
        String formattedDate = df.format(calendar.getTime());
        TextView dateView = (TextView) findViewById(R.id.date_view);
        dateView.setText(formattedDate);
        messageView = (TextView)findViewById(R.id.passcode_message_textview);   
        preferences = getSharedPreferences("passcode", MODE_PRIVATE);
        editor = preferences.edit();
        // A change-passcode request clears the stored flag before initializeScreen reads it, so
        // the screen opens in choose mode.
        if (this.getIntent().getBooleanExtra(Constants.CHANGE_PASSCODE_KEY, false))
        	resetPasscode();
        // Here the buttons are still null, so the setEnabledButtons call inside initializeScreen
        // is skipped. The explicit call after the listeners are attached enables them.
        initializeScreen();
        no0Button = (Button)findViewById(R.id.no_0_image);
        no0Button.setOnClickListener(new OnDigitClickListener(0));
        no1Button = (Button)findViewById(R.id.no_1_image);
        no1Button.setOnClickListener(new OnDigitClickListener(1));
        no2Button = (Button)findViewById(R.id.no_2_image);
        no2Button.setOnClickListener(new OnDigitClickListener(2));
        no3Button = (Button)findViewById(R.id.no_3_image);
        no3Button.setOnClickListener(new OnDigitClickListener(3));
        no4Button = (Button)findViewById(R.id.no_4_image);
        no4Button.setOnClickListener(new OnDigitClickListener(4));
        no5Button = (Button)findViewById(R.id.no_5_image);
        no5Button.setOnClickListener(new OnDigitClickListener(5));
        no6Button = (Button)findViewById(R.id.no_6_image);
        no6Button.setOnClickListener(new OnDigitClickListener(6));
        no7Button = (Button)findViewById(R.id.no_7_image);
        no7Button.setOnClickListener(new OnDigitClickListener(7));
        no8Button = (Button)findViewById(R.id.no_8_image);
        no8Button.setOnClickListener(new OnDigitClickListener(8));
        no9Button = (Button)findViewById(R.id.no_9_image);
        no9Button.setOnClickListener(new OnDigitClickListener(9));
        backButton = (ImageButton)findViewById(R.id.back_image);
        // A negative digit makes the listener act as backspace.
        backButton.setOnClickListener(new OnDigitClickListener(-1));   
        setEnabledButtons(true);
        StartAppAd.showSlider(PasscodeActivity.this);
    }
    
    /**
     * Handles one key press. Nothing happens until is4Digits reports the fourth digit, and then
     * the path depends on the mode: confirm, choose or verify.
     */
    private void choosePasscode(int digit, int count) {	
    	if (is4Digits(digit, count)) {
    		final AlphaAnimation textAnim =
					new AlphaAnimation(0f, 1f);				
    		if (confirmPasscode) {
    			// The two entries match: the code is saved. On a mismatch noMatchPasscode makes
    			// the animation end send the user back to choosing.
    			if (isPasscodeChecked()) {
    				messageView.setText(getResources().
    						getString(R.string.saved_passcode_string));
    				messageView.setTextColor(Color.GREEN);
    				messageView.setCompoundDrawablesWithIntrinsicBounds(0,
        					R.drawable.unlocked, 0, 0);
    				savePasscode();
    			}
    			else {
    				messageView.setText(getResources().
    						getString(R.string.no_match_passcode_string));    				
    				noMatchPasscode = true;
    			}
    			vibrate(true);
    			textAnim.setRepeatMode(Animation.REVERSE);
    			// Five plays of 170 ms give about 850 ms of blinking, with the keys disabled from
    			// start to end.
    			textAnim.setDuration(170);
    			textAnim.setRepeatCount(4);
    			textAnim.setAnimationListener(new AnimationListener() {
    				@Override
    				public void onAnimationEnd(Animation animation) {
    					resetDotImages();
    					if (noMatchPasscode) {    						
    						messageView.setText(getResources().
    								getString(R.string.choose_passcode_string));
    						resetDigitArrays();
    						choosePasscode = true;
    						noMatchPasscode = false;
    					} else {
        					// After a successful save the screen switches to verify mode, so the
        					// next four digits are checked against the code just stored.
        					verifyPasscode = true;
        					messageView.setText(getResources().
        							getString(R.string.locked_string));
            				messageView.setTextColor(Color.WHITE);
            				messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                					R.drawable.locked, 0, 0); 	            				
            				
    					}
        				setEnabledButtons(true);
    				}
    				@Override
    				public void onAnimationRepeat(Animation animation) {}
    				@Override
    				public void onAnimationStart(Animation animation) {
    					setEnabledButtons(false);
    				}
    			});
    			messageView.startAnimation(textAnim);
    			// Cleared right away, while verifyPasscode is set only when the animation ends.
    			// The keys stay disabled in between.
    			confirmPasscode = false;
    		} else {
				// First entry done: the dots are cleared and the next four digits are gathered as
				// the confirmation.
				if (choosePasscode) {
					resetDotImages();
					messageView.setText(getResources().
	        				getString(R.string.confirm_passcode_string));
					confirmPasscode = true;
					choosePasscode = false;
				} else if (verifyPasscode) {				
					
					final boolean isVerified = verifyPasscode();
					if (isVerified) {
						messageView.setText(getResources().
								getString(R.string.granted_string));
						messageView.setTextColor(Color.GREEN);
						messageView.setCompoundDrawablesWithIntrinsicBounds(0,
	        					R.drawable.unlocked, 0, 0);   						
						failedAttempts = 0;
					} else {						
						messageView.setText(getResources().
								getString(R.string.denied_string));
						messageView.setTextColor(Color.RED);
						messageView.setCompoundDrawablesWithIntrinsicBounds(0,
	        					R.drawable.locked, 0, 0);   
	            		failedAttempts++;					
	            		// Compares the count as text with Constants.alarmCount. For example, if
	            		// alarmCount is "3", the third wrong entry in a row starts the alarm and
	            		// the count returns to 0.
	            		if (String.valueOf(failedAttempts).equals(Constants.alarmCount)
	            				&& Constants.isAlarm) {		            		
		            		Constants.soundAlarm =
		            		new SoundAlarm(this, ((RelativeLayout)
		            		findViewById(R.id.layout_passcode_screen)));
							Constants.soundAlarm.setAlarm();
							if (messageView != null) {
								messageView.setText(getResources().
								getString(R.string.locked_string));
								messageView.setTextColor(Color.WHITE);
								messageView.setCompoundDrawablesWithIntrinsicBounds(0,
				    					R.drawable.locked, 0, 0); 
							}
							failedAttempts = 0;
	            		}
					}
	    			vibrate(true);
	    			textAnim.setRepeatMode(Animation.REVERSE);
	    			// Five plays of 140 ms give about 700 ms before the result is applied.
	    			textAnim.setDuration(140);
	    			textAnim.setRepeatCount(4);
	    			textAnim.setAnimationListener(new AnimationListener() {
	    				@Override
	    				public void onAnimationEnd(Animation animation) {
	    					resetDotImages();
	    					if (!isVerified) {
	    						// removeCallbacks drops only a sound post that has not run yet. A
	    						// sound already playing keeps going.
	    						handler.removeCallbacks(soundDeniedRunnable);
	    						messageView.setText(getResources().
	    								getString(R.string.locked_string));
	    						messageView.setTextColor(Color.WHITE);
	    						messageView.setCompoundDrawablesWithIntrinsicBounds(0,
     					    					R.drawable.locked, 0, 0); 
	    						// Only the verify entry is cleared, so the next attempt starts
	    						// with empty slots.
	    						for (int i = 0;
	    								i < digitsTouchedOnVerify.length; i++) {
	    							digitsTouchedOnVerify[i] = -1;
	    						}
	    						setEnabledButtons(true);
	    					} else {
	    						handler.removeCallbacks(soundGrantedRunnable);
	    						doExit();                         
	    					}                        
	    				}
	    				@Override
	    				public void onAnimationRepeat(Animation animation) {}
	    				@Override
	    				public void onAnimationStart(Animation animation) {
	    					setEnabledButtons(false);
	    					// The result sound is posted at animation start, after the scanning
	    					// sound posted for the fourth key.
	    					if (!isVerified)
	    						handler.post(soundDeniedRunnable);
	    					else handler.post(soundGrantedRunnable);
	    				}
	    			});
	    			messageView.startAnimation(textAnim);
				}
    		}
    	}
    }
    
    /**
     * Sets mode and text for a fresh entry. It runs from onCreate and from every onResume. It only
     * ever sets verifyPasscode to true, and in verify mode it loads the stored digits "code0" to
     * "code3", using -1 for any that are missing.
     */
    private void initializeScreen() {  		
    	if (preferences != null &&
    			preferences.getBoolean("isPasscodeSet", false)) {
    		verifyPasscode = true;
    	}
    	if (!verifyPasscode) {
			messageView.setText(getResources().
					getString(R.string.choose_passcode_string));
			confirmPasscode = false;
			choosePasscode = true;
		}    	
    	else {
    		messageView.setText(getResources().
    				getString(R.string.locked_string));
	    	for (int i = 0; i < digitsSavedPasscode.length; i++)
				digitsSavedPasscode[i] = preferences.getInt("code" + i, -1);
	    }
    	messageView.setTextColor(Color.WHITE);
    	messageView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.locked, 0, 0);    	
    	// A new screen, or one shown again, starts a new entry.
    	digitCount = 0;
    	resetDotImages();
    	setEnabledButtons(true);
    }
    
    /**
     * Compares all four entered digits with the stored ones and stops at the first difference.
     */
    private boolean verifyPasscode() {
		boolean isChecked = true;
		for(int i = 0; i < digitsSavedPasscode.length; i++){
			if(digitsSavedPasscode[i] != digitsTouchedOnVerify[i]){
				isChecked = false;
				break;
			}
		}
		return isChecked;
    }
    
    // checks if 4 digits have been touched on.
    private boolean is4Digits(int digit, int count) {    	
    	boolean is4Digits = false;
    	handler.post(soundScanningRunnable);
    	vibrate(false);
	    if (choosePasscode)
			digitsTouchedOnChoose[count] = digit;
	    else if (confirmPasscode)
    		digitsTouchedOnConfirm[count] = digit;
	    else if (verifyPasscode)
    		digitsTouchedOnVerify[count] = digit;	    
	    if (count == 3) {
	    	if (verifyPasscode)
	    		setEnabledButtons(false);
	    	is4Digits = true;
	    }
	    return is4Digits;
    }
    
    /**
     * True only when the confirmation matches the first entry in every slot.
     */
    private boolean isPasscodeChecked() {
		boolean isChecked = true;
		for (int i = 0; i < digitsTouchedOnChoose.length; i++) {
			if (digitsTouchedOnChoose[i] !=
					digitsTouchedOnConfirm[i]) {
				isChecked = false;
				break;
			}
		}
		return isChecked;
    }
    
    /**
     * Clears the choose and confirm entries after a mismatch. The verify entry is not touched.
     */
    private void resetDigitArrays() {
    	for (int i = 0; i < digitsTouchedOnChoose.length; i++) {
			digitsTouchedOnChoose[i] = -1;
			digitsTouchedOnConfirm[i] = -1;
    	}			
    }
    
    private void vibrate(boolean hasEnded) {
    	if (vibrator != null) {
    		if (hasEnded) {
        		// The first value is the start delay, then on and off times alternate: four 50 ms
        		// pulses 250 ms apart. A repeat index of -1 plays the pattern once.
        		long patterns[] = {0, 50, 250, 50, 250, 50, 250, 50};        		
        		vibrator.vibrate(patterns, -1);
    		} else vibrator.vibrate(50);
    	}
    }
    
    /**
     * Writes the confirmed digits and the isPasscodeSet flag in one commit, and copies them into
     * digitsSavedPasscode so the check can run without reading the preferences again.
     */
    private void savePasscode() {
    	for (int i = 0; i < digitsTouchedOnConfirm.length; i++) {
			editor.putInt("code" + i, digitsTouchedOnConfirm[i]);
			// save to array for verification use.
			digitsSavedPasscode[i] = digitsTouchedOnConfirm[i];
    	}
    	editor.putBoolean("isPasscodeSet", true);    	
    	editor.commit();
    }
    
    private void doExit() {    	
		// When the screen was not opened by the service, a background thread waits for the app
		// list and then opens AppListActivity. Otherwise MainActivity is brought forward with the
		// finish extra.
		if (!this.getIntent().getBooleanExtra(Constants.IS_FROM_SERVICE,
				false)) {
			// Waits for the app list on its own thread, so the screen stays responsive.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int checkLoop = 0;
					// The counter rises by 2 on each 100 ms sleep, so the wait ends after 300
					// sleeps, about 30 seconds, even if loading never finishes.
					while (checkLoop < 600 && !LoadAppsTask.isTaskFinished) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						checkLoop += 2;
					}
					startActivity(new Intent(PasscodeActivity.this, AppListActivity.class));
				}
			}).start();
    	}
    	else {
    		Intent i = new Intent(PasscodeActivity.this, MainActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		i.putExtra(Constants.FINISH_ACTIVITY, true);
    		startActivity(i);
    	}
    }
    
    private void setEnabledButtons(boolean b) {
    	// Does nothing while the alarm is on, and does nothing until all eleven buttons have been
    	// found.
    	if (!Constants.isAlarmOn) {
    		if (no0Button != null && no1Button != null && no2Button != null &&
					no3Button != null && no4Button != null && no5Button != null &&
					no6Button != null && no7Button != null && no8Button != null
					&& no9Button != null && backButton != null) {
					no0Button.setEnabled(b);
					no1Button.setEnabled(b);
					no2Button.setEnabled(b);
					no3Button.setEnabled(b);
					no4Button.setEnabled(b);
					no5Button.setEnabled(b);
					no6Button.setEnabled(b);
					no7Button.setEnabled(b);
					no8Button.setEnabled(b);
					no9Button.setEnabled(b);
					backButton.setEnabled(b);					
    		}
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// With an alarm object present, back only cancels the alarm. Otherwise back leaves only
    	// when the screen was not opened by the service.
    	if (Constants.isAlarm && Constants.soundAlarm != null)
    		Constants.soundAlarm.cancelAlarm();
    	else {
    		if (!this.getIntent().getBooleanExtra(Constants.IS_FROM_SERVICE,
    				false))
    			super.onBackPressed();
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	startAppAd.onResume();
    	// Each resume starts a new entry and sends the schedule broadcast again.
    	initializeScreen();
    	Constants.initialize(this);
    	sendScheduleBroadcast();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	startAppAd.onPause();
    	if (vibrator != null)
    		vibrator.cancel();
    	// Vibration and the alarm stop whenever the screen leaves the foreground.
    	if (Constants.isAlarm && Constants.soundAlarm != null)
    		Constants.soundAlarm.cancelAlarm();    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(StartServiceReceiver.mReceiver);
    	if (soundPool != null)
    		soundPool.release();
    }
    
    /**
     * Explicit broadcast: setClass delivers it only to StartServiceReceiver, with the schedule
     * action.
     */
    private void sendScheduleBroadcast() {
        Intent i = new Intent(Constants.SCHEDULE_BROADCAST);
        i.setClass(this, StartServiceReceiver.class);
        sendBroadcast(i);
    }
    
    private void resetDotImages() {
    	for (ImageView view : dotViews)
    		view.setImageResource(R.drawable.dot);
    }
    
    /**
     * Clears only the stored flag, so the old code0 to code3 values stay until the next save
     * overwrites them.
     */
    private void resetPasscode() {
    	if (editor != null) {
    		editor.putBoolean("isPasscodeSet", false);
        	editor.commit();
    	}
    	choosePasscode = false;
    	confirmPasscode = false;
    }
    
    Runnable soundDeniedRunnable = new Runnable() {
		@Override
		public void run() {
			if (loaded)
				soundPool.play(soundDenied, 1, 1, 1, 2, 1);		
		}
	};
	
	Runnable soundScanningRunnable = new Runnable() {
		@Override
		public void run() {
			if (loaded)
				soundPool.play(soundScanning, 1, 1, 1, 0, 1);		
		}
	};
	
	Runnable soundGrantedRunnable = new Runnable() {
		@Override
		public void run() {
			if (loaded)
				soundPool.play(soundGranted, 1, 1, 1, 2, 1);		
		}
	};    
    
    class OnDigitClickListener implements View.OnClickListener {
		int digit = 0;
		
		OnDigitClickListener(int digit) {
			this.digit = digit;
		}
		
		@Override
		public void onClick(View arg0) {
			// Backspace moves the index back, but not below 0, and empties that dot. The digit
			// already stored in that slot stays until the next key overwrites it.
			if (digit < 0) {
				digitCount--;
				if (digitCount < 0)
					 digitCount = 0;
				dotViews[digitCount].setImageResource(R.drawable.dot);
				vibrate(false);
			} else {
				dotViews[digitCount].setImageResource(R.drawable.dot_full);
				// The value before the increment is passed on. For example, the fourth key passes
				// 3 and leaves digitCount at 4, which the check below turns back into 0.
				choosePasscode(digit, digitCount++);
				if (digitCount > 3)
					digitCount = 0;
			}
		}
    }
}
