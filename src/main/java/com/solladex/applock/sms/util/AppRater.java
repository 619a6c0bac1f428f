/*
 * Shows a rating prompt once the app has been launched at least three times while no more than a
 * day has passed since the first launch, keeping the launch count, first-launch time and an
 * opt-out flag in the "apprater" preferences. app_launched updates the counters on each call and
 * passes its open editor to showRateDialog, whose buttons set the opt-out flag through that same
 * editor and commit it. getAppRater returns one lazily created shared instance, and sendEmail
 * opens a mail intent for feedback.
 */
package com.solladex.applock.sms.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solladex.applock.sms.R;

public class AppRater {
	
	private final static int DAYS_UNTIL_PROMPT     = 1;//Days after first launch during which to prompt
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    /**
     * Filled on the first getAppRater call and reused afterwards.
     */
    public static AppRater theAppRater = null;
    
    public static AppRater getAppRater() {
    	if(theAppRater == null) {
    		theAppRater = new AppRater();
    	}
    	
    	return theAppRater;
    }

    /**
     * Returns true only on the call that showed the dialog.
     */
    public boolean app_launched(Context mContext) {
    	boolean isShown = false;
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the opt-out flag is set, launches are no longer counted and false is returned.
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means unset, so the first call records the current time as the first launch.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Only prompt within the first n days after the first launch
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // 1 * 24 * 60 * 60 * 1000L = 86,400,000 ms; a third launch two hours after the
                // first shows the dialog, while a third launch two days later never does.
                if (System.currentTimeMillis() <= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
                    showRateDialog(mContext, editor);
                    isShown = true;
                }
            }

            // Persists the new count even when the dialog is shown; its buttons later commit the
            // same editor again with the flag.
            editor.commit();
        }
        
        return isShown;
    }   
    
    public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
    	final String packageName = mContext.getPackageName();
    	
        final Dialog dialog = new Dialog(mContext);
        // A window feature has to be requested before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.rate_layout);

        dialog.setTitle(mContext.getString(mContext.getApplicationInfo().labelRes));
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mContext.getApplicationInfo().icon);
        
        ImageButton buttonSad = (ImageButton) dialog.findViewById(R.id.button_sad);
        buttonSad.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Sad and neutral answers both open the feedback mail and stop future prompts.
				sendEmail(mContext);
				if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG).show();
			}
		});
        
        ImageButton buttonNeutral = (ImageButton) dialog.findViewById(R.id.button_neutral);
        buttonNeutral.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				sendEmail(mContext);
				if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG).show();
			}
		});
        
        ImageButton buttonHappy = (ImageButton) dialog.findViewById(R.id.button_happy);
        buttonHappy.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				try {
					// The market scheme opens the store listing for this package.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					// No store app is installed.
					e.printStackTrace();
				}
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.rate_question), Toast.LENGTH_LONG).show();
			}
		});
        
        // Later
        Button buttonLater = (Button) dialog.findViewById(R.id.button_later);
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the flag unset, so a later launch within the first day can prompt again.
                dialog.dismiss();
            }
        });


        // Never
        Button buttonNever = (Button) dialog.findViewById(R.id.button_never);
        buttonNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only this button opts out without sending mail or opening the store.
            	if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();     
    }
    
    /**
     * Opens a mail app so the user can send feedback
     * */
    public static void sendEmail(Context context) {
    	Intent intent=new Intent(Intent.ACTION_VIEW);       
        // Subject combines the app name with the package name in parentheses.
        String subject = context.getResources().getString(R.string.app_name)+" ("+context.getPackageName()+")";
        Uri data=Uri.parse(
                   "mailto:info@vendor.example?subject="+subject+"&body=");
        intent.setData(data);
        context.startActivity(intent);
    }
}
