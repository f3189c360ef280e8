/*
 * Display helpers that read from sContext on every call, so sContext must be set first.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewConfiguration;

public class DisplayUtil {

	public static Context sContext;
	public static int sScreenWidth;
	public static int sScreenHeight;
	public static int sTouchSlop;

	public static int getScreenWidth() {
		return sContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 系统认定为滑动的最小距离
	 */
	public static int getTouchSlop() {
		return ViewConfiguration.get(sContext).getScaledTouchSlop();
	}

	public static float dpToPx(float dp) {
		// Multiplies by the display density; at density 2.0, dpToPx(8) returns 16.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				sContext.getResources().getDisplayMetrics());
	}
}
