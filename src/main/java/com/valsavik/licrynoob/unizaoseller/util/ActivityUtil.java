/*
 * Process-wide registry of live activities. A lazily created singleton keeps them in a stack in
 * the order they were added, lookups scan from the newest end, and the finish helpers iterate over
 * a copy so that removing entries cannot break the loop.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class ActivityUtil {

	private static ActivityUtil sInstance;
	private final Stack<Activity> mActivityStack = new Stack<>();

	private ActivityUtil() {
	}

	public static synchronized ActivityUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ActivityUtil();
		}
		return sInstance;
	}

	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityStack.remove(activity);
	}

	/**
	 * 获取指定类的 Activity（最近加入的），没有则返回 null
	 */
	public Activity getActivity(Class<?> cls) {
		for (int i = mActivityStack.size() - 1; i >= 0; i--) {
			Activity activity = mActivityStack.get(i);
			// Matching uses exact class equality, so a subclass of cls is not found.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 结束指定类的所有 Activity
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<>(mActivityStack)) {
			if (activity.getClass().equals(cls)) {
				mActivityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有 Activity，退出应用
	 */
	public void exitApp() {
		for (Activity activity : new ArrayList<>(mActivityStack)) {
			activity.finish();
		}
		// Clearing afterwards empties the registry regardless of what each finish call did to it.
		mActivityStack.clear();
	}
}
