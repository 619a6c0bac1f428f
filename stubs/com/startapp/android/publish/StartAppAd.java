package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the StartApp ad SDK's ads: it loads and shows no ad.
 */
public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void showSlider(Activity activity) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public boolean showAd() {
		return false;
	}

	public void loadAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
