/*
 * Wheel adapter over a list: the count is the list size (0 for a null list), and each item's text
 * is the element itself if it is a CharSequence, else String.valueOf of it.
 */
package com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * 列表数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private List<T> mItems;

    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = mItems.get(index);
        // A null element shows as the text "null".
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
