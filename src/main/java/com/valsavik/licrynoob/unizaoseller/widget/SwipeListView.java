/*
 * ListView whose rows can be dragged left by up to 80dp, by scrolling the row view itself, to
 * reveal a part laid out past the row's right edge. On touch-down the list finds the row under the
 * finger and closes any other open row. A mostly horizontal move beyond the touch slop becomes a
 * swipe, which the list intercepts and tracks in onTouchEvent. On release the row snaps open if
 * dragged past half the width, else it closes. mPreItemView holds the open row so the next touch
 * elsewhere can close it.
 */
package com.valsavik.licrynoob.unizaoseller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 条目可左滑的ListView：条目左侧内容占满一行，右侧宽 getRightViewWidth() 的部分（如删除按钮）
 * 在行外，向左滑动条目时露出
 */
public class SwipeListView extends ListView {

    // 上一个露出右侧部分的条目
    public View mPreItemView;

    /**
     * Width of the hidden right part, 80dp in pixels; a row's scrollX runs from 0 (closed) to this
     * value (open).
     */
    private int mRightViewWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scrollX at touch-down, so dragging a row that is already open continues from its
     * open position.
     */
    private int mDownScrollX;
    private View mCurrentItemView;
    private boolean mIsSwiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    /**
     * 收起条目的右侧部分
     */
    public void hiddenRight(View view) {
        // Closes the given row, if any; mPreItemView is forgotten only when it is that same row.
        if (view != null) {
            view.scrollTo(0, 0);
        }
        if (view == mPreItemView) {
            mPreItemView = null;
        }
    }

    private void showRight(View view) {
        view.scrollTo(mRightViewWidth, 0);
        mPreItemView = view;
    }

    private boolean checkSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A swipe needs a row under the finger and horizontal movement past the slop that is
        // larger than the vertical. Once set, it stays set until release or the next DOWN, so
        // later vertical drift does not hand the gesture back to the list.
        if (!mIsSwiping && mCurrentItemView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mIsSwiping = true;
        }
        return mIsSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition returns an adapter position, and subtracting the first visible
                // position gives the child index: position 12 with first visible 10 is child 2.
                mCurrentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mDownScrollX = mCurrentItemView == null ? 0 : mCurrentItemView.getScrollX();
                // Touching any other row, or empty space, closes the open row; touching the open
                // row leaves it for the drag.
                if (mPreItemView != null && mPreItemView != mCurrentItemView) {
                    hiddenRight(mPreItemView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (checkSwipe(ev)) {
                    // Finger travel to the left, added to the start offset: down at 300 and now at
                    // 250 on a closed row gives 50. The result is clamped to 0 through
                    // mRightViewWidth.
                    int x = (int) (mDownX - ev.getX()) + mDownScrollX;
                    mCurrentItemView.scrollTo(Math.max(0, Math.min(x, mRightViewWidth)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSwiping) {
                    mIsSwiping = false;
                    // Snaps open past half the width: with a 160px width, scrollX 81 opens and 80
                    // closes.
                    if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
                        showRight(mCurrentItemView);
                    } else {
                        hiddenRight(mCurrentItemView);
                    }
                    // 滑动结束，取消列表自身的按下状态
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
