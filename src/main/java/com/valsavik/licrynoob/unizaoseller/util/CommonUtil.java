/*
 * Static helpers for network checks, input validation (phone, password, email and identity card
 * number), Base64 object serialization, text colouring and package info. The methods that touch
 * the system rely on sContext, which must be assigned before they are called.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CommonUtil {

	/**
	 * If sContext is null, isNet and getPackageInfo throw a NullPointerException.
	 */
	public static Context sContext;

	/**
	 * 身份证号码前 17 位的加权因子与校验码
	 */
	private static final int[] ID_CARD_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] ID_CARD_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * 是否连接网络
	 */
	public static boolean isNet() {
		ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 手机号码：1[3-9] 开头的 11 位数字
	 */
	public static boolean isPhone(String phone) {
		// Example: "13812345678" matches, while "12345678901" fails because its second digit is 2;
		// a 12-digit string fails because the whole string must match.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码：6-16 位字母、数字和特殊符号
	 */
	public static boolean isPassword(String password) {
		// \p{Punct} covers ASCII punctuation only, so a space or a non-ASCII character makes the
		// password invalid.
		return password != null && password.matches("[A-Za-z0-9\\p{Punct}]{6,16}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 身份证号码：15 位数字，或 18 位（前 17 位数字，末位校验码 0-9/X）
	 */
	public static boolean isIdCardNo(String idCardNo) {
		if (idCardNo == null) {
			return false;
		}
		// The 15-digit form is a nonzero first digit, seven digits, a month from 01 to 12, a day
		// from 01 to 31 and three digits, with no check character.
		if (idCardNo.matches("[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}")) {
			return true;
		}
		if (!idCardNo.matches("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]")) {
			return false;
		}
		// The pattern above guarantees that the first 17 characters are digits, so each charAt
		// minus '0' is in the range 0–9.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCardNo.charAt(i) - '0') * ID_CARD_WEIGHT[i];
		}
		// The weighted sum modulo 11 picks the expected check character; for example, a sum of 123
		// gives 123 % 11 = 2, so the last character must be X or x.
		return Character.toUpperCase(idCardNo.charAt(17)) == ID_CARD_CHECK[sum % 11];
	}

	/**
	 * 对象序列化为 Base64 字符串
	 */
	public static String objectToBase64(Serializable object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			// Base64.DEFAULT wraps the output into lines, and base64ToObject decodes it with the
			// same flag.
			return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64 字符串还原为对象，失败返回 null
	 */
	public static Object base64ToObject(String base64) {
		// Any failure, including malformed text or an unknown class, is caught and returned as
		// null, so callers must check for null before casting.
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setTextColorByRes(TextView textView, int colorRes) {
		textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
	}

	/**
	 * 字符串为空时返回默认值
	 */
	public static String setNoNullStr(String str, String defaultStr) {
		return TextUtils.isEmpty(str) ? defaultStr : str;
	}

	public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
	}
}
