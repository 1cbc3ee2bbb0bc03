/*
 * Shows one category's news feed as a pull-to-refresh list inside a MainActivity. The category
 * comes from the "category" argument in onCreate. onActivityCreated then applies the static
 * currentLayout, giving the list the FeedAdapter from the activity's appGotNews and setting up the
 * refresh and click handlers. onResume either shows the activity's progress bar while a load runs
 * or calls onFeedLoaded when data for the category exists. onFeedLoaded refills the adapter only
 * on this instance's first load or after a pull, and isFeedLoaded and isPullToRefresh carry that
 * state between calls.
 */
package com.brireto.gotnews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.r;

import eu.erikw.PullToRefreshListView;
import eu.erikw.d;

public class PageFragment extends Fragment {
	
	
	private static final String FragmentTag = "PageFragment";
	
	//Keep track of the current layout
	private static LayoutType currentLayout = LayoutType.List_Image_Description;
	
	/**
	 * Empty until onCreate reads the arguments. If the bundle lacks the key it becomes null, and
	 * onFeedLoaded then never fills the list.
	 */
	String category = ""; 
	/**
	 * Per instance, so a recreated fragment (for example after rotation) fills its adapter again
	 * on its first onFeedLoaded.
	 */
	private boolean isFeedLoaded = false; 
	/**
	 * Set by the pull handler before it starts a load, so that the next onFeedLoaded refills even
	 * though isFeedLoaded is already true; onFeedLoaded clears it.
	 */
	boolean isPullToRefresh = false; 
	
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    /**
     * Only the three list layouts are handled; any other value leaves currentLayout and the list
     * unchanged. Because currentLayout is static, the choice carries over to every page created
     * later.
     */
    private void changeLayout(LayoutType layout){
    	switch(layout){    	
    	case List:
    	case List_Image:
    	case List_Image_Description:    		
    		currentLayout = layout;
    		
            //Set list adapter
    		FeedAdapter fa = ((MainActivity)getActivity()).appGotNews.getFeedAdapter(this);
    		fa.setLayoutType(currentLayout);
    		
            // Before onCreateView has returned there is no view, so only the layout and the
            // adapter type are updated and no listeners are attached.
            if (getView() != null){
                PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.listview);
                // A pull starts a load only with a connection and while the application is not
                // already loading.
                lv.setOnRefreshListener(new d() {
                    @Override
                    public void onRefresh() {  
                    	if (Utils.checkInternetConnection(PageFragment.this.getActivity())){
	                    	AppGotNews application = (AppGotNews)PageFragment.this.getActivity().getApplication();
	                    	if (application != null && !application.isDataLoading()){
	                    		isPullToRefresh = true;
	                    		application.startLoadingData();
	                    	}
                    	} else {
                    		// No load starts, so the pull ends here.
                    		lv.a();
                    	}
                    }
                });
                

                lv.setAdapter(fa);
                
                
                // The list hands back a HeaderViewListAdapter that wraps the adapter set above, so
                // the handler unwraps it to reach the FeedAdapter. It passes the position as
                // received, plus this page's category, to the activity.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    	FeedAdapter fa = null; 
                    	
                    	if (((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter() instanceof FeedAdapter)
                    		fa = (FeedAdapter)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter();
                    	
                    	if (fa != null)    	
                    		((MainActivity)getActivity()).dispatchURL(fa, position, category);
                    }
                });

                lv.requestFocus();

            }    		
    		
