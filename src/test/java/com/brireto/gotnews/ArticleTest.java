/*
 * Robolectric tests of what follows a tap on a row: the WebActivity intent and web view,
 * JavaScript per category, ad logging, the article menu, Facebook sharing through the feed dialog,
 * and the two-pane layout. Each test gets a two-row sheet and a cleared Facebook session. Most
 * then start MainActivity through launch, tap a tab's first row, and inspect the started intent,
 * the shadows or the logs. The helpers pick and press drive menus and dialogs, then idle the main
 * looper so posted work runs before the asserts.
 */
package com.brireto.gotnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.facebook.Session;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import eu.erikw.PullToRefreshListView;

public class ArticleTest extends TestApp {

	@Before
	public void writeSheets() throws Exception {
		// Columns run category, title, source, URL, thumbnail, description, date. The NEWS row
		// lacks a thumbnail, and the VIDEO row's relative thumbnail comes back in the intent as
		// url("thumbs/v.png").
		write("main.tsv", HEADING
				+ "NEWS\tThe king is crowned\tHerald\thttps://example.com/news\t\tLong live.\t\n"
				+ "VIDEO\tOfficial trailer\tGoT Channel\thttps://example.com/video\t/thumbs/v.png\tTwo minutes.\t\n");
		// MainActivity creates a session only when none is active, so clearing it gives each test
		// a fresh, closed one.
		Session.setActiveSession(null);
	}

