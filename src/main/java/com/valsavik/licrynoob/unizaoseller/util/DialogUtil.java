/*
 * Shows dialogs from one place. A single static ProgressDialog is tracked, so showing a new one
 * first dismisses the previous one, and hideProgressDialog can be called any number of times. The
 * alert helpers build a fresh AlertDialog with fixed confirm and cancel labels or with labels the
 * caller chooses.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtil {

	private static ProgressDialog sProgressDialog;

	/**
	 * 显示等待框，可取消
	 */
	public static void showProgressDialog(Context context, String msg) {
		showProgress(context, msg, true);
	}

	/**
	 * 显示等待框，不可取消
	 */
	public static void showProgressDialogUnCancelable(Context context, String msg) {
		showProgress(context, msg, false);
	}

	private static void showProgress(Context context, String msg, boolean cancelable) {
		// Dismissing first keeps at most one tracked progress dialog; otherwise the older one
		// would stay on screen with no reference left to hide it.
		hideProgressDialog();
		sProgressDialog = new ProgressDialog(context);
		sProgressDialog.setMessage(msg);
		sProgressDialog.setCancelable(cancelable);
		// Touching outside never closes the dialog; a cancelable one can still be dismissed with
		// the back key.
		sProgressDialog.setCanceledOnTouchOutside(false);
		sProgressDialog.show();
	}

	public static void hideProgressDialog() {
		if (sProgressDialog != null) {
			if (sProgressDialog.isShowing()) {
				sProgressDialog.dismiss();
			}
			// Clearing the reference makes a repeat call do nothing and stops the static field
			// from holding the dialog's context.
			sProgressDialog = null;
		}
	}

	/**
	 * 确定/取消对话框
	 */
	public static void showPNDialog(Context context, String msg,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", positiveListener)
				.setNegativeButton("取消", negativeListener)
				.show();
	}

	/**
	 * 只有确定按钮的对话框
	 */
	public static void showPDialog(Context context, String msg,
			DialogInterface.OnClickListener positiveListener) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", positiveListener)
				.show();
	}

	/**
	 * 自定义标题与按钮文字的对话框，按钮文字为空时不显示该按钮
	 */
	public static void showDialog(Context context, String title, String msg,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg);
		if (!TextUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		builder.show();
	}
}
