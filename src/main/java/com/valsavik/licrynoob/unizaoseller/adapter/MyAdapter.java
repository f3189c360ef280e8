/*
 * Generic base adapter for list-style views. getView gets a recycled or fresh ViewHolder for the
 * one layout id, then hands the position, holder and item to the subclass's convert, so subclasses
 * only bind data. The list reference is shared rather than copied, and notifyData swaps it and
 * asks the view to redraw.
 */
package com.valsavik.licrynoob.unizaoseller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的 ListView / GridView 适配器，子类在 convert 中绑定每一项的数据
 */
public abstract class MyAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    protected int mLayoutId;

    public MyAdapter(Context context, List<T> list, int layoutId) {
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view requests no items and getItem is not reached.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(position, holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(int position, ViewHolder holder, T item);

    /**
     * 更新数据并刷新列表
     */
    public void notifyData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }
}
