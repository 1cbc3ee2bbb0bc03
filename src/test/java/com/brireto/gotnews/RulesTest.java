/*
 * Each parse test writes an HTML page, points the gotnews.spreadsheet.url property at it, runs
 * RSSParser.parse on this thread, then reads the static Arrays fields it published. Other tests
 * call Utils.getRelativeTime with a fixed end time, set the Arrays fields by hand, or read
 * shouldDisplayAd's answers as a string of Y and n.
 */
package com.brireto.gotnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the feed rests on: RSSParser, Utils.getRelativeTime, Arrays' checks and the ad counter.
 */
public class RulesTest extends TestApp {

	private final Context context = RuntimeEnvironment.getApplication();

	private RSSParser parsePage(String html) throws Exception {
		write("page.html", html);
		System.setProperty("gotnews.spreadsheet.url", url("page.html"));
		RSSParser parser = new RSSParser();
		parser.parse(context);
		return parser;
	}

	private static String row(String... cells) {
		return "<tr><td>" + String.join("</td><td>", cells) + "</td></tr>\n";
	}

	@Test
	public void parserReadsTheRowsBetweenTheFirstAndTheLast() throws Exception {
		RSSParser parser = parsePage("<table>\n"
				+ row("Category", "Title", "Source", "URL", "Thumbnail", "Description", "Date")
				+ row("NEWS", "Fire &amp; Blood: &quot;the &lt;b&gt;&#39;s", "<div class=\"s\">Citadel</div>",
						"<a href=\"https://example.com/1\">https://example.com/1</a>", "", "d", "01/12/2026 10:00:00")
				+ row("PODCASTS", "Unknown", "s", "u", "", "", "01/12/2026 10:00:00")
				+ row("BOOKS", "No date", "s", "u", "", "", "")
				+ row("VIDEO", "Bad date", "s", "u", "", "", "yesterday")
				+ row("NEWS", "Last row", "s", "u", "", "", "01/12/2026 10:00:00")
				+ "</table>");

		assertEquals(RSSParser.ParserResult.OK, parser.getResult());
		// Entities are decoded. The first row is the heading and the last row is not read, so the
		// four slots match the four rows between them; the PODCASTS row has no category and is
		// left out, which leaves the last slot null.
		assertArrayEquals(new String[] {"Fire & Blood: \"the <b>'s", "No date", "Bad date", null}, Arrays.PostTitle);
		// Markup in a cell is reduced to its text, and a link cell gives its text.
		assertEquals("Citadel", Arrays.PostSource[0]);
		assertEquals("https://example.com/1", Arrays.PostURL[0]);
		assertEquals(1796119200000L, Arrays.PostDateTime[0].getTime());
		// An empty date and an unreadable one both give null.
		assertNull(Arrays.PostDateTime[1]);
		assertNull(Arrays.PostDateTime[2]);
		// Lists follow Arrays.Category (NEWS, BLOGS, VIDEO, BOOKS): NEWS holds post 0, BOOKS post
		// 1, VIDEO post 2, and BLOGS none.
		assertEquals("[[0], [], [2], [1]]", Arrays.CategoryPostAssoc.toString());
		// The saved last update is the first post's date.
		assertEquals(Arrays.PostDateTime[0], parser.loadLastUpdated(context));
	}

	@Test
	public void parserReportsErrorsAndKeepsThePublishedFeed() throws Exception {
		assertNull(new RSSParser().loadLastUpdated(context));
		parsePage("<table>" + row("H", "H", "H", "H", "H", "H", "H") + row("NEWS", "Kept", "s", "u", "", "", "") + row("x")
				+ "</table>");
		// The one data row between the heading and the trailing row is published.
		assertArrayEquals(new String[] {"Kept"}, Arrays.PostTitle);

		String fourColumns = "<table>" + row("H", "H", "H", "H") + row("NEWS", "t", "s", "u") + row("x") + "</table>";
		// Four columns and a page without a table are both parse errors, and neither replaces the
		// published feed.
		assertEquals(RSSParser.ParserResult.PARSE_ERROR, parsePage(fourColumns).getResult());
		assertEquals(RSSParser.ParserResult.PARSE_ERROR, parsePage("<p>no table</p>").getResult());
		assertArrayEquals(new String[] {"Kept"}, Arrays.PostTitle);

		System.setProperty("gotnews.spreadsheet.url", url("missing"));
		RSSParser parser = new RSSParser();
		parser.parse(context);
		assertEquals(RSSParser.ParserResult.NET_ERROR, parser.getResult());
	}

