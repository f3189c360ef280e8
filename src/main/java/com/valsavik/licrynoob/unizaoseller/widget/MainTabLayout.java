/*
 * A tab bar of five tabs, each an icon plus a label, inflated from a layout into this
 * LinearLayout. init binds every tab's views, makes this view the click handler for each tab row,
 * and starts all tabs gray. A click first resets every tab to gray through setDefaultStyle, then
 * turns the tapped tab red through setCurrentStyle, then passes its index, 0 to 4, to the
 * registered listener. The message tab also carries an unread badge that setUnreadCount shows or
 * hides.
 */
package com.valsavik.licrynoob.unizaoseller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;

public class MainTabLayout extends LinearLayout implements View.OnClickListener {
	private ImageView mTenderImageView;
	private TextView mTenderTextView;

	private ImageView mOrderImageView;
	private TextView mOrderTextView;

	private ImageView mGoodsImageView;
	private TextView mGoodsTextView;

	private ImageView mMessageImageView;
	private TextView mMessageTextView;
	private TextView mUnreadMessageTextView;

	private ImageView mUserImageView;
	private TextView mUserTextView;

	/**
	 * Set through setOnTabItemClickListener. Until a listener is set, taps on the tabs have no
	 * effect, not even on the highlight.
	 */
	private OnTabItemClickListener mOnTabItemClickListener;

	public MainTabLayout(Context context) {
		this(context, null);
	}

