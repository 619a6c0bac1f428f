/*
 * Shows the list of installed apps that the user taps to change their lock state, with buttons for
 * a store search, sharing the app and opening settings, plus a banner ad and interstitial ads.
 * Each resume runs Constants.initialize and builds a new adapter over the static list that
 * LoadAppsTask fills, and a tapped row passes its position to the adapter's processLockedPackages.
 * Each pause commits the Constants changes and then sends the schedule broadcast to
 * StartServiceReceiver. Back returns to MainActivity with a request that it finish.
 */
package com.solladex.applock.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solladex.applock.sms.receiver.StartServiceReceiver;
import com.solladex.applock.sms.util.AppRater;
import com.solladex.applock.sms.util.Constants;
import com.solladex.applock.sms.util.LoadAppsTask;
import com.startapp.android.publish.StartAppAd;

public class AppListActivity extends Activity {
	private CustomListViewAdapter customListViewAdapter;
	public static final boolean IS_GOOGLE = true;
	private Window window;
	private InterstitialAd interstitialAd;
	/**
	 * Built with this at field initialization, before onCreate runs; onResume and onPause below
	 * forward the lifecycle to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private ListView listView; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window = getWindow(); 
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_app_list);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.applist_activity_layout);
		// Constants.wallpaper is stored by MainActivity.onCreate, so this relies on that screen
		// having been created first.
		layout.setBackgroundDrawable(Constants.wallpaper);
		
		ImageButton gamesAndAppsButton = (ImageButton)findViewById(R.id.games_button);

		gamesAndAppsButton.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://search?q=pub:" 
							+ Constants.getPubName(AppListActivity.this))));
				}
			});

		ImageButton shareButton = (ImageButton)findViewById(R.id.share_button);

		shareButton.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String appName = getString(getApplicationInfo().labelRes);
			    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			    	intent.setType("text/plain");
			    	intent.
			    		putExtra(android.content.Intent.EXTRA_TEXT, appName 
			    		+ ": market://details?id=" + getPackageName());
			    	startActivity(Intent.createChooser(intent, ""));
				}
			});

		ImageButton settingsButton = (ImageButton)findViewById(R.id.settings_button);

		settingsButton.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        // Shows the interstitial if it has loaded, otherwise shows a StartAppAd and
			        // loads its next one; settings opens right after in both cases.
			        if (interstitialAd.isLoaded()) {
			            interstitialAd.show();
			        } else {
						startAppAd.showAd();
					    startAppAd.loadAd();
			        }
					startActivity(new Intent(AppListActivity.this, SettingsActivity.class));
				}
			});		
		
	    AdView adView = (AdView) this.findViewById(R.id.adMobView);
	    // One request serves both the banner and the interstitial below; the listed test devices
	    // receive test ads.
	    AdRequest adRequest = new AdRequest.
	    		Builder().
	    			addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
	    			addTestDevice("D905B4E614F35E01AC5B3033DA5BA269").
	    			addTestDevice("600A8EF6C98B4C13B8FB8545D03542B2").
	    			build();
	    adView.loadAd(adRequest); 
	    
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	interstitialAd.loadAd(adRequest);

	    StartAppAd.showSlider(this);

	    // Rate the App Widget
		if (!AppRater.getAppRater().app_launched(this)) {
			StartAppAd.showSplash(this, savedInstanceState);
		}  
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    startAppAd.onResume();
		// Runs on every resume, before the adapter is rebuilt, and pairs with
		// Constants.commitChanges in onPause.
		Constants.initialize(this);
		listView = (ListView) findViewById(R.id.list_view);

		// MainActivity waits up to about 30 s for LoadAppsTask before opening this screen, so the
		// list is normally filled here.
		customListViewAdapter = new CustomListViewAdapter(this,
			R.layout.row_list, LoadAppsTask.getApplicationsList());

		listView.setAdapter(customListViewAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The field is read at click time, so a tap always reaches the adapter built by
				// the latest resume.
				customListViewAdapter.processLockedPackages(position);
			}
		});
		customListViewAdapter.notifyDataSetChanged();
	}; 

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
		// Changes are committed before the broadcast goes out.
		Constants.commitChanges();
		sendScheduleBroadcast();
		
	}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP removes the activities above MainActivity, this one included, and the
		// FINISH_ACTIVITY extra makes MainActivity call finish in onResume instead of prompting
		// again.
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(Constants.FINISH_ACTIVITY, true);
		startActivity(i);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
	}
	
		/**
		 * Returns null until the first onResume has built the adapter.
		 */
		public CustomListViewAdapter getCustomListViewAdapter() {
		return customListViewAdapter;
	}

	/** Sending a Broadcast to re-schedule the Service */
	private void sendScheduleBroadcast() {
		Intent scheduleReceive = new Intent(
				Constants.SCHEDULE_BROADCAST);
		// Setting the class makes the broadcast explicit, so only StartServiceReceiver receives
		// it.
		scheduleReceive.setClass(this, StartServiceReceiver.class);
		sendBroadcast(scheduleReceive);
	}
}
