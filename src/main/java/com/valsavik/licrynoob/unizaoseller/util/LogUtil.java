/*
 * Debug logging gated by LEVEL: both methods print only when LEVEL is 1 or 2, and long messages
 * are split into pieces.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.util.Log;

public class LogUtil {

	/**
	 * 输出的最低级别：1 VERBOSE, 2 DEBUG, 3 INFO, 4 WARN, 5 ERROR, 6 不输出
	 */
	public static int LEVEL = 1;

	private static final int DEBUG = 2;

	private static final String TAG = "LogUtil";
	private static final int MAX_LENGTH = 3000;

	public static void d(String msg) {
		if (LEVEL <= DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 分段输出长日志（logcat 单条长度有限）
	 */
	public static void LogShitou(String tag, String msg) {
		if (LEVEL <= DEBUG) {
			// A 7000-character message logs as pieces 0–2999, 3000–5999 and 6000–6999; an empty
			// message logs nothing.
			for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
				Log.d(tag, msg.substring(i, Math.min(msg.length(), i + MAX_LENGTH)));
			}
		}
	}
}
