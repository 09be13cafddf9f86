/*
 * Draws a horizontal bar split into four filled segments. Three ratios come from styled
 * attributes, and the first segment takes whatever is left of 1. onMeasure fixes the pixel size
 * and recomputes the four rectangles, and onDraw paints each one in a fixed colour with one shared
 * Paint.
 */
package com.cysaren.app.utilitis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ColumnView extends View
{
    /**
     * These are public, but the rectangles are only recomputed in onMeasure, so a new value shows
     * after the next measure.
     */
    public float firstRatio = 0.0f;
    public float secondRatio = 0.0f;
    public float thirdRatio = 0.0f;
    public final Paint localPaint;

    /**
     * Default size in pixels, used by the constructor before the first measure.
     */
    public float width = 100;
    public float height = 12;

    /**
     * ColumnView
     *
     * @param context 上下文
     */
    public ColumnView(Context context) {
        this(context, null);
    }

    /**
     * ColumnView
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public ColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ColumnView
     *
     * @param context  上下文
     * @param attrs    属性集
     * @param defStyle 默认Style
     */
    public ColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads floats at indices 0 to 2 of ResourceIds.attrIdsPrimary, each defaulting to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, app.listeners.ResourceIds.attrIdsPrimary);
        firstRatio = ta.getFloat(0, 0.0f);
        secondRatio = ta.getFloat(1, 0.0f);
        thirdRatio = ta.getFloat(2, 0.0f);
        ta.recycle();

        // Example: ratios 0.2, 0.3 and 0.1 with width 100 leave 0.4, giving segments 0–40, 40–60,
        // 60–90 and 90–100; firstRatio sizes the second rectangle. With all ratios at 0 the first
        // segment fills the bar. A sum above 1 makes the remainder negative.
        firstRect = new RectF(0, 0, (1 - firstRatio - secondRatio - thirdRatio)*width, height);
        secondRect = new RectF((1 - firstRatio - secondRatio - thirdRatio)*width, 0, ((1 - firstRatio - secondRatio - thirdRatio) + firstRatio)*width, height);
        thirdRect = new RectF(((1 - firstRatio - secondRatio - thirdRatio) + firstRatio)*width, 0, ((1 - firstRatio - secondRatio - thirdRatio) + firstRatio + secondRatio)*width, height);
        forthRect = new RectF(((1 - firstRatio - secondRatio - thirdRatio) + firstRatio + secondRatio)*width, 0, width, height);

        localPaint = new Paint();
        localPaint.setAntiAlias(true);
        localPaint.setDither(true);
        localPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        localPaint.setStrokeJoin(Paint.Join.BEVEL);
        localPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The colour is reset before every rectangle because all four share localPaint.
        localPaint.setColor(0xFFAAAAAA);
        canvas.drawRect(firstRect, localPaint);
        localPaint.setColor(0xFFAA66CC);
        canvas.drawRect(secondRect, localPaint);
        localPaint.setColor(0xFF99CC00);
        canvas.drawRect(thirdRect, localPaint);
        localPaint.setColor(0xFF33B5E5);
        canvas.drawRect(forthRect, localPaint);
    }

    public final RectF firstRect;
    public final RectF secondRect;
    public final RectF thirdRect;
    public final RectF forthRect;

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // WRAP_CONTENT gives 100, MATCH_PARENT gives the spec's size, and any other value is the
        // layout size in pixels. Layout params must be set before measuring.
        if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)
            width = 100;
        else
        if(getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT)
            width = MeasureSpec.getSize(widthMeasureSpec);
        else
            width = getLayoutParams().width;

        if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
            height = 12;
        else if(getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT)
            height = MeasureSpec.getSize(heightMeasureSpec);
        else
            height = getLayoutParams().height;
        // h ends up as only the EXACTLY flag, because i is still 0 when it is ORed in. Both
        // measured values are then the pixel size ORed with EXACTLY.
        int i = 0;
        int h = 0;
        h = h | MeasureSpec.EXACTLY;
        h = h | i;
        i |= MeasureSpec.EXACTLY;
        i |= (int) height;
        setMeasuredDimension((int)width | h, (int) height | i);

        // Same formulas as the constructor, now using the measured width and height.
        firstRect.set(0, 0, (1 - firstRatio - secondRatio - thirdRatio)*width, height);
        secondRect.set((1 - firstRatio - secondRatio - thirdRatio)*width, 0, ((1 - firstRatio - secondRatio - thirdRatio) + firstRatio) * width, height);
        thirdRect.set(((1 - firstRatio - secondRatio - thirdRatio) + firstRatio)*width, 0, ((1 - firstRatio - secondRatio - thirdRatio) + firstRatio + secondRatio) * width, height);
        forthRect.set(((1 - firstRatio - secondRatio - thirdRatio) + firstRatio + secondRatio)*width, 0, width, height);
    }
}
