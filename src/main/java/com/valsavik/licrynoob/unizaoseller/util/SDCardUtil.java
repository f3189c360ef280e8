/*
 * Reports whether external storage is mounted, returning false for any other state or if the query
 * throws.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.os.Environment;

public class SDCardUtil {
	public static boolean isSDCard() {
		boolean flag = false;
		try {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
