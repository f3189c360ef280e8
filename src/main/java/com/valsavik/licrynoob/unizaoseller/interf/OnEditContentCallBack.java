/*
 * Callback that receives edited content as a map of string keys to string values.
 */
package com.valsavik.licrynoob.unizaoseller.interf;

import java.util.Map;

public interface OnEditContentCallBack {
	void onEditContent(Map<String, String> editText);
}
