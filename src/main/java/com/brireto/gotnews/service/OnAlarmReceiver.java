/*
 * Keeps the broadcast alive with goAsync while an AsyncTask parses the service sheet in the
 * background and compares its first post's date with the saved last-updated date. The main thread
 * then posts the notification, if there is one, and finishes the broadcast.
 */
package com.brireto.gotnews.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brireto.gotnews.Arrays;
import com.brireto.gotnews.Constants;
import com.brireto.gotnews.MainActivity;
import com.brireto.gotnews.R;
import com.brireto.gotnews.RSSParser;
import com.brireto.gotnews.Utils;

import java.util.Date;

/**
 * Receives the alarm set by Utils.setAlarm: reads the service spreadsheet off the main thread and
 * notifies of a post newer than the last one loaded.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final PendingResult pendingResult = this.goAsync();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Without a connection nothing is parsed, and onPostExecute only finishes the
				// broadcast.
				if (!Utils.checkInternetConnection(context)) {
					return null;
				}
				RSSParser parser = new RSSParser();
				parser.parse(context, true);
				String newPostTitle = null;
				if (Arrays.isDataAvailableService()) {
					Date lastUpdated = parser.loadLastUpdated(context);
					// Only the first post counts, and after is strict: a first post dated exactly
					// at the last update, as in SettingsTest, brings no notification. With nothing
					// saved, any available data notifies.
					if (lastUpdated == null || Arrays.PostDateTimeService[0].after(lastUpdated)) {
						newPostTitle = Arrays.PostTitleService[0];
					}
				}
				// Cleared on every path once parsed, so the next alarm starts from empty service
				// arrays.
				Arrays.clearServiceData();
				return newPostTitle;
			}
			
			@Override
			protected void onPostExecute(String newPostTitle) {
				if (newPostTitle != null) {
					notifyNewPost(context, newPostTitle);
				}
				pendingResult.finish();
			}
		}.execute();
	}
	
	private static void notifyNewPost(Context context, String title) {
		PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title)
				.setContentIntent(openApp)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes a newer post's notification replace an earlier one.
		manager.notify(Constants.notificationID, notification);
	}
}
