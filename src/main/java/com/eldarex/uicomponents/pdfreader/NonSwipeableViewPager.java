/*
 * A ViewPager that ignores every touch, so only code that sets the current item changes the page.
 */
package com.eldarex.uicomponents.pdfreader;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that a finger does not page: the reader's controls, the thumbnails and the slideshow
 * timer move it.
 */
public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false from both touch methods keeps the pager's own drag handling from ever
	 * starting.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
