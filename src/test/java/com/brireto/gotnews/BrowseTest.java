/*
 * Robolectric tests of browsing the tabs: what each row shows and in which fonts, thumbnails
 * through ImageLoader and the FileCache, a cut-off thumbnail download, load failures,
 * pull-to-refresh and page tracking. Sheets and thumbnail files are written under folder, and
 * tests wait with waitFor for work done off the main thread. Several tests compare requests before
 * and after a step to show that a cached thumbnail is not fetched again.
 */
package com.brireto.gotnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import eu.erikw.PullToRefreshListView;

public class BrowseTest extends TestApp {

	@Before
	public void writeSheets() throws Exception {
		// The sheet's relative thumbnail path /thumbs/news.png points at this copy.
		Files.createDirectory(folder.resolve("thumbs"));
		Files.copy(Paths.get("stubs/data/thumbs/news.png"), folder.resolve("thumbs/news.png"));
		// The three NEWS rows carry all parts, no thumbnail, and no description in turn; only the
		// first has a date.
		write("main.tsv", HEADING
				+ "NEWS\tAll three\tHerald\thttps://example.com/1\t/thumbs/news.png\tA description.\t14/12/2026 18:30:00\n"
				+ "NEWS\tNo thumbnail\tHerald\thttps://example.com/2\t\tAnother one.\t\n"
				+ "NEWS\tNo description\tHerald\thttps://example.com/3\t/thumbs/news.png\t\t\n"
				+ "BLOGS\tA blog post\tNotes\thttps://example.com/4\t\t\t\n");
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void rowsShowTheirPartsInTheAppsFonts() throws Exception {
		MainActivity activity = launch();
		PullToRefreshListView list = showTab(activity, "NEWS");
		AppGotNews app = (AppGotNews) activity.getApplication();

		// Position 1 is the first post, after the list's header row.
		View all = list.getAdapter().getView(1, null, list);
		assertEquals("A description.", text(all, R.id.feed_item_description));
		assertNotNull(all.findViewById(R.id.feed_item_thumbnail));
		// The date cell is the first post's time relative to now, in its long form ending in "
		// ago".
		assertEquals(Utils.getRelativeTime(Arrays.PostDateTime[0], new java.util.Date()),
				text(all, R.id.feed_item_date));
		assertTrue(text(all, R.id.feed_item_date).endsWith(" ago"));
		// Font 0 is used for titles and font 1 for sources.
		assertSame(app.getFont(0), ((android.widget.TextView) all.findViewById(R.id.feed_item_title)).getTypeface());
		assertSame(app.getFont(1), ((android.widget.TextView) all.findViewById(R.id.feed_item_source)).getTypeface());

		View noThumbnail = list.getAdapter().getView(2, null, list);
		// A row without a thumbnail has no thumbnail view at all, and one without a description
		// has no description view.
		assertNull(noThumbnail.findViewById(R.id.feed_item_thumbnail));
		assertEquals("Another one.", text(noThumbnail, R.id.feed_item_description));

		View noDescription = list.getAdapter().getView(3, null, list);
		assertNull(noDescription.findViewById(R.id.feed_item_description));
		assertNotNull(noDescription.findViewById(R.id.feed_item_thumbnail));
	}

	@Test
	public void thumbnailsAreFetchedIntoTheFileCacheAndThenShownFromTheCache() throws Exception {
		MainActivity activity = launch();
		PullToRefreshListView list = showTab(activity, "NEWS");
		ImageView first = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.feed_item_thumbnail);
		// The bitmap arrives from a pool thread through the main-thread handler, so the test polls
		// for it.
		waitFor(() -> bitmap(first) != null);
		assertNotNull(bitmap(first));
		String url = url("thumbs/news.png");
		assertTrue(new FileCache(activity).getFile(url).exists());
		Thread.sleep(500); // the other rows' downloads of the same address end
		// Baseline request count once every row's download has ended.
		int fetches = requests.size();

		ImageView second = new ImageView(activity);
		ImageLoader.getLoader(activity).DisplayImage(url, second);
		// Set within DisplayImage, from memory, with no wait and no new request.
		assertNotNull(bitmap(second));
		ImageView empty = new ImageView(activity);
		ImageLoader.getLoader(activity).DisplayImage("", empty);
		Thread.sleep(500);
		// An empty URL leaves the view cleared and, as the unchanged count shows, asks for
		// nothing.
		assertNull(bitmap(empty));
		assertEquals(fetches, requests.size());
	}