	/** Taps the first row of the tab and gives the activity that the tap started, if any. */
	private static Intent tap(MainActivity activity, String category) {
		PullToRefreshListView list = showTab(activity, category);
		// Header rows come first in list positions, so the header count is the first post's
		// position.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static List<String> adLog() {
		// Keeps only the messages, in logging order, so the asserts can compare exact sequences.
		return ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** Picks the item of the activity's own options menu, as a tap on it does. */
	private static void pick(Activity activity, int id) {
		Menu menu = new RoboMenu(activity);
		// Filling the menu through the activity's own callback lets onMenuItemSelected find the
		// item ids it knows.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the feed dialog's button and gives the toast that tells the result. */
	private static String press(int button) {
		// The toast, not the dialog, tells whether the post went through or was cancelled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Shares twice: the first opens the session, the second shows the feed dialog, where Post is pressed. */
	private static String shareTwiceAndPost(Activity activity, int shareItem) {
		pick(activity, shareItem);
		assertTrue(Session.getActiveSession().isOpened());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(activity, shareItem);
		return press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aTappedRowOpensInTheWebViewAndBackGoesThroughItsHistory() throws Exception {
		Intent intent = tap(launch(), "VIDEO");
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Official trailer|GoT Channel|Two minutes.|" + url("thumbs/v.png") + "|VIDEO",
				String.join("|", intent.getStringExtra("title"), intent.getStringExtra("source"),
						intent.getStringExtra("description"), intent.getStringExtra("picture"),
						intent.getStringExtra("category")));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals("https://example.com/video", shadowOf(view).getLastLoadedUrl());
		View panel = web.findViewById(R.id.rel_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// A WebView with nonzero content height, so the progress callback at 95 sees loaded
		// content and hides the info panel.
		WebView withContent = new WebView(web) {
			@Override
			public int getContentHeight() {
				return 100;
			}
		};
		shadowOf(view).getWebChromeClient().onProgressChanged(withContent, 95);
		assertEquals(View.GONE, panel.getVisibility());

		// With history, back steps the web view back and keeps the activity; without history, back
		// finishes it.
		shadowOf(view).setCanGoBack(true);
		web.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(view).setCanGoBack(false);
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void javaScriptIsOnForVideoAndBooksOnly() {
		StringBuilder enabled = new StringBuilder();
		for (String category : Arrays.Category) {
			Intent intent = new Intent().putExtra("url", "https://example.com/").putExtra("category", category);
			WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
			enabled.append(category).append('=').append(((WebView) web.findViewById(R.id.webview)).getSettings()
					.getJavaScriptEnabled()).append(' ');
		}
		// Arrays.Category runs NEWS, BLOGS, VIDEO, BOOKS, and only the last two enable JavaScript.
		assertEquals("NEWS=false BLOGS=false VIDEO=true BOOKS=true ", enabled.toString());
	}

	@Test
	public void bannerFollowsTheScreenAndInterstitialsShowOnTheFirstAndEveryFifthArticle() throws Exception {
		MainActivity main = launch();
		ActivityController<WebActivity> first = Robolectric.buildActivity(WebActivity.class, tap(main, "NEWS")).setup();
		// Pausing and destroying the first article drives the banner through its whole logged
		// lifecycle after the interstitial.
		first.pause().destroy();
		assertEquals(List.of("interstitial loaded for " + main.getString(R.string.ad_unit_id_Interstitial),
				"interstitial shown", "banner loaded", "banner resumed", "banner paused", "banner destroyed"), adLog());

		String shown = "";
		for (int article = 2; article <= 6; article++) {
			ShadowLog.clear();
			Robolectric.buildActivity(WebActivity.class, tap(main, "NEWS")).setup();
			shown += adLog().contains("interstitial shown") ? 'Y' : 'n';
		}
		// Articles two to six show the interstitial only on the sixth, so together with the first
		// it appears on articles 1 and 6, five apart.
		assertEquals("nnnnY", shown);
	}

	@Test
	public void articleMenuOpensTheBrowserAndSettingsAndSharesToFacebook() throws Exception {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, tap(launch(), "NEWS")).setup().get();
		pick(web, R.id.open_in_browser);
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news", browser.getDataString());
		pick(web, R.id.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

		assertEquals("News successfully shared to Facebook", shareTwiceAndPost(web, R.id.share_facebook));
	}

	@Test
	public void shareResultsToastWhatHappened() {
		Activity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		// An already open session makes FacebookShare show the feed dialog at once, instead of
		// first opening the session as shareTwiceAndPost sees.
		Session.getActiveSession().openForRead(new Session.OpenRequest(activity));
		String toasts = "";
		for (String category : Arrays.Category) {
			Utils.FacebookShare("t", "s", "d", "u", "p", category, activity, null);
			toasts += press(DialogInterface.BUTTON_POSITIVE) + "|";
		}
		Utils.FacebookShare("t", "s", "d", "u", "p", "NEWS", activity, null);
		toasts += press(DialogInterface.BUTTON_NEGATIVE) + "|";
		Utils.FacebookShare("t", "s", "d", "u", "p", "NEWS", activity, null);
		// Cancelling the dialog reports the same as its negative button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		toasts += ShadowToast.getTextOfLatestToast();
		// One toast per category, each naming the category in the singular.
		assertEquals("News successfully shared to Facebook|Blog successfully shared to Facebook|"
				+ "Video successfully shared to Facebook|Book successfully shared to Facebook|"
				+ "Share to Facebook cancelled|Share to Facebook cancelled", toasts);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void twoPaneShowsTheArticleBesideTheTabsAndThePageMenuActsOnTheLastTap() throws Exception {
		MainActivity main = launch();
		showTab(main, "NEWS");
		pick(main, R.id.menu_openbrowser);
		// With no tap yet (position -1), the page menu's open-in-browser starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// In two panes the tap starts no activity; the pane loads the URL, and the tapped position
		// is kept for the menu below.
		assertNull(tap(main, "NEWS"));
		WebView pane = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.description).getView();
		assertEquals("https://example.com/news", shadowOf(pane).getLastLoadedUrl());
		assertEquals(0, main.getItemPosition());

		pick(main, R.id.menu_openbrowser);
		assertEquals("https://example.com/news", shadowOf(main).getNextStartedActivity().getDataString());
		pick(main, R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("News successfully shared to Facebook", shareTwiceAndPost(main, R.id.menu_share));
	}
}
