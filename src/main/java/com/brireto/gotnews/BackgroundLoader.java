/*
 * Runs RSSParser off the UI thread as an AsyncTask and, when it ends, reports the parser's outcome
 * to the activity the application lists as current. The running flag is set in onPreExecute and
 * cleared in onPostExecute, both on the UI thread, and AppGotNews.isDataLoading reads it.
 */
package com.brireto.gotnews;

import android.os.AsyncTask;

public class BackgroundLoader extends AsyncTask<Void, Void, Void> {
	
	private RSSParser parser;
	
	private RSSParser.ParserResult result;
	
	private boolean running;
	
	private AppGotNews appContext = null;
	
	public BackgroundLoader(AppGotNews appContext) {
		
		// call superclass constructor
		super();
		
		// store application context
		this.appContext = appContext;
		
		// initialize members
		this.running = false;
		this.parser = new RSSParser();
		// Reads OK until onPostExecute copies the parser's real result.
		this.result = RSSParser.ParserResult.OK;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		this.parser.parse(this.appContext);
		return null;
	}
	
	public RSSParser.ParserResult getResult() {
		return this.result;
	}
	
	public boolean isRunning() {
		return this.running;
	}
	
	@Override
	protected void onPostExecute(Void result) {		
		
		// get current activity
		this.running = false;
		// The cast assumes the stored activity is a BaseActivity, which is the class that
		// registers itself in onResume.
		BaseActivity activeActivity = (BaseActivity)
				(this.appContext != null ? this.appContext.getCurrentActivity() : null);
		
		// parsing finished, populate result
		this.result = this.parser.getResult();
		
		// release application reference
		this.appContext = null;
		
		// With no activity in the foreground nothing is shown, and the outcome stays only in
		// result.
		if (activeActivity != null) {
			switch(this.result) {
			case NET_ERROR:
				activeActivity.displayWarning(R.string.warning_net);
				break;
			case OK:
				if (activeActivity instanceof MainActivity) {
					((MainActivity) activeActivity).onFeedLoaded();
				}
				break;
			case PARSE_ERROR:
				activeActivity.displayWarning(R.string.warning_parse);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		this.running = true;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		
	}
}
