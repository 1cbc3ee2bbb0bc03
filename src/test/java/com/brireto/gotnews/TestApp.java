package com.brireto.gotnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.erikw.PullToRefreshListView;
import spreadsheet.SheetServer;

/**
 * The spreadsheet stand-in on a temporary folder, and the app started and read as a person would.
 * The tests extend it to have the stand-in served while they run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {

	static final String HEADING = "Category\tTitle\tSource\tURL\tThumbnail\tDescription\tDate\n";

	static Path folder;
	static HttpServer server;
	/** The paths the server was asked for. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Publishes the temporary folder's main.tsv and service.tsv at the addresses the app reads,
	 * and clears what an earlier test's app left in static fields: the feed and the image loader.
	 */
	@Before
	public void serve() throws Exception {
		folder = Files.createTempDirectory("sheets");
		HttpHandler sheets = SheetServer.handler(folder);
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			sheets.handle(exchange);
		});
		server.start();
		requests.clear();
		System.setProperty("gotnews.spreadsheet.url", url("main"));
		System.setProperty("gotnews.service.spreadsheet.url", url("service"));
		Arrays.PostTitle = null;
		Arrays.CategoryPostAssoc = null;
		Field loader = ImageLoader.class.getDeclaredField("loader");
		loader.setAccessible(true);
		loader.set(null, null);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + "/" + path;
	}

	static void write(String name, String content) throws IOException {
		Files.write(folder.resolve(name), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the manifest's launcher activity and waits for the feed. */
	static MainActivity launch() throws Exception {
		AppGotNews app = (AppGotNews) RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		waitFor(() -> !app.isDataLoading());
		return (MainActivity) activity;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Swipes to the category's tab and gives its list. */
	static PullToRefreshListView showTab(MainActivity activity, String category) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(Arrays.Category.indexOf(category));
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PageFragment && category.equals(((PageFragment) fragment).getCategory())) {
				return (PullToRefreshListView) fragment.getView().findViewById(R.id.listview);
			}
		}
		throw new AssertionError("no tab " + category);
	}

	/** The rows of the category's tab, each as "title | source | date". */
	static List<String> rows(MainActivity activity, String category) {
		PullToRefreshListView list = showTab(activity, category);
		List<String> rows = new ArrayList<String>();
		for (int position = list.getHeaderViewsCount(); position < list.getAdapter().getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			rows.add(text(row, R.id.feed_item_title) + " | " + text(row, R.id.feed_item_source) + " | "
					+ text(row, R.id.feed_item_date));
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
