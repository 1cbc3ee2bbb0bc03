/*
 * Writes a two-post main sheet into the served folder, launches the app, and checks that there are
 * four tabs in the asserted order and that each post shows only under its own category's tab, so
 * BLOGS stays empty.
 */
package com.brireto.gotnews;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class StartTest extends TestApp {

	@Test
	public void startShowsEachCategoryInItsTab() throws Exception {
		write("main.tsv", HEADING
				+ "NEWS\tA raven arrives\tThe Citadel\thttps://example.com/1\t\tA letter.\t\n"
				+ "BOOKS\tMaps of Essos\tOldtown Press\thttps://example.com/2\t\t\t\n");
		MainActivity activity = launch();

		PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		assertEquals(4, tabs.getCount());
		assertEquals("NEWS BLOGS VIDEO BOOKS", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " "
				+ tabs.getPageTitle(2) + " " + tabs.getPageTitle(3));
		// The sheet's date cell is empty, so each row string ends with an empty date after the
		// last separator.
		assertEquals(List.of("A raven arrives | The Citadel | "), rows(activity, "NEWS"));
		assertEquals(Collections.emptyList(), rows(activity, "BLOGS"));
		assertEquals(List.of("Maps of Essos | Oldtown Press | "), rows(activity, "BOOKS"));
	}
}
