/*
 * Wraps one inflated list row. The private constructor inflates the layout and stores itself as
 * the row's tag. get either builds a new holder or takes the stored one back out of a recycled
 * row. Child lookups are cached by id, so findViewById runs once per id per row.
 */
package com.valsavik.licrynoob.unizaoseller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

/**
 * MyAdapter 的每一项：缓存布局中找过的子 View
 */
public class ViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * A non-null convertView must be a row created here; otherwise the tag cast fails or yields
     * null.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The unchecked cast means that asking for the wrong view type fails with a ClassCastException
     * at the caller.
     */
    public <T extends View> T getChildView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = getChildView(viewId);
        textView.setText(text);
    }

    public void setNetworkImageViewByUrl(int viewId, String url) {
        NetworkImageView networkImageView = getChildView(viewId);
        networkImageView.setImageUrl(url, MyVariable.sImageLoader);
    }
}
