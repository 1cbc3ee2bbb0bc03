/*
 * Registers itself with the application on creation and unregisters on destroy, so MainActivity
 * sends taps here only while it lives; its view is a bare WebView. loadURL needs onCreateView to
 * have run, because webView is null before that.
 */
package com.brireto.gotnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The article pane of the two-pane layout: a web view that shows the URL MainActivity hands it.
 */
public class WebFragment extends Fragment {

	private WebView webView = null;
	
	public void loadURL(String url) {
		this.webView.loadUrl(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AppGotNews) this.getActivity().getApplication()).setWebFragment(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.webView = new WebView(this.getActivity());
		return this.webView;
	}
	
	@Override
	public void onDestroy() {
		((AppGotNews) this.getActivity().getApplication()).setWebFragment(null);
		super.onDestroy();
	}
}
