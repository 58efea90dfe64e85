/*
 * ViewPager that ignores touch entirely; pages change only by setCurrentItem.
 */
package com.zenterio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面的ViewPager：手指不能滑动，只由底部的按钮和页面的setCurrentItem切换
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so touches still reach the child views of the page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes nothing, so a drag never pages.
		return false;
	}
}
