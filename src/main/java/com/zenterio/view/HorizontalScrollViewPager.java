/*
 * Carousel pager that claims horizontal drags from a vertically scrolling parent and gives
 * vertical ones back. It records where the finger went down and decides on each move.
 */
package com.zenterio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的轮播图：在竖直滚动的首页里，横向拖动留给自己
 */
public class HorizontalScrollViewPager extends ViewPager {
	private float downX;
	private float downY;

	public HorizontalScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Blocks the parent at first, so the parent cannot take the gesture before any
			// direction is known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Strictly greater, so a tie goes to the parent: dx 30 and dy 10 keeps the drag here,
			// while dx 10 and dy 10 releases it.
			boolean horizontal = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
			getParent().requestDisallowInterceptTouchEvent(horizontal);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
