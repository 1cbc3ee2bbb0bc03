/*
 * Registers each subclass as the application's current activity while it is resumed, so background
 * work such as BackgroundLoader can reach the visible screen, and offers toast warnings.
 */
package com.brireto.gotnews;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {

	protected AppGotNews appGotNews;
	
	private void clearReferences() {
		Activity currentActivity = this.appGotNews.getCurrentActivity();
		// Clearing only when the stored activity is this one keeps an older activity that pauses
		// or is destroyed late from erasing a newer one.
		if (currentActivity != null && currentActivity.equals(this)) {
			this.appGotNews.setCurrentActivity(null);
		}
	}
	
	protected void displayWarning(int resourceId) {
		this.displayWarning(resourceId, false);
	}
	
	protected void displayWarning(int resourceId, boolean finish) {
		Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
		if (finish) {
			this.finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// call superclass method
		super.onCreate(savedInstanceState);
		
		// get application instance
		this.appGotNews = (AppGotNews) this.getApplication();
	}
	
	@Override
	protected void onDestroy() {
		this.clearReferences();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		this.clearReferences();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.appGotNews.setCurrentActivity(this);
	}
}
