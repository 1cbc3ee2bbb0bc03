/*
 * Holds process-wide state: the activity in the foreground, the one background feed loader, a
 * cache folder, two fonts, one FeedAdapter per fragment and an ad countdown. onCreate fills the
 * font array and the adapter map, so getFont and getFeedAdapter depend on it having run.
 * BaseActivity writes currentActivity on resume and clears it on pause, and BackgroundLoader reads
 * it when parsing ends. The ad counter holds -1 until setDisplayInterstitialAdOnFirstItem gives it
 * a start value, and shouldDisplayAd then counts it down.
 */
package com.brireto.gotnews;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.r;

import java.io.File;

public class AppGotNews extends Application {

	/**
	 * Reload value for the ad countdown: after a true result the counter wraps to 4, so four false
	 * results come before the next true one.
	 */
	private static final int AD_COUNTER_MAX = 4;
	
	private Activity currentActivity = null;
	private BackgroundLoader backgroundLoader = null;
	private File extStorageAppBasePath;
	private File extStorageAppCachePath;
	private Typeface[] fonts = null;
	private r tracker = null;	
	private d_2 adRequestBuilder = null;
	private SimpleArrayMap<Fragment, FeedAdapter> adapterMap = null;
	private int adCounter;
	private WebFragment webFragment = null;
	
	public d_2 getAdRequestBuilder() {
		if (adRequestBuilder == null) {
			// use default settings
			this.adRequestBuilder = new d_2();
		}
		return this.adRequestBuilder;
	}
	
	@Override
	public File getCacheDir() {
		// Returns the external cache folder built in onCreate when it could be created, otherwise
		// the platform's internal cache; FileCache puts its image folder under whatever this
		// returns.
		return this.extStorageAppCachePath != null ? this.extStorageAppCachePath : super.getCacheDir();
	}
	
	public Activity getCurrentActivity() {
		return this.currentActivity;
	}
	
	public FeedAdapter getFeedAdapter(Fragment fragment) {
		// An adapter is created on the first request for a fragment and the same one is returned
		// on later calls with that fragment.
		FeedAdapter feedAdapter = this.adapterMap.get(fragment);
		if (feedAdapter == null) {
			feedAdapter = new FeedAdapter(fragment.getActivity());
			this.adapterMap.put(fragment, feedAdapter);
		}
		return feedAdapter;
	}
	
	public Typeface getFont(int index) {
		return this.fonts[index];
	}
	
	public r getTracker() {
		return this.tracker;
	}
	
	public WebFragment getWebFragment() {
		return this.webFragment;
	}
	
	public boolean isDataLoading() {
		// True only while the most recent loader sits between its onPreExecute and onPostExecute;
		// false if no load was started.
		return this.backgroundLoader != null && this.backgroundLoader.isRunning();
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// init Analytics
		h analytics = h.a(this);
		analytics.g().a(3);
		this.tracker  = analytics.a(R.xml.global_tracker);
		this.tracker.c(true);
		
		// init adapters
		this.adapterMap = new SimpleArrayMap<Fragment, FeedAdapter>(Arrays.Category.size() + 1);
		
		// create fonts
		this.fonts = new Typeface[2];
		this.fonts[0] = Typeface.createFromAsset(this.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		this.fonts[1] = Typeface.createFromAsset(this.getAssets(), "fonts/RobotoCondensed-Light.ttf");
				
		// create cache directory
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			if (sdDir != null) {
				this.extStorageAppBasePath = new File(sdDir.getAbsolutePath() +
						File.separator + "Android" + File.separator + "data" + File.separator +
						this.getPackageName());
			}
			if (this.extStorageAppBasePath != null) {
				this.extStorageAppCachePath = new File(this.extStorageAppBasePath.getAbsolutePath() +
						File.separator + "cache");
				// If the folder is missing and cannot be made, the path is dropped so getCacheDir
				// falls back to internal storage.
				if (!this.extStorageAppCachePath.exists() && !this.extStorageAppCachePath.mkdirs()) {
					this.extStorageAppCachePath = null;
				}
			}
		}
		
		// use alarm manager to schedule notifications
		Utils.setAlarm(this);
		
		// set bad websites
		Constants.initializeBadWebsites();
		
		// reset ad counter
		this.adCounter = -1;
	}
	
	public void resetAdCounter() {
		this.adCounter = -1;
	}
	
	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}
	
	public void setDisplayInterstitialAdOnFirstItem(boolean value) {
		// Only the first call after a reset takes effect: true starts the counter at 1, so the
		// next shouldDisplayAd returns true; false starts it at 2, so the second call does.
		if (this.adCounter == -1) {
			// set the adCounter
			this.adCounter = value ? 1 : 2;
		}
	}
	
	public void setWebFragment(WebFragment webFragment) {
		this.webFragment = webFragment;
	}
	
	public boolean shouldDisplayAd() {
		// From -1 (never set) the counter goes to 4 and the fifth call returns true; from 0 it
		// reloads to 4.
		this.adCounter = this.adCounter > 0 ? this.adCounter - 1 : AD_COUNTER_MAX;
		return this.adCounter == 0;
	}
	
	public void startLoadingData() {
		this.backgroundLoader = new BackgroundLoader(this);
		this.backgroundLoader.execute();
	}
}
