/*
 * Draws a level as a row of ten white or grey cells, where setProgress clamps the level, stores it
 * and asks for a redraw that onDraw then paints.
 */
package adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Volume bar of the volume toast (vv_ling): ten cells, as many lit as the level (0 to 1). */
public class VolumnView extends View {
    public float progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VolumnView(Context context) {
        super(context);
    }

    public VolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Values outside 0 to 1 are clamped, so 1.5 draws as full and -0.2 as empty.
        this.progress = Math.max(0.0f, Math.min(1.0f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cells = 10;
        float cellWidth = getWidth() / (float) cells;
        // Rounds to the nearest cell, so 0.34 lights 3 cells, 0.36 lights 4 and 1.0 lights all
        // ten.
        int lit = Math.round(this.progress * cells);
        for (int i = 0; i < cells; i++) {
            this.paint.setColor(i < lit ? Color.WHITE : Color.GRAY);
            // Each cell is inset 2 pixels on both sides, which leaves a 4-pixel gap between
            // neighbours and spans the full view height.
            canvas.drawRect(i * cellWidth + 2, 0, (i + 1) * cellWidth - 2, getHeight(), this.paint);
        }
    }
}
