/* Stand-in for Google Mobile Ads, which no registry serves here: with no ad service, every
 * request fails to load and nothing is shown. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	/** The service's error code for a request that found no ad. */
	private static final int NO_FILL = 3;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
