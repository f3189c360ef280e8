/*
 * Shows a short toast through the static sContext, which must be assigned before the first call.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static Context sContext;

	/**
	 * 短时间显示提示
	 */
	public static void showShort(String msg) {
		Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
	}
}
