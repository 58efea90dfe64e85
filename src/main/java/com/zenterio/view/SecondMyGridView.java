/*
 * Inherits MyGridView's full-height measuring and adds nothing of its own.
 */
package com.zenterio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页推荐列表的GridView，同样显示全部行
 */
public class SecondMyGridView extends MyGridView {

	public SecondMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
