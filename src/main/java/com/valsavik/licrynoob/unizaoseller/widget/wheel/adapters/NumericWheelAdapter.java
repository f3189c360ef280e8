/*
 * Wheel adapter for the consecutive integers from minValue to maxValue inclusive, shown as plain
 * decimals or through a String.format pattern.
 */
package com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters;

import android.content.Context;

/**
 * 数字区间 [minValue, maxValue] 的滚轮适配器，format 为 String.format 的格式
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int mMinValue;
    private int mMaxValue;
    private String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included: 1 to 12 gives 12 items. A maximum one below the minimum gives 0.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = mMinValue + index;
        // Index 0 is the minimum: with minimum 1 and format "%02d", index 8 shows "09".
        return mFormat == null ? Integer.toString(value) : String.format(mFormat, value);
    }
}
