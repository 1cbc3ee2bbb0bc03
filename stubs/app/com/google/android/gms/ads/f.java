/*
 * Stand-in for the ads service's interstitial ad: loading reports onAdLoaded at once and showing
 * is logged. No ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class f {

	private String unitId;
	private a_2 listener;

	public f(Context context) {
	}

	/** Sets the ad unit id. */
	public void a(String unitId) {
		this.unitId = unitId;
	}

	/** Sets the listener. */
	public void a(a_2 listener) {
		this.listener = listener;
	}

	/** Loads an interstitial for the request. */
	public void a(b_2 request) {
		Log.i("Ads", "interstitial loaded for " + this.unitId);
		if (this.listener != null) {
			this.listener.onAdLoaded();
		}
	}

	/** Shows the loaded interstitial. */
	public void a() {
		Log.i("Ads", "interstitial shown");
	}
}