    		break;    		
    	}
    }    
    
    public String getCategory() {
		return category;
	}
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Only offer the options menu when the description view is present
    	if (getActivity().findViewById(R.id.description) != null)
    		setHasOptionsMenu(true);
        
        // Reapplies the static layout, so a page recreated by the system gets the layout last
        // chosen for any page.
        changeLayout(currentLayout);        
    }
    
    /**
     * The bar is looked up in the activity rather than in this fragment's view, so every page
     * shows and hides the same bar. Nothing happens while detached or when the view is absent;
     * hiding uses GONE, so the bar also frees its space.
     */
    public void displayProgressBar(boolean display){
    	View pb = null;
    	if (getActivity() != null){
    		pb =  getActivity().findViewById(R.id.pb);
    	}
    	
		//If progressbar is now invisible and should be made visible OR
		//if progressbar is now visible and should be made invisible
		if (pb != null && ((pb.getVisibility()!= View.VISIBLE && display) ||
			(pb.getVisibility() == View.VISIBLE && !display)) ){
			
			pb.setVisibility(display ? View.VISIBLE : View.GONE);			
		}
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page, container, false);    	    	
    	return view;    	
    }
    

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Retrieve the category of this fragment from the "category" parameter
         
        if (getArguments()!= null){
        	category = getArguments().getString("category");
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_page, menu);
    }

    public void onFeedLoaded(){
    	
    	//If this is a second (etc.) loading without reload (eg. reorientation)
    	//then reload data for this page
    	
    	displayProgressBar(false);
    	PullToRefreshListView lv = null; 
    	if (getView() != null)
    		lv = (PullToRefreshListView) getView().findViewById(R.id.listview);
    		
    	if (lv != null)
    		lv.a();
    		
    	// Example: on a fresh instance isFeedLoaded is false, so the adapter is filled. On a later
    	// onResume with data present, isFeedLoaded is true and isPullToRefresh is false, so only
    	// the bar is hidden. After a pull, isPullToRefresh is true and the data is reloaded.
    	if ((isFeedLoaded == false || isPullToRefresh) && category != null && !category.isEmpty()) {
        	//Get the currently active instance of the FeedAdapter for this category
        	FeedAdapter fa = ((MainActivity)getActivity()).appGotNews.getFeedAdapter(this);
        	if (fa != null && category != null){
    			fa.setData(category);
    			fa.notifyDataSetChanged();
        	}
    	}
   		// Both flags are set even when the fill was skipped for a null or empty category.
   		isFeedLoaded = true; 
   		isPullToRefresh = false; 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	FeedAdapter fa = ((MainActivity)getActivity()).appGotNews.getFeedAdapter(this);
    	
    	// The position comes from the activity, and -1 means no item is selected. No menu action
    	// runs then, settings included.
    	int pos = ((MainActivity)getActivity()).getItemPosition();
        if (fa != null && pos != -1){
        	
	    	String URL = fa.getItemURL(pos);
	    	String Picture = fa.getItemPicture(pos);	    	
	    	String Title = fa.getItemTitle(pos);
	    	String Source = fa.getItemSource(pos);
	    	String Description = fa.getItemDescription(pos);
	    	
	    	switch (item.getItemId()) {
	    	case R.id.menu_share:
				// The item's source is the story's caption, and this page's own category is passed
				// separately.
				Utils.FacebookShare(Title, Source, Description, URL, Picture, category, getActivity(), ((MainActivity)getActivity()).callback);	 
	    		break; 
	
	    	case R.id.menu_openbrowser:
	        	if (URL != null) {
	            	Intent GotoNewsItem = new Intent();
	            	GotoNewsItem.setAction(Intent.ACTION_VIEW);
	            	// NEW_DOCUMENT lets the opened page appear as its own entry in the recents
	            	// list.
	            	GotoNewsItem.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	            	GotoNewsItem.setData(Uri.parse(URL));
	            	startActivity(GotoNewsItem);	            	            	
	        	}
	    		break; 
	
	    	case R.id.menu_settings:
	    		Intent i = new Intent(getActivity(), SettingsActivity.class);
	    		startActivity(i);
	    		
	    		break;

	    	    	
	    	}
        	
        }
        return super.onOptionsItemSelected(item);    	

    }
    

    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	
    	// Exactly one branch runs: a load in progress shows the bar, existing data for this
    	// category goes through onFeedLoaded, and otherwise the bar is hidden.
    	if (((MainActivity)getActivity()).appGotNews.isDataLoading()){
    		displayProgressBar(true);
    	}
    	else if (Arrays.isDataAvailableForCategory(category)){    		
    		//onFeedLoaded will hide the progressbar
    		onFeedLoaded();
    	}
    	else{
    		displayProgressBar(false);    		
    	}
    }
    
    @Override
    public void onStart() {
        super.onStart();    	
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    }
        
    
    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    }

    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState); 
    }
        
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs only when the page becomes visible to the user, not when it is hidden, and only
        // once attached: the pager may call this before the page has an activity.
        if (isVisibleToUser && getActivity() != null) {
            AppGotNews application = (AppGotNews)getActivity().getApplication();
            r mTracker = application.getTracker();
    		mTracker.a(category);
    		mTracker.a(new l().a());
        }
    }
    
}