	@Test
	public void relativeTimeUsesTheLargestWholeUnit() {
		Date end = new Date(1000000000000L);
		// Each result is the whole count of the largest unit that fits: 50 hours gives 2 days, 90
		// minutes gives 1 hour, 300000 ms gives 5 minutes, and 59 seconds stays in seconds. A
		// false third argument gives the short form.
		assertEquals("2 day(s) ago", Utils.getRelativeTime(new Date(end.getTime() - 50 * 3600000L), end));
		assertEquals("1 hour(s) ago", Utils.getRelativeTime(new Date(end.getTime() - 90 * 60000L), end));
		assertEquals("5 minute(s) ago", Utils.getRelativeTime(new Date(end.getTime() - 300000L), end));
		assertEquals("59 seconds ago", Utils.getRelativeTime(new Date(end.getTime() - 59000L), end));
		assertEquals("3h ago", Utils.getRelativeTime(new Date(end.getTime() - 3 * 3600000L), end, false));
		assertEquals("", Utils.getRelativeTime(null, end));
	}

	@Test
	public void availabilityChecks() {
		assertFalse(Arrays.isDataAvailable());
		assertFalse(Arrays.isDataAvailableForCategory("NEWS"));
		Arrays.PostTitle = new String[] {"t"};
		Arrays.CategoryPostAssoc = new ArrayList<ArrayList<Integer>>(List.of(new ArrayList<Integer>(List.of(0)),
				new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>()));
		assertTrue(Arrays.isDataAvailable());
		assertTrue(Arrays.isDataAvailableForCategory("NEWS"));
		assertFalse(Arrays.isDataAvailableForCategory("BLOGS"));
		assertFalse(Arrays.isDataAvailableForCategory("PODCASTS"));

		Arrays.PostTitleService = new String[] {"t"};
		Arrays.PostDateTimeService = new Date[] {null};
		// Service data needs a date on its first post as well as a title.
		assertFalse(Arrays.isDataAvailableService());
		Arrays.PostDateTimeService = new Date[] {new Date()};
		assertTrue(Arrays.isDataAvailableService());
		Arrays.clearServiceData();
		assertFalse(Arrays.isDataAvailableService());
	}

	private static String ads(AppGotNews app, int calls) {
		StringBuilder shown = new StringBuilder();
		for (int call = 0; call < calls; call++) {
			shown.append(app.shouldDisplayAd() ? 'Y' : 'n');
		}
		return shown.toString();
	}

	@Test
	public void adCounterShowsEveryFifthAndOnTheFirstItemWhenAsked() {
		AppGotNews app = (AppGotNews) context;
		// Without the first-item flag, every fifth call shows an ad.
		assertEquals("nnnnYnnnnY", ads(app, 10));
		app.resetAdCounter();
		app.setDisplayInterstitialAdOnFirstItem(true);
		app.setDisplayInterstitialAdOnFirstItem(false);
		// Setting the flag and clearing it again before any call still shows an ad on the first
		// call.
		assertEquals("YnnnnY", ads(app, 6));
		app.resetAdCounter();
		app.setDisplayInterstitialAdOnFirstItem(false);
		// Clearing the flag alone after a reset shows an ad on the second call, then again five
		// calls later.
		assertEquals("nYnnnnY", ads(app, 7));
	}
}
