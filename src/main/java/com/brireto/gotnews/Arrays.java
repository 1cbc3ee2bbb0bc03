/*
 * Keeps the loaded feed as static parallel arrays in which one index names one post across all the
 * Post* arrays. CategoryPostAssoc lists, for each entry of Category and in the same order, the
 * post indexes that belong to it. A second set of arrays with the Service suffix holds its own
 * data and is checked and cleared on its own.
 */
package com.brireto.gotnews;

import java.util.ArrayList;
import java.util.Date;

final public class Arrays {

	public static ArrayList<String> Category = new ArrayList<String>(java.util.Arrays.asList(
			"NEWS", "BLOGS", "VIDEO", "BOOKS"));
	public static ArrayList<ArrayList<Integer>> CategoryPostAssoc = null;
	public static Date[] PostDateTime = null;
	public static String[] PostDescription = null;
	public static String[] PostSource = null;
	public static String[] PostThumbnail = null;
	public static String[] PostTitle = null;
	public static String[] PostURL = null;
	public static Date[] PostDateTimeService = null;
	public static String[] PostDescriptionService = null;
	public static String[] PostSourceService = null;
	public static String[] PostThumbnailService = null;
	public static String[] PostTitleService = null;
	public static String[] PostURLService = null;
	
	public static void clearServiceData() {
		Arrays.PostTitleService = null;
		Arrays.PostDescriptionService = null;
		Arrays.PostSourceService = null;
		Arrays.PostThumbnailService = null;
		Arrays.PostURLService = null;
		Arrays.PostDateTimeService = null;
	}
	
	public static boolean isDataAvailable() {
		return Arrays.PostTitle != null && Arrays.PostTitle.length != 0;
	}
	
	public static boolean isDataAvailableForCategory(String category) {
		int categoryIndex = Arrays.Category.indexOf(category);
		// An unknown category gives -1 and so false; a known one needs a non-empty post list at
		// the same index in CategoryPostAssoc.
		return categoryIndex != -1 && Arrays.CategoryPostAssoc != null &&
				Arrays.CategoryPostAssoc.get(categoryIndex).size() != 0;
	}
	
	public static boolean isDataAvailableService() {
		// Besides titles, the first service date must be present.
		return Arrays.PostTitleService != null && Arrays.PostTitleService.length != 0
				&& Arrays.PostDateTimeService != null && Arrays.PostDateTimeService.length != 0
				&& Arrays.PostDateTimeService[0] != null;
	}
}
