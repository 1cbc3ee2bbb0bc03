/*
 * Shows one article in a WebView with a loading panel, ads and a Facebook share action. onCreate
 * reads the article fields from the intent extras, loads the url, shows the rel_info panel that
 * MyWebChromeClient hides as the page fills in, and sets up ads and the Facebook session. The
 * share menu item sets pendingAction and calls Utils.FacebookShare with the shared callback, whose
 * session changes come back to onSessionStateChange. Lifecycle and result events are forwarded to
 * uiHelper, so onCreate must create it first.
 */
package com.brireto.gotnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.f;

public class WebActivity extends Activity {
    
    private static final String ActivityTag = "WebActivity";
    private WebView mainWebview = null;
    /**
     * Read from the intent extras in onCreate; url also serves open-in-browser, and all six feed
     * the Facebook share.
     */
    private String url;
    private String title;
    private String picture;
    private String description;
    private String source;
    private String category;
    /**
     * Created in onCreate and called from every lifecycle method below without a null check.
     */
    private UiLifecycleHelper uiHelper;
    private AdView adView;
    private AppGotNews appGotNews; 
    private b_2 interstitialAdRequest;

    f mInterstitialAd;

    /**
     * Set by the share menu item and reset to NONE after a refused login, so the warning shows
     * only while a share waits.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * One callback is handed to uiHelper, restoreSession, openForRead and FacebookShare, so every
     * session change ends in onSessionStateChange.
     */
    private StatusCallback callback = new StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
        	onSessionStateChange(session, state, exception);
        }
    };
    
    
    final void onSessionStateChange(Session session, SessionState state, Exception exception)
    {
    	// Cancelling login or refusing permission while a share waits shows one warning and clears
    	// the pending action; other state changes do nothing.
    	if (pendingAction != PendingAction.NONE && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) 
    	{
    		new AlertDialog.Builder(this)
    			.setTitle("Warning")
    			.setMessage("Facebook permission not granted")
    			.setPositiveButton("OK", null)
    			.show();
    			pendingAction = PendingAction.NONE;
    	}
    	else if(state == SessionState.OPENED_TOKEN_UPDATED)
    	{
    		
    	}
    }
    

    public void displayProgressBar(boolean visible)
    {
        View rel_info = findViewById(R.id.rel_info);
        // Visibility changes only when it differs from the request; hiding uses GONE so the panel
        // frees its layout space.
        if ((rel_info.getVisibility() != View.VISIBLE && visible) || (rel_info.getVisibility() == View.VISIBLE && !visible)) 
        { 
        	rel_info.setVisibility(visible ? View.VISIBLE : View.GONE); 
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login and share dialog results must reach uiHelper for the session and dialog
        // callbacks to fire; the outcomes are only logged.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e(ActivityTag, String.format("Facebook share error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i(ActivityTag, "Facebook sharing success!");
            }
        });
        
    }    
    
    @Override
    public void onBackPressed() 
    {
    	// Back first steps through the WebView's own history and closes the activity only when
    	// there is none.
    	if(mainWebview.canGoBack())
    		mainWebview.goBack();
    	else
    		finish();
    }
    
    /**
     * Initialize all View objects and other needed 
     * items of the WebActivity.*/
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        mainWebview = (WebView) findViewById(R.id.webview);
        
        appGotNews = (AppGotNews)getApplication();
        
        WebSettings webSettings = mainWebview.getSettings();          
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A cached copy is used whenever present, even if expired, and the network only when there
        // is none.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Both clients are attached before loadUrl below, so the first page's progress already
        // reaches MyWebChromeClient, which hides the panel shown by displayProgressBar(true).
        mainWebview.setWebViewClient(new MyWebViewClient(this));
        mainWebview.setWebChromeClient(new MyWebChromeClient(this));
        
        mInterstitialAd = new f(this);
        mInterstitialAd.a(getResources().getString(R.string.ad_unit_id_Interstitial));
       
        interstitialAdRequest = appGotNews.getAdRequestBuilder().a();
        
        mInterstitialAd.a(new a_2() 
        {
                @Override
                public void onAdLoaded() 
                {
                	mInterstitialAd.a();
                }
        });
        
        appGotNews.setDisplayInterstitialAdOnFirstItem(true);
        
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and url and category stay null, so JavaScript stays off
        // and open-in-browser does nothing.
        if(extras != null)
        {
        	url = extras.getString("url");
        	title = extras.getString("title");
        	picture = extras.getString("picture");
        	description = extras.getString("description");
        	source = extras.getString("source");
        	category = extras.getString("category");
        	mainWebview.loadUrl(url);
        	displayProgressBar(true);
        	
            // The interstitial request built above is used only when extras were present and
            // shouldDisplayAd returns true.
            if(appGotNews.shouldDisplayAd())
                mInterstitialAd.a(interstitialAdRequest);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	mainWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        
        // If category is video or books, load JavaScript
        if (category != null && (category.equalsIgnoreCase("video") || category.equalsIgnoreCase("books")))
        {
        	// The match ignores case, so "VIDEO" or "Books" also turn JavaScript on; every other
        	// category keeps it off.
        	webSettings.setJavaScriptEnabled(true);
        }
          
        // Create an ad.
    	adView = (AdView) this.findViewById(R.id.adView);
        
        // Initiate a generic request to load it with an ad
        b_2 adRequest = appGotNews.getAdRequestBuilder().a();
        adView.a(adRequest);
        
        uiHelper = new UiLifecycleHelper(WebActivity.this, callback);
        uiHelper.onCreate(savedInstanceState); 
   
        // Only when no session is active: one saved in savedInstanceState is restored, else a new
        // one is made, and it becomes the active session. One with a cached token
        // (CREATED_TOKEN_LOADED) is then opened for read, reporting through callback.
        Session session = Session.getActiveSession();
        if (session == null) 
        {
        	if (savedInstanceState != null) 
        	{
        		session = Session.restoreSession(this, null, callback, savedInstanceState);
        	}
        	if (session == null) 
        	{
                session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
            {
                session.openForRead(new Session.OpenRequest(this).setCallback(callback));
            }
        }
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }

    
    @Override
    protected void onDestroy() 
    {
        if (adView != null) 
        {
        	adView.a();
        }
        // uiHelper is released before super.onDestroy.
        uiHelper.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Every branch, handled or not, ends by returning the superclass's result.
    	int itemID = item.getItemId();
    	switch(itemID)
    	{
    		case R.id.settings:
    			startActivity(new Intent(this, SettingsActivity.class));
    			break;
    		case R.id.open_in_browser:
    			// A null url, as when the activity started without extras, skips the browser
    			// intent.
    			if(url != null)
    			{
    				Intent openInBroser = new Intent();
                    openInBroser.setAction(Intent.ACTION_VIEW);
                    //Clear the browser activity from this task when the task is reset
                    openInBroser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    //Data has to be valid Uri
                    openInBroser.setData(Uri.parse(url));
                    startActivity(openInBroser);
    			}
                break;
    		case R.id.share_facebook:
    			// The result is ignored. When no session is open yet, the first tap only starts
    			// login and a later tap shows the dialog; a refusal meanwhile shows the warning.
    			pendingAction = PendingAction.POST_STATUS_UPDATE;
    			Utils.FacebookShare(title, source, description, url, picture, category, WebActivity.this, callback);
    			break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected void onPause() 
    {
        if (adView != null) 
        {
        	adView.b();
        }
            
    	// uiHelper is paused before super.onPause, while onResume resumes it after super.onResume,
    	// the reverse order.
    	uiHelper.onPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        if (adView != null) 
        {
        	adView.c();
        }
        uiHelper.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // uiHelper writes the session state into outState, which onCreate passes to
        // Session.restoreSession when the activity is recreated.
        uiHelper.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart() 
    {
        // Only the superclass runs at start and stop; ad and session work happens in onResume and
        // onPause.
        super.onStart();
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();
    }
}
