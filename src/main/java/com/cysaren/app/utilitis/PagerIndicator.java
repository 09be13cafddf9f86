package com.cysaren.app.utilitis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a pager: one dot per page, centred, dotSpacing pixels apart; the current page's
 * dot is filled and slides toward the next one by offset (0..1) while the pager scrolls. The
 * owner sets count and dotSpacing, and PageChangeHandler sets currentIndex and offset, each followed
 * by invalidate().
 */
public class PagerIndicator extends View {
    public int count;
    public int dotSpacing = 30;
    public int currentIndex;
    public float offset;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        currentPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1 || dotSpacing <= 0) return;
        float radius = dotSpacing / 5f;
        float cy = getHeight() / 2f;
        float startX = (getWidth() - (count - 1) * dotSpacing) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * dotSpacing, cy, radius, dotPaint);
        }
        int index = Math.max(0, Math.min(currentIndex, count - 1));
        canvas.drawCircle(startX + (index + offset) * dotSpacing, cy, radius, currentPaint);
    }
}
