/*
 * Base wheel adapter that shows each item as one line of centred text. Subclasses supply only the
 * text for an index and, from WheelViewAdapter, the item count; getItem builds a TextView or
 * reuses one.
 */
package com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字显示每一项的滚轮适配器
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context mContext;

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A convertView is reused only if it is a TextView; styling is applied again on each call,
        // so a reused view looks the same as a new one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(Color.parseColor("#333333"));
        // 10dp top and bottom padding in pixels; with the 18sp text this sets each row's height.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setMaxLines(1);
        textView.setText(getItemText(index));
        return textView;
    }
}
