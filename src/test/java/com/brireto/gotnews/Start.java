package com.brireto.gotnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import eu.erikw.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone does, under Robolectric: the manifest's launcher activity through the
 * app's own AppGotNews. It waits for the feed, prints a warning the app shows and each tab with its
 * rows, and writes a picture of the window to target/start.png. The system property qualifiers
 * (such as xlarge-land) sets the device. It is not part of the test run; the README tells how to
 * run it against the spreadsheet stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		MainActivity activity = TestApp.launch();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Warning shown: " + ShadowToast.getTextOfLatestToast());
		}
		for (String category : Arrays.Category) {
			System.out.println("== " + category);
			for (String row : TestApp.rows(activity, category)) {
				System.out.println("   " + row);
			}
		}
		PullToRefreshListView list = TestApp.showTab(activity, Arrays.Category.get(0));
		TestApp.waitFor(() -> thumbnailsShown(list));
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (OutputStream file = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		System.out.println("Picture of the window: target/start.png");
	}

	private static boolean thumbnailsShown(PullToRefreshListView list) {
		for (int child = 0; child < list.getChildCount(); child++) {
			ImageView thumbnail = (ImageView) list.getChildAt(child).findViewById(R.id.feed_item_thumbnail);
			if (thumbnail != null && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null) {
				return false;
			}
		}
		return true;
	}
}
