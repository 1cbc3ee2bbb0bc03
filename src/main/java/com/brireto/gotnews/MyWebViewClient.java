/*
 * Handles page events for the WebView in WebActivity. A link the user follows is loaded with
 * loadUrl into the same view, page-finish does nothing, and resource loads and errors get only the
 * default WebViewClient handling.
 */
package com.brireto.gotnews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient
{
	final WebActivity activity;
	MyWebViewClient(WebActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) 
	{
		super.onLoadResource(view, url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
	}
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
    public boolean shouldOverrideUrlLoading (WebView view, String url)
	{
		view.loadUrl(url);
		return false;
	}

}
