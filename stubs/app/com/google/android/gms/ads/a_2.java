/*
 * Stand-in for the ads service's listener: f reports a loaded interstitial through onAdLoaded.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

	public void onAdLoaded() {
	}
}
