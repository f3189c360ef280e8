/*
 * Image view that first shows its drawable fitted and centred, then lets the user pinch-zoom,
 * double-tap to zoom in or back out, and drag the zoomed picture. Every change goes into one
 * Matrix. fitImage resets it and sets mBaseScale whenever the drawable or size changes; zoomTo
 * scales around a focus point, clamped between the base scale and four times it; keepInBounds then
 * shifts it so no gap shows. onTouchEvent feeds both gesture detectors and stops the parent from
 * intercepting while the picture is zoomed or more than one finger is down.
 */
package com.valsavik.licrynoob.unizaoseller.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片，图片先按控件大小居中显示
 */
public class ZoomImageView extends ImageView {

    /**
     * Both limits are relative to mBaseScale, not to pixel size: at most 4 times the fitted size,
     * and a double tap goes to 2 times.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix mMatrix = new Matrix();
    /**
     * The scale that fits the whole drawable in the view; zoomTo never goes below it.
     */
    private float mBaseScale = 1f;
    /**
     * Scratch array reused by getScale so reading the matrix allocates nothing.
     */
    private float[] mValues = new float[9];
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Target scale is the current scale times this gesture step's factor; zoomTo
                // applies the limits.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float rounding, so a picture zoomed back down to about the
                // base scale counts as not zoomed and the tap zooms in.
                if (getScale() > mBaseScale * 1.01f) {
                    fitImage();
                } else {
                    zoomTo(mBaseScale * DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y are old position minus new, so they are negated to make the picture
                // follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 当前相对图片原始大小的缩放
     */
    public float getScale() {
        mMatrix.getValues(mValues);
        // Only the x scale is read; every scale applied here is uniform, so x and y are equal.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 按控件大小整张居中显示
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix can still be null here because ImageView's constructor may call
        // setImageDrawable, and this override, before this class's field initializers run.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Fit the whole picture: a 1080x1920 view and a 2160x1440 image give min(0.5, 1.33) = 0.5,
        // so the image is drawn 1080x720 and moved down (1920 - 720) / 2 = 600.
        mBaseScale = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
        mMatrix.setScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2f, (getHeight() - dh * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        scale = Math.max(mBaseScale, Math.min(scale, mBaseScale * MAX_SCALE));
        // postScale multiplies the current scale, so the step is target over current: current 1.0
        // and target 1.5 gives 1.5.
        float factor = scale / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's own bounds through the matrix to get where it sits in the view now.
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // A side no longer than the view is centred. A longer side is moved only if it leaves
            // a gap: in a 1080-wide view, 100..1800 moves by -100 to 0..1700, while 200..1700
            // leaves x unchanged.
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大时拖动图片，不让ViewPager翻页
        if (getParent() != null) {
            // The parent may take the touch only when the picture is at base scale and a single
            // finger is down.
            getParent().requestDisallowInterceptTouchEvent(getScale() > mBaseScale * 1.01f || event.getPointerCount() > 1);
        }
        // The view consumes every event so the detectors see whole gestures.
        return true;
    }
}
