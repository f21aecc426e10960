/*
 * Lays out every adapter item side by side as a fixed-size child, shifted left by a scroll offset
 * that finger drags change. Each layout pass throws away the old children and asks the adapter for
 * fresh views. A scroll, a data change or a new adapter therefore only has to request a layout.
 * Taps are matched to a child by x position and reported through performItemClick.
 */
package com.eldarex.uicomponents.thumbreader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items, as wide as the row is high times three quarters, that a finger
 * scrolls sideways; a tap on an item reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;
	/**
	 * Pixels of content scrolled past the left edge; onLayout clamps it to the content width.
	 */
	int scrollOffset = 0;
	GestureDetector gestures;
	/**
	 * Any data change rebuilds the row through a new layout pass.
	 */
	DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector receive the moves and the lift
				// that follow it.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// items move left with the finger.
				scrollOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Children are added in adapter order starting at 0, so the child index is
					// also the adapter position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						return performItemClick(child, i, adapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	public void attachAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unhooked so that its changes no longer relayout this row.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		if (adapter == null)
			return;
		int height = bottom - top;
		int itemWidth = height * 3 / 4;
		int count = adapter.getCount();
		// Clamps the offset to between 0 and the content width less the view width. With a height
		// of 200 each item is 150 wide, so 10 items in a row 600 wide allow offsets from 0 to 900.
		// When the content is narrower than the row the upper bound is negative, and the offset
		// stays 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, count * itemWidth - (right - left)));
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			addViewInLayout(child, -1, new LayoutParams(itemWidth, height), true);
			child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int x = i * itemWidth - scrollOffset;
			child.layout(x, 0, x + itemWidth, height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
