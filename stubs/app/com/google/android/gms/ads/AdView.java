/*
 * Stand-in for the ads service's banner view: a plain view that logs what the screen asks of it.
 * No ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads an ad for the request. */
	public void a(b_2 request) {
		Log.i("Ads", "banner loaded");
	}

	/** Destroys the banner. */
	public void a() {
		Log.i("Ads", "banner destroyed");
	}

	/** Pauses the banner. */
	public void b() {
		Log.i("Ads", "banner paused");
	}

	/** Resumes the banner. */
	public void c() {
		Log.i("Ads", "banner resumed");
	}
}
