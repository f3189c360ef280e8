/*
 * Builds endpoint addresses by appending an action name to a host-based URL, and signs request
 * parameters. The host comes from the unizao.host system property and falls back to a default.
 * encryptParams adds a seconds timestamp to the map, sorts the "key=value" entries, and joins them
 * with "&". It then appends a fixed salt and stores the MD5 of that string under "sig" in the same
 * map.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import java.util.Arrays;
import java.util.Map;

public class ApiUtil {

	/**
	 * 服务器地址，可由系统属性 unizao.host 指定
	 */
	public static final String HOST = System.getProperty("unizao.host", "http://shop.example");

	/**
	 * 接口地址
	 */
	public static final String URL = HOST + "/index.php?g=App&m=Dealerv3&a=";
	/**
	 * Share link for a bid detail page; the bid id is concatenated directly after "id=".
	 */
	public static final String TENDER_SHARE = HOST + "/index.php?g=weixin&m=Index&a=biddetail&id=";

	/**
	 * Action names are appended to URL after "a=" to pick the server endpoint, so each value must
	 * match the server's action name character for character.
	 */
	public static final String LOGIN = "Login";
	public static final String REGISTER = "Register";
	public static final String REVISE_INFO = "ChangeUserInformation";
	public static final String REVISE_PASSWORD = "ChangePwd";
	public static final String FORGET_PASSWORD = "ForgetPwd";
	public static final String SEND_CODE_1 = "GetCode";
	public static final String SEND_CODE_2 = "GetCode2";
	public static final String BIND_PHONE = "ChangePhone";
	public static final String CHECK_VERSION = "CheckUpdate";

	public static final String GOODS_TIP = "GetProductRemind";
	public static final String GOODS_PARAMS = "GetProductSet2";
	public static final String GOODS_LIST = "GetProductList";
	public static final String GOODS_DETAIL = "GetProductDetail";
	public static final String ADD_GOODS = "AddProduct";
	public static final String REVISE_GOODS = "EditProduct";
	public static final String DELETE_GOODS = "DeteleProduct";
	public static final String SHELVES_GOODS = "SetProductStatus";

	public static final String ORDER_LIST = "GetOrderList";
	public static final String CHANGE_BENEFIT = "ChangeOrderPrice";
	public static final String SEND_GOODS = "SendProduct";
	public static final String ORDER_DETAIL = "GetOrderDetail";
	public static final String GET_CUSTOMERS = "GetCustomers";

	public static final String RETURN_GOODS = "RefundProduct";
	public static final String CHOOSE_BACK = "Chooseback";
	public static final String RECEIVED_GOODS = "ConfirmReceivingRefund";

	public static final String TENDER_LIST = "GetBidList";
	public static final String TENDER_TITLE = "GetBidType";
	public static final String TENDER_DETAIL = "GetBidDetail";
	public static final String TENDER_COLLECTION = "Collect";

	public static final String USER_HELP_TENDER = "GetBidwtList";
	public static final String HELP_TENDER_DETAIL = "BidwtDetail";
	public static final String COLLECTION_LIST = "CollectBidList";
	public static final String ADD_HELP_TENDER = "AddBidwt";
	public static final String REVISE_HELP_TENDER = "EditBidwt";
	public static final String DELETE_HELP_TENDER = "DeleteBidwt";

	public static final String REN_ZHENG_STEP1 = "RenzhengStep1";
	public static final String REN_ZHENG_STEP2 = "RenzhengStep2";
	public static final String REN_ZHENG_STEP3 = "RenzhengStep3";
	public static final String REN_ZHENG_STEP4 = "RenzhengStep4";

	public static final String SAVE_SUGGEST = "Guestbook";

	public static final String GET_USER_RENZHENG3_SETTING = "GetUserRenzheng3_Setting";
	public static final String UPLOAD_REN_ZHENG_STEP4_IMAGES = "UploadRenzhengStep4_images";

	public static final String GET_USER_RENZHENG = "GetUserRenzheng";

	public static final String ZHIFUBAO_GET_SIGN = "GetSign";

	/**
	 * Mutates and returns the map it was given, so params must be non-null and writable, and the
	 * caller's own map gains "timestamp" and "sig".
	 */
	public static Map<String, String> encryptParams(Map<String, String> params) {
		String tempTimeStamp = Long.toString(System.currentTimeMillis());
		// Keeps the first 10 digits of the 13-digit millisecond count, which is whole seconds,
		// e.g. 1234567890123 becomes 1234567890.
		String timeStamp = tempTimeStamp.substring(0, 10);
		// The timestamp goes in before signing so it is covered by sig, and it overwrites any
		// "timestamp" the caller supplied.
		params.put("timestamp", timeStamp);
		String[] keyValues = new String[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// For the standard map implementations an entry's toString gives "key=value", which is
			// the form the signature is built from.
			keyValues[i] = entry.toString();
			i++;
		}
		// Sorting whole "key=value" strings lexicographically makes the signed string independent
		// of the map's iteration order.
		Arrays.sort(keyValues);
		String strSort = "";
		for (int j = 0; j < keyValues.length; j++) {
			String s = keyValues[j];
			// No "&" goes before the first pair; a pair is never empty because it always contains
			// "=".
			if (strSort.equals("")) {
				strSort = strSort + s;
			} else {
				strSort = strSort + "&" + s;
			}
			// The map always holds at least the timestamp here, so the loop runs and the salt is
			// always appended, e.g. {a=1} signs "a=1&timestamp=1234567890&" plus the salt.
			if (j == keyValues.length - 1) {
				strSort = strSort + "&" + "SIG_SALT_PLACEHOLDER";
			}
		}
		// sig is added after hashing, so it is not part of its own input; signing the same map a
		// second time would include the earlier sig in the new hash.
		params.put("sig", MD5Util.getMD5Str(strSort));
		return params;
	}
}
