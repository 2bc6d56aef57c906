// Stand-in for RangeSeekBar (not served): the members the app calls.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-thumb seek bar over [min, max]. The range comes from the layout attributes rsb_min and
 * rsb_max (0 and 100 when absent). Values set in code or by dragging a thumb are reported to the
 * OnRangeChangedListener.
 */
public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float min = 0f;
    private float max = 100f;
    private float leftValue;
    private float rightValue;
    private OnRangeChangedListener listener;
    private Boolean dragging; // null: no drag; TRUE: left thumb; FALSE: right thumb

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                // Only these two attributes are read. The library's others, such as its
                // single-thumb mode and step settings, are ignored here, so two thumbs always
                // show.
                if ("rsb_min".equals(name)) min = floatAttr(attrs, i, min);
                else if ("rsb_max".equals(name)) max = floatAttr(attrs, i, max);
            }
        }
        leftValue = min;
        rightValue = max;
        // Track, range and thumb colours and the 10 dp round thumb are fixed here, where the
        // library lets layout attributes set them.
        trackPaint.setColor(Color.parseColor("#D7D7D7"));
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.parseColor("#FF4081"));
        rangePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, Color.parseColor("#40000000"));
    }

    private static float floatAttr(AttributeSet attrs, int index, float fallback) {
        try {
            float value = attrs.getAttributeFloatValue(index, Float.NaN);
            if (!Float.isNaN(value)) return value;
        } catch (RuntimeException e) {
            // not stored as a float: read the text below
        }
        try {
            return Float.parseFloat(attrs.getAttributeValue(index));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets both values (kept within the range, left not above right) and reports them. */
    public void setValue(float leftValue, float rightValue) {
        update(leftValue, rightValue, false);
    }

    private void update(float left, float right, boolean fromUser) {
        left = Math.max(min, Math.min(max, left));
        right = Math.max(min, Math.min(max, right));
        if (left > right) {
            float t = left;
            left = right;
            right = t;
        }
        leftValue = left;
        rightValue = right;
        invalidate();
        if (listener != null) listener.onRangeChanged(this, leftValue, rightValue, fromUser);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float xOf(float value) {
        float r = thumbRadius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        return getPaddingLeft() + r + (max == min ? 0 : (value - min) / (max - min) * width);
    }

    private float valueAt(float x) {
        float r = thumbRadius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        if (width <= 0) return min;
        return min + (x - getPaddingLeft() - r) / width * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius() + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lx = xOf(leftValue);
        float rx = xOf(rightValue);
        canvas.drawLine(xOf(min), cy, xOf(max), cy, trackPaint);
        canvas.drawLine(lx, cy, rx, cy, rangePaint);
        canvas.drawCircle(lx, cy, thumbRadius(), thumbPaint);
        canvas.drawCircle(rx, cy, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(x - xOf(leftValue)) <= Math.abs(x - xOf(rightValue));
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, dragging);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    boolean isLeft = dragging;
                    dragging = null;
                    if (listener != null) listener.onStopTrackingTouch(this, isLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (dragging) update(Math.min(value, rightValue), rightValue, true);
        else update(leftValue, Math.max(value, leftValue), true);
    }
}
