package com.brireto.gotnews;

/**
 * How FeedAdapter lays out its rows.
 */
public enum LayoutType {
	List,
	List_Image,
	List_Image_Description,
	Grid
}
