/*
 * Static helpers for list-style views: measuring a view's natural height, putting a clickable
 * empty-state text in a list's place, and setting a GridView's height to fit all its rows.
 * setAbsListViewHeight uses getViewHeight to measure one item per row.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

public class ViewUtil {

	/**
	 * 测量 View 在不受限制时的高度
	 */
	public static int getViewHeight(View view) {
		// UNSPECIFIED with size 0 puts no limit on the view, so the measured height is the height
		// the view wants, not the height layout would give it.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	/**
	 * 为列表设置空数据时显示的 View，点击后执行 listener（重新加载）
	 */
	public static void setAbsListViewEmptyView(Context context, AbsListView listView, View.OnClickListener listener) {
		TextView emptyView = new TextView(context);
		emptyView.setText("暂无数据，点击刷新");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(listener);
		// 放在列表之后、占列表的位置：列表为空时列表隐藏，显示此 View
		ViewGroup parent = (ViewGroup) listView.getParent();
		// The text goes right after the list with the list's own layout params, so it takes the
		// list's slot when shown. The list must already have a ViewGroup parent.
		parent.addView(emptyView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
		listView.setEmptyView(emptyView);
	}

	/**
	 * 按内容设置 GridView 高度，使其在滚动布局中显示全部行
	 */
	public static void setAbsListViewHeight(GridView gridView, int numColumns, int verticalSpacing) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = adapter.getCount();
		// Only the first item of each row is measured, and its height is used for the whole row.
		// For example, 7 items in 3 columns measures positions 0, 3 and 6.
		for (int i = 0; i < count; i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			totalHeight += getViewHeight(item);
		}
		// Ceiling division: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, so two spacings are
		// added. numColumns must be above zero.
		int rows = (count + numColumns - 1) / numColumns;
		if (rows > 1) {
			totalHeight += verticalSpacing * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
