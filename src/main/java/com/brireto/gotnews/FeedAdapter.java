/*
 * Feeds a list or grid with the posts of one category: setData takes that category's list of post
 * indexes from Arrays.CategoryPostAssoc, and each position maps through it to an index into the
 * shared Post* arrays. The layout type chosen with setLayoutType decides which of five row layouts
 * a position gets. getView inflates that layout only when no recycled view is given, then fills
 * title, source, relative date and, by type, thumbnail and description. Until setData finds a
 * category the adapter reports no items.
 */
package com.brireto.gotnews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class FeedAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter uses the inflater of the activity passed to the most recently built
	 * one.
	 */
	private static LayoutInflater inflater = null;
	
	private String category;
	private ImageLoader imageLoader;
	private LayoutType layoutType;
	private ArrayList<Integer> postIDs;
	private Typeface regular;
	private Typeface light;
	
	public FeedAdapter(Activity activity) {
		this.layoutType = LayoutType.List_Image;
		this.postIDs = null;
		this.category = null;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getLoader(activity.getApplicationContext());
		// Both fonts come from the application, so its onCreate must have run; 0 is regular, 1 is
		// light.
		this.regular = ((AppGotNews) activity.getApplication()).getFont(0);
		this.light = ((AppGotNews) activity.getApplication()).getFont(1);
	}
	
	@Override
	public int getCount() {
		return this.postIDs != null ? this.postIDs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	public String getItemDescription(int position) {
		// The position goes through postIDs to a post index: position 2 with postIDs [7, 3, 9]
		// reads PostDescription[9]; with no data it gives null.
		return this.postIDs != null ? Arrays.PostDescription[this.postIDs.get(position)] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getItemPicture(int position) {
		return this.postIDs != null ? Arrays.PostThumbnail[this.postIDs.get(position)] : null;
	}
	
	public String getItemSource(int position) {
		return this.postIDs != null ? Arrays.PostSource[this.postIDs.get(position)] : null;
	}
	
	public String getItemTitle(int position) {
		return this.postIDs != null ? Arrays.PostTitle[this.postIDs.get(position)] : null;
	}
	
	public String getItemURL(int position) {
		return this.postIDs != null ? Arrays.PostURL[this.postIDs.get(position)] : null;
	}

	/**
	 * Returns 0 for title only, 1 for title and image, 2 for title and description, 3 for all
	 * three and 4 for a grid cell; only List_Image_Description looks at the post, choosing by
	 * which of thumbnail and description are non-empty.
	 */
	@Override
	public int getItemViewType(int position) {
		
		// return value
		int result = -1;
		
		// take action depending on viewtype
		switch (this.layoutType) {
		case List_Image:
			result = 1;
			break;
		case List_Image_Description:
			// get item
			int id = -1;
			if (this.postIDs != null) {
				id = this.postIDs.get(position);
			}
			// set view type
			if (!Arrays.PostThumbnail[id].equals("")) {
				if (!Arrays.PostDescription[id].equals("")) {
					result = 3;	// title + description + image
				} else {
					result = 1;	// title + image
				}
			} else {
				if (!Arrays.PostDescription[id].equals("")) {
					result = 2;	// title + description
				} else {
					result = 0;	// title only
				}
			}
			break;
		case List:
			result = 0;
			break;
		case Grid:
			result = 4;
			break;
		default:
			break;
		}
		
		// return view type
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// initialize temporary View
		View vi = convertView;
		
		// get post that should be viewed
		int id = -1;
		if (this.postIDs != null) {
			id = this.postIDs.get(position);
		}
		
		// initialize layout
		// TODO move initialization of static layout to the constructor
		switch (this.getItemViewType(position)) {
		case 0:
			// A recycled view is reused as is; the list hands back views of the same type because
			// getViewTypeCount reports all five.
			if (vi == null && id != -1) {
				vi = inflater.inflate(R.layout.list_feed_item, parent, false);
			}
			break;
		case 1:
			if (vi == null && id != -1) {
				vi = inflater.inflate(R.layout.list_feed_image_item, parent, false);
			}
			break;
		case 2:
			if (vi == null && id != -1) {
				vi = inflater.inflate(R.layout.list_feed_description_item, parent, false);
			}
			break;
		case 3:
			if (vi == null && id != -1) {
				vi = inflater.inflate(R.layout.list_feed_image_description_item, parent, false);
			}
			break;
		case 4:
			if (vi == null && id != -1) {
				vi = inflater.inflate(R.layout.grid_feed_item, parent, false);
			}
		}
		
		// display data
		if (vi != null && id != -1) {
			TextView text = (TextView) vi.findViewById(R.id.feed_item_title);
			text.setTypeface(this.regular);
			text.setText(Arrays.PostTitle[id]);
			text = (TextView) vi.findViewById(R.id.feed_item_source);
			text.setTypeface(this.light);
			text.setText(Arrays.PostSource[id]);
			text = (TextView) vi.findViewById(R.id.feed_item_date);
			if (Arrays.PostDateTime[id] != null) {
				text.setTypeface(this.light, Typeface.ITALIC);
				// The date is shown relative to now; a missing date blanks the field so a recycled
				// row does not keep an old one.
				text.setText(Utils.getRelativeTime(Arrays.PostDateTime[id], new Date()));
			} else {
				text.setText("");
			}
			if (this.getItemViewType(position) == 1 || this.getItemViewType(position) == 3 || this.getItemViewType(position) == 4) {
				// load thumbnail in the background
				ImageView thumbnail = (ImageView) vi.findViewById(R.id.feed_item_thumbnail);
				this.imageLoader.DisplayImage(Arrays.PostThumbnail[id], thumbnail);
			}
			if (this.getItemViewType(position) == 2 || this.getItemViewType(position) == 3) {
				text = (TextView) vi.findViewById(R.id.feed_item_description);
				text.setTypeface(this.light);
				text.setText(Arrays.PostDescription[id]);
			}
		}
		
		// return temporary view
		return vi;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the five values getItemViewType returns.
		return 5;
	}

	public void setData(String category) {
		
		// get category index
		int index = -1;
		if (Arrays.Category != null) {
			index = Arrays.Category.indexOf(category);
		}
		
		// check if a category with the given name exists
		if (index >= 0 && Arrays.CategoryPostAssoc != null) {
			// An unknown name or a missing association clears postIDs so getCount reports zero,
			// while the earlier category name is kept.
			this.postIDs = Arrays.CategoryPostAssoc.get(index);
			this.category = category;
		} else {
			this.postIDs = null;
			Log.w("FeedAdapter", "No category found named: " + category);
		}
	}
	
	public void setLayoutType(LayoutType layoutType) {
		this.layoutType = layoutType;
	}
}
