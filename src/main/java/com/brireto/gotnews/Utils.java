/*
 * Static helpers used by the app: stream copying, a network check, relative time text, a
 * blocked-domain lookup, sharing an article through a Facebook feed dialog, and scheduling the
 * repeating notification alarm. Facebook sharing runs from FacebookShare into publishFeedDialog,
 * which either only starts opening a session and returns false, or opens the feed dialog and
 * returns true; the outcome is shown as toasts. setAlarm rereads the notification preferences on
 * each call and reuses request code 0 and the same intent, so its lookup, cancel and schedule all
 * refer to one PendingIntent.
 */
package com.brireto.gotnews;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.FeedDialogBuilder;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.brireto.gotnews.service.OnAlarmReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public final class Utils {

	private static boolean sharingPostponed = false;
	
	/**
	 * Copies input stream into the output stream
	 * @param src
	 * @param dst
	 */
	public static void CopyStream(InputStream src, OutputStream dst) throws IOException
	{
		// Copies in 2048-byte chunks until read returns -1, writing only bytesRead bytes so a
		// short last chunk is not padded. Neither stream is closed here, so the caller owns both;
		// a read or write error goes to the caller, whose copy is then incomplete.
		final int BUFFER_LENGTH = 2048;
		int bytesRead = 0;
		byte[] buffer = new byte[BUFFER_LENGTH];
		while((bytesRead = src.read(buffer, 0, BUFFER_LENGTH)) != -1)
			dst.write(buffer, 0, bytesRead);
	}
	
	/**
	 * Its boolean is publishFeedDialog's result, so false means a session open was only started
	 * and no dialog appeared.
	 */
	public static boolean FacebookShare(final String title, String source, String description, String url, final String picture, final String category, final Activity parent, StatusCallback facebookCallback)
	{
		return publishFeedDialog(title, source, description, url, picture, category, parent, facebookCallback);
	}
	
	/**
	 * Returns true if there is internet connection
	 * @param context
	 * @return 
	 */
	public static boolean checkInternetConnection(Context context)
	{
		// Any exception, including a null context or a missing network-state permission, is logged
		// under GoTNews and ends in false.
		try
		{
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conn != null)
			{
				NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo active = conn.getActiveNetworkInfo();
	
				// Wifi, mobile and the active network each count on their own; one in state
				// CONNECTED is enough, while CONNECTING or null info counts as offline.
				if ((wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTED)) 
								|| (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED))
								|| (active != null && (active.getState() == NetworkInfo.State.CONNECTED)))
					return true;
			}	
		}
		catch(Exception ex){ Log.w("GoTNews", ex);}
		return false;
	}
	
	public static String getRelativeTime(Date start, Date end)
	{
		return getRelativeTime(start, end, true);
	}
	
	public static String getRelativeTime(Date start, Date end, boolean long_format)
	{
		// A missing date gives an empty string rather than an exception.
		if(start == null || end == null)
		{
			return "";
		}
		
		long diff = end.getTime() - start.getTime();
		
		// Each unit is truncated by integer division and the first nonzero unit from days down
		// wins. Example: diff 5,400,000 ms gives 0 days, 1 hour and 90 minutes, so the result is
		// "1 hour(s) ago" or "1h ago".
		long diffSeconds = diff / 1000;
		long diffMinutes = diff / (60 * 1000);
		long diffHours = diff / (60 * 60 * 1000);
		long diffDays = diff / (24 * 60 * 60 * 1000);
	
		if (diffDays != 0)
		{
			return String.format( long_format ? "%d day(s) ago" : "%dd ago", diffDays);
		}
		else if(diffHours != 0)
		{
			return String.format( long_format ? "%d hour(s) ago" : "%dh ago", diffHours);		
		}
		else if(diffMinutes != 0)
		{
			return String.format( long_format ? "%d minute(s) ago" : "%dmin ago", diffMinutes);		
		}
		else
		{
			// Under one minute falls back to seconds, so equal dates give "0 seconds ago".
			return String.format( long_format ? "%d seconds ago" : "%dsec ago", diffSeconds);		
		}
	}
	
	public static boolean isBadWebsite(String domain)
	{
		// The domain is looked up exactly as passed, with no trimming or case change here.
		return Constants.badWebsites.contains(domain);
	}
	
	private static boolean publishFeedDialog(final String title, String source, String description, String url, final String picture, final String category, final Activity activity, StatusCallback facebookCallback) 
	{
	    Bundle params = new Bundle();
	    params.putString("name", title);
	    params.putString("caption", source);
	    params.putString("description", description);
	    params.putString("link", url);
	    params.putString("picture", picture);

	    Session session = Session.getActiveSession();
        // A session neither opened nor closed, such as a newly made one, is only opened for read
        // and false is returned, so the dialog waits for a later call. Otherwise openActiveSession
        // runs with the login UI allowed and the dialog is built at once.
        if (!session.isOpened() && !session.isClosed())
        {
        	session.openForRead(new Session.OpenRequest(activity).setCallback(facebookCallback));
        }
        else
        {
        	Session.openActiveSession(activity, true, facebookCallback);	
        	try 
    		{
    			FeedDialogBuilder builder = new FeedDialogBuilder(activity,
    		        Session.getActiveSession(),
    		        params);
    			builder.setOnCompleteListener(new OnCompleteListener() {

    			    @Override
        		    public void onComplete(Bundle values,
    		            FacebookException error) {
            		    // Toasts use the application context; if it is null an error is logged and
            		    // nothing is shown.
            		    final Context context = activity.getApplicationContext();
            		    
            		    if(context == null)
            		    {
            		    	Log.e("Utils", "Context is null in Facebook onComplete listener");
            		    	return;
            		    }
            		    
    		            if (error == null) 
    		            {
    		                // When the story is posted, report the shared category
    		                String postId = values.getString("post_id");
    		                // A success without a post_id is treated as a cancel and gets the same
    		                // toast as the close button.
    		                if (postId != null) 
    		                {
    		                    StringBuilder categoryResult = new StringBuilder();
    		                    // Turns the upper-case category into a title word and drops the
    		                    // trailing s for BLOGS and BOOKS. Example: "BOOKS" becomes
    		                    // "Books", then "Book", giving "Book successfully shared to
    		                    // Facebook".
    		                    categoryResult.append(category.charAt(0)).append(category.substring(1).toLowerCase());
    		                    if(category.equals("BLOGS") || category.equals("BOOKS"))
    		                    	categoryResult.deleteCharAt(categoryResult.length() - 1);
    		                    categoryResult.append(" successfully shared to Facebook");
    		                    Toast.makeText(context, categoryResult.toString(), Toast.LENGTH_SHORT).show();
    		                } 
    		                else 
    		                {
    		                    // User clicked the Cancel button
    		                    Toast.makeText(context, "Share to Facebook cancelled",  Toast.LENGTH_SHORT).show();
    		                }
    		            } 
    		            else 
    		            {
    		                if (error instanceof FacebookOperationCanceledException) 
    		                {
    		                    // User clicked the "x" button
    		                    Toast.makeText(context, "Share to Facebook cancelled", Toast.LENGTH_SHORT).show();
    		                }
    		                else 
    		                {
    		                    // Generic, ex: network error
    		                    Toast.makeText(context, "Error sharing to Facebook", Toast.LENGTH_SHORT).show();
    		                    Log.e("Utils", "Error sharing to Facebook", error);
    		                }
    		            }
    		        }

    		    }); 	
    			 
    		    // A FacebookException from building or showing the dialog is caught below and
    		    // becomes an error toast and a log entry.
    		    WebDialog feedDialog = builder.build();
    		    feedDialog.show();

    		}		
    		catch (FacebookException e) 
    		{
    			Toast.makeText(activity, "Error sharing to Facebook", Toast.LENGTH_SHORT).show();
    			Log.e("Utils", "Error sharing to Facebook. Exception: ", e);
    		}
    		// True is returned once this branch is taken, even when the catch ran.
    		return true;
    	}
	    return false;
	}
	
	public static void setAlarm(Context context) {
		setAlarm(context, false);
	}

	/**
	 * Without force, an existing alarm is kept and only cancelled if notifications are now off;
	 * with force, it is cancelled and rescheduled from the current preferences.
	 */
	public static void setAlarm(Context context, boolean force) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so null here means none
		// exists yet for this intent and request code 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_NO_CREATE);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean enableNotifications = prefs.getBoolean("enable_notifications", true);
		// Frequency is stored as minutes in a string, default "360"; a non-numeric value makes
		// parseInt throw.
		int notificationFrequency = Integer.parseInt(prefs.getString("notification_frequency", "360"));
		
		if (force || pendingIntent == null) {

			if(pendingIntent != null){
				alarmMgr.cancel(pendingIntent);
			}

			if(enableNotifications)
			{
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent,0);
				// The first broadcast comes one minute from now on the elapsed-realtime clock,
				// which does not wake the device, then repeats every notificationFrequency
				// minutes. Example: 360 gives 360 * 1000 * 60 = 21,600,000 ms, six hours.
				alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() +  60 * 1000, notificationFrequency * 1000 * 60 , pendingIntent);
			}
		}
		else
		{
			if(!enableNotifications  && pendingIntent != null)
			{
				alarmMgr.cancel(pendingIntent);
			}
		}
	}
}
