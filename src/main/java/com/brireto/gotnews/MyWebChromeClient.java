package com.brireto.gotnews;

import android.os.Handler;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Drives the R.id.pb progress bar and hides the loading panel once the page has content.
 */
class MyWebChromeClient extends WebChromeClient
{
	final WebActivity activity;
	MyWebChromeClient(WebActivity activity)
	{
		super();
		this.activity = activity;
		
	}
	
	@Override
	 public boolean onConsoleMessage(ConsoleMessage cm) 
	 {
		super.onConsoleMessage(cm);
		// Returning true marks console messages as handled.
		return true;
	 }

	@Override
	public void onProgressChanged (final WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		final ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pb);
		if(bar != null)
		{
			bar.setProgress(newProgress);
			// Above 90% with content already drawn, the panel is hidden without waiting for 100.
			if(newProgress > 90 && view.getContentHeight() > 0)
			{
				activity.displayProgressBar(false);
			}
			if(newProgress == 100)
			{
				if(view.getContentHeight() > 0)
					activity.displayProgressBar(false);
				else
				{
					// Poll until the page has content, then hide the bar
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
					{
						public void run()
						{
							if(!Thread.interrupted() && !activity.isFinishing())
							{
								// Re-checks every 100 ms while the height is 0 and the activity is
								// open. It then hides only the bar, not the rel_info panel.
								if(view.getContentHeight() == 0)
								{
									handler.postDelayed(this, 100);
								}
								else
								{
									bar.setVisibility(View.GONE);
								}
							}
						}
					 }, 100);
				}
			}
		}
	}

}
