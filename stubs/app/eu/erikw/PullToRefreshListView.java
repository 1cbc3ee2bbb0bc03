/*
 * Stand-in for the pull-to-refresh list: a ListView with a header row, so its adapter is a
 * HeaderViewListAdapter. Item clicks report adapter positions; a pull down at the top starts a
 * refresh through d.onRefresh(), and a() ends it.
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	private static final float PULL_DISTANCE = 100;

	private final TextView header;
	private d onRefreshListener;
	private boolean refreshing = false;
	private float pullStartY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.header = new TextView(context);
		this.header.setPadding(0, 16, 0, 16);
		this.header.setText("Pull down to refresh");
		this.addHeaderView(this.header, null, false);
	}

	public void setOnRefreshListener(d onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Ends the refresh. */
	public void a() {
		this.refreshing = false;
		this.header.setText("Pull down to refresh");
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - PullToRefreshListView.this.getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.pullStartY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !this.refreshing && this.getFirstVisiblePosition() == 0
				&& event.getY() - this.pullStartY >= PULL_DISTANCE && this.onRefreshListener != null) {
			this.refreshing = true;
			this.header.setText("Refreshing...");
			this.onRefreshListener.onRefresh();
		}
		return super.onTouchEvent(event);
	}
}
