/*
 * Stand-in for the Facebook SDK's feed dialog: it shows the story, and its buttons report it
 * posted (with a new post_id) or cancelled. Nothing is sent.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

	private static int postCount = 0;

	private final AlertDialog dialog;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		this.dialog.show();
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.session = session;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			if (this.session == null || !this.session.isOpened()) {
				throw new FacebookException("The session is not open");
			}
			String story = this.params.getString("name") + "\n" + this.params.getString("caption") + "\n"
					+ this.params.getString("description") + "\n" + this.params.getString("link");
			return new WebDialog(new AlertDialog.Builder(this.context)
					.setTitle("Facebook")
					.setMessage(story)
					.setPositiveButton("Post", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle values = new Bundle();
							// The post_id comes from a counter shared across this process, giving
							// post_1, post_2 and so on, rather than an id returned by Facebook.
							values.putString("post_id", "post_" + (++postCount));
							FeedDialogBuilder.this.listener.onComplete(values, null);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FeedDialogBuilder.this.listener.onComplete(new Bundle(), null);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							FeedDialogBuilder.this.listener.onComplete(null, new FacebookOperationCanceledException());
						}
					})
					.create());
		}
	}
}