	public MainTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the whole click is skipped, so the highlight stays where it was.
		if (mOnTabItemClickListener != null) {
			switch (v.getId()) {
				case R.id.ll_widget_main_tab_tender:
				// Any view id that is not listed falls through to this branch and selects tab 0.
				default:
					setCurrentStyle(0);
					mOnTabItemClickListener.onItemClick(0);
					break;
				case R.id.ll_widget_main_tab_order:
					setCurrentStyle(1);
					mOnTabItemClickListener.onItemClick(1);
					break;
				case R.id.ll_widget_main_tab_goods:
					setCurrentStyle(2);
					mOnTabItemClickListener.onItemClick(2);
					break;
				case R.id.ll_widget_main_tab_message:
					setCurrentStyle(3);
					mOnTabItemClickListener.onItemClick(3);
					break;
				case R.id.ll_widget_main_tab_user:
					setCurrentStyle(4);
					mOnTabItemClickListener.onItemClick(4);
					break;
			}
		}
	}

	private void init(Context context) {
		// Passing this as the root attaches the layout's children directly to this view. That is
		// why the findViewById calls below find them, so inflation must come before them.
		LayoutInflater.from(context).inflate(R.layout.widget_main_tab, this);
		LinearLayout tenderLinearLayout = (LinearLayout) findViewById(R.id.ll_widget_main_tab_tender);
		tenderLinearLayout.setOnClickListener(this);
		mTenderImageView = (ImageView) findViewById(R.id.iv_widget_main_tab_tender);
		mTenderTextView = (TextView) findViewById(R.id.tv_widget_main_tab_tender);

		LinearLayout orderLinearLayout = (LinearLayout) findViewById(R.id.ll_widget_main_tab_order);
		orderLinearLayout.setOnClickListener(this);
		mOrderImageView = (ImageView) findViewById(R.id.iv_widget_main_tab_order);
		mOrderTextView = (TextView) findViewById(R.id.tv_widget_main_tab_order);

		LinearLayout goodsLinearLayout = (LinearLayout) findViewById(R.id.ll_widget_main_tab_goods);
		goodsLinearLayout.setOnClickListener(this);
		mGoodsImageView = (ImageView) findViewById(R.id.iv_widget_main_tab_goods);
		mGoodsTextView = (TextView) findViewById(R.id.tv_widget_main_tab_goods);

		LinearLayout messageLinearLayout = (LinearLayout) findViewById(R.id.ll_widget_main_tab_message);
		messageLinearLayout.setOnClickListener(this);
		mMessageImageView = (ImageView) findViewById(R.id.iv_widget_main_tab_message);
		mMessageTextView = (TextView) findViewById(R.id.tv_widget_main_tab_message);
		// Unread-count badge on the message tab, driven by setUnreadCount.
		mUnreadMessageTextView = (TextView) findViewById(R.id.tv_widget_unread_number);

		LinearLayout userLinearLayout = (LinearLayout) findViewById(R.id.ll_widget_main_tab_user);
		userLinearLayout.setOnClickListener(this);
		mUserImageView = (ImageView) findViewById(R.id.iv_widget_main_tab_user);
		mUserTextView = (TextView) findViewById(R.id.tv_widget_main_tab_user);

		// No tab is highlighted until setCurrentStyle is called, either by a click or by outside
		// code.
		setDefaultStyle();
	}

	/**
	 * Puts every tab in its unselected look, a gray icon with dark text.
	 */
	public void setDefaultStyle() {
		//Tender
		mTenderImageView.setImageResource(R.drawable.tender_gray);
		CommonUtil.setTextColorByRes(mTenderTextView, R.color.colorFontDark);

		//Order
		mOrderImageView.setImageResource(R.drawable.order_gray);
		CommonUtil.setTextColorByRes(mOrderTextView, R.color.colorFontDark);

		//Goods
		mGoodsImageView.setImageResource(R.drawable.goods_gray);
		CommonUtil.setTextColorByRes(mGoodsTextView, R.color.colorFontDark);

		//Message
		mMessageImageView.setImageResource(R.drawable.message_gray);
		CommonUtil.setTextColorByRes(mMessageTextView, R.color.colorFontDark);

		//User
		mUserImageView.setImageResource(R.drawable.user_gray);
		CommonUtil.setTextColorByRes(mUserTextView, R.color.colorFontDark);
	}

	public void setCurrentStyle(int position) {
		// Resetting first keeps at most one tab red. For example, moving from 1 to 3 turns tab 1
		// gray again before tab 3 turns red.
		setDefaultStyle();

		switch (position) {
			case 0:
			// Positions outside 0 to 4, such as -1 or 7, highlight the tender tab.
			default:
				mTenderImageView.setImageResource(R.drawable.tender_red);
				CommonUtil.setTextColorByRes(mTenderTextView, R.color.colorRed);
				break;

			case 1:
				mOrderImageView.setImageResource(R.drawable.order_red);
				CommonUtil.setTextColorByRes(mOrderTextView, R.color.colorRed);
				break;

			case 2:
				mGoodsImageView.setImageResource(R.drawable.goods_red);
				CommonUtil.setTextColorByRes(mGoodsTextView, R.color.colorRed);
				break;

			case 3:
				mMessageImageView.setImageResource(R.drawable.message_red);
				CommonUtil.setTextColorByRes(mMessageTextView, R.color.colorRed);
				break;

			case 4:
				mUserImageView.setImageResource(R.drawable.user_red);
				CommonUtil.setTextColorByRes(mUserTextView, R.color.colorRed);
				break;
		}
	}

	public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
		mOnTabItemClickListener = onTabItemClickListener;
	}

	/**
	 * Receives the tapped tab's index: 0 tender, 1 order, 2 goods, 3 message, 4 user.
	 */
	public interface OnTabItemClickListener {
		void onItemClick(int position);
	}

	public void setUnreadCount(int count) {
		// A count of zero or below hides the badge. INVISIBLE keeps its space in the layout, so
		// the other tabs do not shift.
		if (count > 0) {
			// The count is shown as plain decimal text, so 12 appears as "12" with no upper cap.
			mUnreadMessageTextView.setText(String.valueOf(count));
			mUnreadMessageTextView.setVisibility(View.VISIBLE);
		} else {
			mUnreadMessageTextView.setVisibility(View.INVISIBLE);
		}
	}
}
