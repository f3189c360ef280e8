/*
 * A ScrollView that slides an external bar view out of sight on upward swipes and back on downward
 * swipes, using a translationY animation. A touch listener compares each move with the last anchor
 * point and starts the animation only on vertical-dominant moves beyond the touch slop. mIsShow
 * records which way the bar was last sent. setBar must be called before the first such swipe,
 * since the animator reads mBar.
 */
package com.valsavik.licrynoob.unizaoseller.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ViewUtil;

public class BarScrollView extends ScrollView {

	private static final int BAR_SHOW = 0;
	private static final int BAR_HIDE = 1;

	private View mBar;
	private float mBarHeight;
	private ObjectAnimator mBarAnimator;

	/**
	 * Raw screen coordinates of the anchor point; during a move they are replaced only after
	 * vertical travel exceeds the slop.
	 */
	private float mLastX, mLastY;
	/**
	 * Starts true because the bar is assumed visible; it flips each time an animation is started.
	 */
	private boolean mIsShow = true;

	public BarScrollView(Context context) {
		super(context);
		init();
	}

	public BarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BarScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mLastX = event.getRawX();
						mLastY = event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:
						float x = event.getRawX();
						float y = event.getRawY();
						// Mostly horizontal moves are ignored for toggling, so sideways drags do
						// not hide the bar.
						if (Math.abs(y - mLastY) > Math.abs(x - mLastX)) {
							// Finger moving down shows the bar, e.g. slop 8, anchor y 100, current
							// y 110 gives 10 > 8.
							if (y - mLastY > DisplayUtil.getTouchSlop()) {
								if (!mIsShow) {
									startBarAnimator(BAR_SHOW);
									mIsShow = !mIsShow;
								}
							} else if (mLastY - y > DisplayUtil.getTouchSlop()) {
								if (mIsShow) {
									startBarAnimator(BAR_HIDE);
									mIsShow = !mIsShow;
								}
							}
						}
						// Keeping the anchor until the slop is exceeded lets slow drags add up
						// rather than being reset by every small event.
						if (Math.abs(y - mLastY) > DisplayUtil.getTouchSlop()) {
							mLastX = x;
							mLastY = y;
						}
						break;

					// Covers up, cancel and other actions: once scrolled back to the top, a hidden
					// bar is brought back.
					default:
						if (getScrollY() == 0 && !mIsShow) {
							startBarAnimator(BAR_SHOW);
							mIsShow = !mIsShow;
						}
						break;
				}
				// Returning false leaves the event to ScrollView, so normal scrolling still
				// happens.
				return false;
			}
		});
	}

	private void startBarAnimator(int action) {

		// The running animation is cancelled and the new one starts from the current translationY,
		// so a reversal mid-way does not jump.
		if (mBarAnimator != null && mBarAnimator.isRunning()) {
			mBarAnimator.cancel();
		}

		switch (action) {
			case BAR_SHOW:
				mBarAnimator = ObjectAnimator.ofFloat(mBar, "translationY", mBar.getTranslationY(), 0);
				break;
			case BAR_HIDE:
				mBarAnimator = ObjectAnimator.ofFloat(mBar, "translationY", mBar.getTranslationY(), -mBarHeight);
				break;
		}

		// mBarAnimator stays null only for an unknown action with no earlier animator.
		if (mBarAnimator != null) {
			mBarAnimator.setDuration(400);
			mBarAnimator.start();
		}
	}

	public void setBar(View bar) {
		mBar = bar;
		// The height is read once here, and the hide animation moves the bar up by exactly this
		// amount.
		mBarHeight = ViewUtil.getViewHeight(mBar);
	}
}
