/*
 * Plain stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which isn't served
 * here. Only the members the tab fragments call, written from those callers.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A dot under the selected title that slides along as the pages scroll.
 */
public class BezierPagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> mTitleViews = new ArrayList<>();
    private float mCenterX = -1;
    private final float mRadius;

    public BezierPagerIndicator(Context context) {
        super(context);
        mRadius = 3.5f * context.getResources().getDisplayMetrics().density;
    }

    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            // Only the first colour is used, unlike the library, which blends between successive
            // colours as pages scroll.
            mPaint.setColor(colors[0]);
        }
        invalidate();
    }

    @Override
    public void onTitlesLaidOut(List<View> titleViews) {
        mTitleViews.clear();
        mTitleViews.addAll(titleViews);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position < 0 || position >= mTitleViews.size()) {
            return;
        }
        float x = centerOf(mTitleViews.get(position));
        if (position + 1 < mTitleViews.size()) {
            x += (centerOf(mTitleViews.get(position + 1)) - x) * positionOffset;
        }
        mCenterX = x;
        invalidate();
    }

    private float centerOf(View view) {
        return (view.getLeft() + view.getRight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCenterX >= 0) {
            // The library instead draws two circles joined by a Bezier curve.
            canvas.drawCircle(mCenterX, getHeight() - mRadius * 2, mRadius, mPaint);
        }
    }
}