	@Test
	public void aThumbnailCutOffPartwayIsNotKeptInTheCache() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/thumbs/news.png"));
		server.createContext("/thumbs/cut.png", exchange -> {
			// A response length of 0 makes the body chunked; throwing after half the PNG ends it
			// early, so the client's read fails partway.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
			exchange.getResponseBody().write(png, 0, png.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("the connection drops");
		});
		write("main.tsv", HEADING + "NEWS\tCut off\tHerald\thttps://example.com/1\t/thumbs/cut.png\t\t\n");
		MainActivity activity = launch();
		PullToRefreshListView list = showTab(activity, "NEWS");
		list.getAdapter().getView(1, null, list);

		// every download asked for so far ends
		Field executor = ImageLoader.class.getDeclaredField("executor");
		executor.setAccessible(true);
		// The loader is a singleton, so this is the pool that got the row's download.
		ExecutorService downloads = (ExecutorService) executor.get(ImageLoader.getLoader(activity));
		downloads.shutdown();
		// Waits for the download to end, including the delete after its failure.
		assertTrue(downloads.awaitTermination(10, TimeUnit.SECONDS));
		// The partial file was deleted, so the next display fetches the thumbnail again.
		assertFalse(new FileCache(activity).getFile(url("thumbs/cut.png")).exists());
	}

	@Test
	public void loadErrorsShowTheirWarningsAndKeepTheTabs() throws Exception {
		String net = RuntimeEnvironment.getApplication().getString(R.string.warning_net);
		String parse = RuntimeEnvironment.getApplication().getString(R.string.warning_parse);

		// A sheet address that is not served gives the net warning and empty tabs.
		System.setProperty("gotnews.spreadsheet.url", url("missing"));
		MainActivity activity = launch();
		assertEquals(net, ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), rows(activity, "NEWS"));

		// A page without a table gives the parse warning.
		write("page.html", "<html><body><p>No table here</p></body></html>");
		System.setProperty("gotnews.spreadsheet.url", url("page.html"));
		activity.appGotNews.startLoadingData();
		waitFor(() -> !activity.appGotNews.isDataLoading());
		assertEquals(parse, ShadowToast.getTextOfLatestToast());

		// With the server gone the load fails as a network error, yet the pager keeps its four
		// tabs.
		server.stop(0);
		activity.appGotNews.startLoadingData();
		waitFor(() -> !activity.appGotNews.isDataLoading());
		assertEquals(net, ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
	}

	private static void pull(PullToRefreshListView list) {
		long now = SystemClock.uptimeMillis();
		// Down near the top, a drag 190 pixels down, then a lift 100 pixels lower: a downward pull
		// on the list, which starts a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void pullToRefreshLoadsTheSheetAsItNowStands() throws Exception {
		MainActivity activity = launch();
		// as many posts as before: the loader publishes the new posts before the rows are told, and a
		// layout in between (a thumbnail arriving) reads the old rows' indices in the new posts
		String blog = "BLOGS\tA blog post\tNotes\thttps://example.com/4\t\t\t\n";
		write("main.tsv", HEADING + "NEWS\tFresh news\tHerald\thttps://example.com/5\t\t\t\n" + blog + blog + blog);
		PullToRefreshListView list = showTab(activity, "NEWS");

		pull(list);
		assertTrue(activity.appGotNews.isDataLoading());
		waitFor(() -> !activity.appGotNews.isDataLoading());
		// Only the fresh NEWS row remains; the old NEWS rows are gone.
		assertEquals(List.of("Fresh news | Herald | "), rows(activity, "NEWS"));

		// the refresh has ended, so the next pull loads again
		pull(list);
		assertTrue(activity.appGotNews.isDataLoading());
		waitFor(() -> !activity.appGotNews.isDataLoading());
	}

	@Test
	public void aPageThatBecomesVisibleIsTracked() throws Exception {
		MainActivity activity = launch();
		showTab(activity, "BLOGS");
		// Only the page that was shown logs a screenview under the Analytics tag.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("screenview BLOGS")));
		assertFalse(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("screenview VIDEO")));
	}
}
