/*
 * Runs tasks on the main thread and converts dp values to pixels.
 */
package com.zenterio.utils;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * 界面工具：切换到主线程、dp转像素
 */
public class UIUtils {
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/** 在主线程中执行，可从任何线程调用 */
	public static void runInMainThread(Runnable task) {
		// Queued even when called on the main thread, so the task runs after the current message,
		// not inline.
		MAIN_HANDLER.post(task);
	}

	public static int dip2px(int dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// The added 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}
}
