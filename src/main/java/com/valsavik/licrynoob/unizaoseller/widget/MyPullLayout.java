/*
 * Frame layout around one content view (its first inflated child) that adds pull-down-to-refresh
 * and pull-up-to-load by scrolling the whole layout to reveal a tip text above or below the
 * content. onInterceptTouchEvent takes the gesture once the finger passes the touch slop and the
 * content can't scroll further that way; onTouchEvent then scrolls by half the finger distance and
 * updates the tip. On release the layout either calls a listener and holds the tip open, or snaps
 * back. mState links these steps, and only onHeaderRefreshFinish or onFooterLoadFinish ends the
 * refreshing or loading state.
 */
package com.valsavik.licrynoob.unizaoseller.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局，包住一个列表
 */
public class MyPullLayout extends FrameLayout {

    /**
     * The two PULL states last while the finger drags; REFRESHING and LOADING keep the tip open
     * until the matching finish call.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL_HEADER = 1;
    private static final int STATE_PULL_FOOTER = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    private TextView mHeaderView;
    private TextView mFooterView;
    private View mContentView;
    /**
     * Tip height, 60dp in pixels. Dragging at least this far arms refresh or load, and the layout
     * stays scrolled by exactly this much while busy.
     */
    private int mPullHeight;
    private int mTouchSlop;
    /**
     * mDownY is where the touch began and is used for the slop test; mLastY is the last y already
     * applied to the scroll once pulling.
     */
    private float mDownY;
    private float mLastY;
    private int mState = STATE_NORMAL;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public MyPullLayout(Context context) {
        this(context, null);
    }

    public MyPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = createTipView(context);
        mFooterView = createTipView(context);
        resetTip();
    }

    private TextView createTipView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        return textView;
    }

    private void resetTip() {
        mHeaderView.setText("下拉刷新");
        mFooterView.setText("上拉加载更多");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from XML is the content; header and footer are added after it. With no
        // child, mContentView is null and pulls are allowed in both directions.
        mContentView = getChildAt(0);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mPullHeight));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mPullHeight));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // 头部在内容上方，尾部在内容下方，拉动时滚动出来
        mHeaderView.layout(0, -mPullHeight, width, 0);
        mFooterView.layout(0, height, width, height + mPullHeight);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
        mOnHeaderRefreshListener = onHeaderRefreshListener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener onFooterLoadListener) {
        mOnFooterLoadListener = onFooterLoadListener;
    }

    /**
     * 刷新完成，收起头部
     */
    public void onHeaderRefreshFinish() {
        // Ignored unless refreshing, so a late or repeated finish call does not collapse a pull
        // that is in progress.
        if (mState == STATE_REFRESHING) {
            reset();
        }
    }

    /**
     * 加载完成，收起尾部
     */
    public void onFooterLoadFinish() {
        // Same guard for loading: only STATE_LOADING is reset.
        if (mState == STATE_LOADING) {
            reset();
        }
    }

    private void reset() {
        mState = STATE_NORMAL;
        scrollTo(0, 0);
        resetTip();
    }

    private boolean canContentScroll(int direction) {
        // A missing or hidden content view counts as unable to scroll, which allows pulling.
        return mContentView != null && mContentView.getVisibility() == VISIBLE
                && mContentView.canScrollVertically(direction);
    }

    /**
     * 按手指移动的方向判断是否开始下拉或上拉
     */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // A downward pull needs more than the touch slop, a refresh listener, and content that
        // can't scroll further up (-1); the upward case is the mirror image with the load
        // listener.
        if (dy > mTouchSlop && mOnHeaderRefreshListener != null && !canContentScroll(-1)) {
            mState = STATE_PULL_HEADER;
        } else if (dy < -mTouchSlop && mOnFooterLoadListener != null && !canContentScroll(1)) {
            mState = STATE_PULL_FOOTER;
        } else {
            return false;
        }
        // Scrolling starts from this point, not from mDownY, so the slop distance is not added to
        // the pull.
        mLastY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_NORMAL) {
                    // Returning true takes the gesture from the content, and later moves come to
                    // onTouchEvent. In the busy states interception returns false, so the content
                    // keeps its touches.
                    return startPull(ev);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming DOWN means moves the content didn't consume still reach this layout, so
                // a pull can also start over empty space.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_NORMAL) {
                    startPull(ev);
                }
                // 拉动距离减半，有阻力感
                int dy = (int) ((ev.getY() - mLastY) / 2);
                if (mState == STATE_PULL_HEADER) {
                    mLastY = ev.getY();
                    scrollTo(0, Math.min(0, getScrollY() - dy));
                    // The header distance is -scrollY; at mPullHeight or more, release will
                    // refresh.
                    mHeaderView.setText(-getScrollY() >= mPullHeight ? "释放立即刷新" : "下拉刷新");
                } else if (mState == STATE_PULL_FOOTER) {
                    mLastY = ev.getY();
                    scrollTo(0, Math.max(0, getScrollY() - dy));
                    mFooterView.setText(getScrollY() >= mPullHeight ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULL_HEADER) {
                    if (-getScrollY() >= mPullHeight) {
                        mState = STATE_REFRESHING;
                        scrollTo(0, -mPullHeight);
                        mHeaderView.setText("正在刷新...");
                        // startPull enters STATE_PULL_HEADER only when this listener is set.
                        mOnHeaderRefreshListener.onHeaderRefresh(this);
                    } else {
                        reset();
                    }
                } else if (mState == STATE_PULL_FOOTER) {
                    if (getScrollY() >= mPullHeight) {
                        mState = STATE_LOADING;
                        scrollTo(0, mPullHeight);
                        mFooterView.setText("正在加载...");
                        // As with the header, STATE_PULL_FOOTER is entered only with a load
                        // listener set.
                        mOnFooterLoadListener.onFooterLoad(this);
                    } else {
                        reset();
                    }
                }
                return true;
        }
        // Reached only by actions other than DOWN, MOVE, UP and CANCEL, such as a second finger
        // going down.
        return super.onTouchEvent(ev);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MyPullLayout view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(MyPullLayout view);
    }
}
