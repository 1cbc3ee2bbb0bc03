/*
 * Builds one PageFragment tab per entry of Arrays.Category, makes sure a Facebook session exists,
 * and starts the feed load unless data is already there or a load is running. A tapped row goes to
 * the WebFragment when the application holds one, which happens only while that fragment lives.
 * Otherwise the tap opens WebActivity with the row's fields as extras. onFeedLoaded passes the
 * news to every PageFragment the fragment manager holds.
 */
package com.brireto.gotnews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Shows one PageFragment per category in a ViewPager and, on an extra-large screen, the tapped
 * article beside them in the WebFragment.
 */
public class MainActivity extends BaseActivity {

	private static final String ActivityTag = "MainActivity";
	
	/**
	 * Position of the row last tapped, -1 before any tap.
	 */
	private int itemPosition = -1;
	
	Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.i(ActivityTag, "Facebook session " + state);
		}
	};
	
	public void dispatchURL(FeedAdapter feedAdapter, int position, String category) {
		// Stored before either branch, so the page menu acts on this row in both layouts; the
		// two-pane test reads 0 here after tapping the first row.
		this.itemPosition = position;
		WebFragment webFragment = this.appGotNews.getWebFragment();
		if (webFragment != null) {
			webFragment.loadURL(feedAdapter.getItemURL(position));
		} else {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", feedAdapter.getItemURL(position));
			intent.putExtra("title", feedAdapter.getItemTitle(position));
			intent.putExtra("picture", feedAdapter.getItemPicture(position));
			intent.putExtra("description", feedAdapter.getItemDescription(position));
			intent.putExtra("source", feedAdapter.getItemSource(position));
			intent.putExtra("category", category);
			this.startActivity(intent);
		}
	}
	
	public int getItemPosition() {
		return this.itemPosition;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// call superclass method
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_main);
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.pager);
		// The tab count and titles follow Arrays.Category, and each tab's fragment gets its
		// category as the "category" argument.
		viewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				arguments.putString("category", Arrays.Category.get(position));
				PageFragment pageFragment = new PageFragment();
				pageFragment.setArguments(arguments);
				return pageFragment;
			}
			
			@Override
			public int getCount() {
				return Arrays.Category.size();
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return Arrays.Category.get(position);
			}
		});
		
		// the share from PageFragment's menu needs an active session
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(this));
		}
		
		// Skips a second load when the activity is created again while data exists or a load is
		// running.
		if (!Arrays.isDataAvailable() && !this.appGotNews.isDataLoading()) {
			this.appGotNews.startLoadingData();
		}
	}
	
	public void onFeedLoaded() {
		for (Fragment fragment : this.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PageFragment) {
				((PageFragment) fragment).onFeedLoaded();
			}
		}
	}
}
