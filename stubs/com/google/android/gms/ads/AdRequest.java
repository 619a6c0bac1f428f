package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served on Maven Central. Ad services are
 * not rebuilt: a request carries nothing and loads no ad.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
