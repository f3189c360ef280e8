/*
 * Draws a vertical wheel of adapter rows centred on mCurrentItem and shifted by mScrollOffset.
 * onTouchEvent passes finger movement to scrollBy, which turns more than half a row of offset into
 * current-item changes and notifies the listeners. On release a fling or justify starts mScroller,
 * and mScrollRunnable replays its movement through the same scrollBy until the centre row settles
 * with zero offset.
 */
package com.valsavik.licrynoob.unizaoseller.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列适配器给出的各项，拖动、快速滑动可滚动，居中的一项为当前项
 */
public class WheelView extends View {

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    /**
     * Cached height of one row, where 0 means not yet measured; setViewAdapter resets it.
     */
    private int mItemHeight;
    // 当前项相对居中位置的偏移，向下为正
    private int mScrollOffset;
    /**
     * Reused row views, one slot per drawn position, passed back to the adapter as convertView.
     */
    private View[] mItemViews = new View[0];
    private Paint mForegroundPaint = new Paint();

    private Scroller mScroller;
    /**
     * Scroller position at the last step, so only the change since then is applied.
     */
    private int mLastScrollerY;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                boolean moved = scrollBy(y - mLastScrollerY);
                mLastScrollerY = y;
                // Keeps animating only while the content actually moved; hitting either end stops
                // the fling early.
                if (moved && !mScroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
                mScroller.forceFinished(true);
            }
            // Runs after every finished or stopped animation; a justify animation that ended at
            // offset 0 makes this a no-op, so the chain ends.
            justify();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mForegroundPaint.setColor(Color.parseColor("#DDDDDD"));
        mForegroundPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        mItemHeight = 0;
        mScrollOffset = 0;
        int count = getItemsCount();
        // Clamps to the new adapter's last row, or to 0 when it is empty.
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * 居中选中项上下两条线的颜色
     */
    public void setWheelForeground(int resource) {
        mForegroundPaint.setColor(getResources().getColor(resource));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped; for example, 12 with 10 items selects 9.
        index = Math.max(0, Math.min(index, count - 1));
        mScroller.forceFinished(true);
        mScrollOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy so a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemHeight() {
        if (mItemHeight == 0) {
            if (getItemsCount() > 0) {
                // Row height comes from measuring the adapter's first row at its natural size.
                View view = mViewAdapter.getItem(0, null, null);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = view.getMeasuredHeight();
            }
            if (mItemHeight == 0) {
                // Falls back to 40 dp when there are no rows or the first row measures 0.
                mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 80 px rows and 5 visible items give 400 px plus padding, unless the
        // parent's spec limits it.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        int width = getWidth();
        // Top of the centre slot, where the current row sits when the offset is 0.
        int centerTop = (getHeight() - itemHeight) / 2;
        // One extra row on each side fills the gap that a partial scroll opens; 5 visible items
        // draw positions -3 to 3, which is seven slots.
        int half = mVisibleItems / 2 + 1;
        if (mItemViews.length != half * 2 + 1) {
            mItemViews = new View[half * 2 + 1];
        }
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            View view = mViewAdapter.getItem(index, mItemViews[i + half], null);
            mItemViews[i + half] = view;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            // A positive offset moves every row down, bringing earlier items toward the centre.
            int top = centerTop + i * itemHeight + mScrollOffset;
            // 离中间越远越淡
            int alpha = Math.max(60, 255 - Math.abs(top - centerTop) * 255 / (itemHeight * (half + 1)));
            // The layer limits the alpha to this row's band, and translate lets the row draw at
            // its own 0,0.
            canvas.saveLayerAlpha(0, top, width, top + itemHeight, alpha);
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, width, centerTop, mForegroundPaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, mForegroundPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent scrolling views from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mScroller.forceFinished(true);
                // A new touch cancels a running fling or snap.
                removeCallbacks(mScrollRunnable);
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - mLastTouchY);
                scrollBy(dy);
                // Adds only the whole pixels applied, so fractional movement accumulates instead
                // of being lost between events.
                mLastTouchY += dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollerY = 0;
                    // The limits are half the int range each way; scrollBy returning false at the
                    // first or last row ends the fling.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(mScrollRunnable);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 内容移动 dy 像素，越过半项时改变当前项；到了两端不能再移动时返回 false
     */
    private boolean scrollBy(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        mScrollOffset += dy;
        boolean moved = true;
        // With 80 px rows, offset 45 passes the 40 px half: the current index drops by one and the
        // offset becomes -35, so the rows stay where they were drawn.
        while (mScrollOffset > itemHeight / 2 && mCurrentItem > 0) {
            mScrollOffset -= itemHeight;
            changeCurrentItem(mCurrentItem - 1);
        }
        while (mScrollOffset < -itemHeight / 2 && mCurrentItem < count - 1) {
            mScrollOffset += itemHeight;
            changeCurrentItem(mCurrentItem + 1);
        }
        // At the first or last row, further pull is discarded and reported as no movement.
        if (mCurrentItem == 0 && mScrollOffset > 0 || mCurrentItem == count - 1 && mScrollOffset < 0) {
            mScrollOffset = 0;
            moved = false;
        }
        invalidate();
        return moved;
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        notifyChangingListeners(old, index);
    }

    /**
     * 把当前项移回正中
     */
    private void justify() {
        if (mScrollOffset != 0) {
            mLastScrollerY = 0;
            // Scrolls by the negative offset over 200 ms; for example, offset 15 animates back by
            // -15 pixels.
            mScroller.startScroll(0, 0, 0, -mScrollOffset, 200);
            postOnAnimation(mScrollRunnable);
        }
    }
}
