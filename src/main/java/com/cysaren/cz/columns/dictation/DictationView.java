/*
 * A scrolling picker that draws the text of each DictationItem in a vertical list, one entry per
 * row. The selected row gets a filled and outlined band, and the other rows are drawn in faded
 * grey. layoutPicker needs the view's size (onSizeChanged fills centerX/centerY, and it reads
 * getWidth()) and a filled items list. From these it picks the largest font up to 40 that fits the
 * widest entry, then derives row height, baseline shift and starting offset. Drawing, dragging and
 * tap hit-testing all work from offsetY, so row i sits at offsetY + i * itemHeight. It also
 * carries a MediaPlayer and repeat settings that callers set through the setters.
 */
package com.cysaren.cz.columns.dictation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.app.core.data.dictation.DictationItem;

import com.cysaren.cz.R;

import java.util.ArrayList;

public class DictationView extends View {

    /**
     * Half the view's width and height; doubled, they give the full width for the highlight band
     * and the bottom limit for scrolling and drawing.
     */
    public float centerX, centerY;
    public MediaPlayer player;
    /**
     * Distance from a text line's vertical middle down to its baseline, so subtracting it from a
     * baseline gives the row centre.
     */
    public float baseline;
    public int itemHeight;
    public Paint fadedPaint, textPaint, selectionFillPaint, selectionStrokePaint;
    /**
     * onDraw calls items.get(selectedIndex), so this must stay below items.size() whenever the
     * list is non-empty.
     */
    public int selectedIndex = 0;
    public int scrollCount, flingCount;
    public int textSize;
    public boolean firstFrame;
    /**
     * lastY holds the previous event's y, except inside ACTION_MOVE, where it briefly holds the
     * drag delta.
     */
    public float lastY, downX, downY;
    /**
     * Baseline y of row 0; scrolling only changes this value.
     */
    public float offsetY;
    public long downTime;
    public boolean ifRepeat;
    public int repeatTimes, interval, pendingPosition;
    public ArrayList<DictationItem> items;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = rawX;
                this.downY = rawY;
                this.downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Every event ends by storing its y in lastY, so this gives the finger's movement
                // since the previous event.
                this.lastY = y - this.lastY;
                float newOffsetY = this.offsetY + this.lastY;
                // The last row's baseline must stay more than textSize below the top, and row 0's
                // baseline must stay above the bottom. For example, 5 rows with itemHeight 64 and
                // textSize 32 need newOffsetY > -224. A rejected move leaves offsetY unchanged.
                if ((this.items.size() - 1) * this.itemHeight - this.textSize + newOffsetY > 0.0F && newOffsetY < this.centerY * 2.0F) {
                    this.offsetY = newOffsetY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // a short tap without movement selects the row under the finger
                if (x + getLeft() < getRight() && getTop() + y < getBottom() && Math.abs(rawX - this.downX) < 2.0F && Math.abs(rawY - this.downY) < 2.0F && System.currentTimeMillis() < this.downTime + 1000L) {
                    // offsetY - baseline is row 0's text centre. Each band is itemHeight tall less
                    // 4 px on each side, so taps in the 8 px gap between rows select nothing.
                    float rowCenter = this.offsetY - this.baseline;
                    float halfHeight = this.itemHeight / 2.0F;
                    float rowTop = rowCenter - halfHeight + 4.0F;
                    float rowBottom = halfHeight + rowCenter - 4.0F;
                    for (int i = 0; i < this.items.size(); ++i) {
                        float rowOffset = (this.itemHeight * i);
                        if (y > rowOffset + rowTop && y < rowOffset + rowBottom) {
                            reset();
                            this.selectedIndex = i;
                            scrollToSelected();
                            invalidate();
                            break;
                        }
                    }
                }
                break;
            default:
        }
        // Runs for every action so the next ACTION_MOVE measures its delta from here.
        this.lastY = y;
        // Returning true, including on ACTION_DOWN, keeps the later events of the gesture coming
        // to this view.
        return true;
    }

    public DictationView(Context context) {
        super(context);
        init();
    }

    public DictationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Both text paints are centre aligned, so drawing at centerX centres each row. Faded rows use
     * alpha 180 against 255 for the selected row.
     */
    public void init() {
        this.player = new MediaPlayer();
        this.items = new ArrayList<>();
        this.ifRepeat = false;
        this.repeatTimes = 2;
        this.interval = 1000;
        this.fadedPaint = new Paint();
        this.fadedPaint.setTextAlign(Paint.Align.CENTER);
        this.fadedPaint.setColor(Color.GRAY);
        this.fadedPaint.setAntiAlias(true);
        this.fadedPaint.setDither(true);
        this.fadedPaint.setAlpha(180);
        this.textPaint = new Paint();
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setColor(getResources().getColor(R.color.colorBlackLight));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setAlpha(255);
        selectionFillPaint = new Paint();
        selectionFillPaint.setStrokeWidth(5.0f);
        selectionFillPaint.setColor(getResources().getColor(R.color.colorAccentLight));
        selectionFillPaint.setStyle(Paint.Style.FILL);
        selectionStrokePaint = new Paint();
        selectionStrokePaint.setStrokeWidth(5.0f);
        selectionStrokePaint.setColor(getResources().getColor(R.color.colorAccent));
        selectionStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void reset() {
        this.scrollCount = 0;
        this.flingCount = 0;
        this.firstFrame = true;
    }

    /**
     * Puts the selected baseline one row below centre, since offsetY + selectedIndex * itemHeight
     * = centerY + itemHeight. For example, centerY 400, itemHeight 64 and index 3 give offsetY 272
     * and baseline 464.
     */
    public void scrollToSelected() {
        this.offsetY = this.centerY - ((this.selectedIndex - 1) * this.itemHeight);
    }

    /**
     * Stored in milliseconds, e.g. 3 becomes 3000; init's default is one second.
     */
    public void setInterval(int seconds) {
        this.interval = seconds * 1000;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setifRepeat(boolean ifRepeat) {
        this.ifRepeat = ifRepeat;
    }

    public float getOffsetY() { return this.offsetY; }

    @Override
    public void onDraw(Canvas canvas) {
        // With an empty list nothing is drawn here.
        if (this.items.size() > 0) {
            DictationItem item;
            int i = 0;
            item = this.items.get(this.selectedIndex);
            // Band edges are relative to row 0's text centre with a 4 px inset, the same bands
            // that taps test, then shifted down by selectedIndex rows.
            float selectionTop = this.offsetY - this.baseline - (this.itemHeight / 1.0F) / 2.0F + 4.0F;
            float selectionBottom = (this.itemHeight / 1.0F) / 2.0F + this.offsetY - this.baseline - 4.0F;
            // Fill and then outline over the same rectangle, from x = 1 to the full width.
            canvas.drawRect(1.0F,  this.itemHeight * this.selectedIndex + selectionTop, this.centerX * 2.0F, this.itemHeight * this.selectedIndex + selectionBottom, this.selectionFillPaint);
            canvas.drawRect(1.0F,  this.itemHeight * this.selectedIndex + selectionTop, this.centerX * 2.0F, this.itemHeight * this.selectedIndex + selectionBottom, this.selectionStrokePaint);
            canvas.drawText(item.text, this.centerX, this.offsetY + (this.itemHeight * this.selectedIndex), this.textPaint);
            for (int j = this.selectedIndex + 1; j < this.items.size(); j++) {
                item = this.items.get(j);
                // Stops once the previous row's baseline passes the bottom, so one row just past
                // the edge is still drawn and its upper part can show.
                if (this.offsetY + (((j - 1) * this.itemHeight)) > (this.centerY * 2.0F))
                    break;
                canvas.drawText(item.text, this.centerX, this.offsetY + (j * this.itemHeight), this.fadedPaint);
            }
            for (int k = this.selectedIndex - 1; k >= 0; k--) {
                item = this.items.get(k);
                // Stops at the first baseline above the top (i stays 0); rows are ordered, so all
                // earlier ones are off screen too.
                if (this.offsetY + (this.itemHeight * k) < i)
                    break;
                canvas.drawText(item.text, this.centerX, this.offsetY + (this.itemHeight * k), this.fadedPaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // layoutPicker and scrolling read these values, so layoutPicker has to run after the first
        // size change.
        this.centerX = (width * 0.5F);
        this.centerY = (height * 0.5F);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void layoutPicker(int pos) {
        // pos is only stored here, and the selection goes back to row 0.
        this.pendingPosition = pos;
        this.selectedIndex = 0;
        reset();
        float longestWidth = 0.0F;
        // The widest entry is searched from index 0, so every item is measured.
        int i = 0;
        String longest = "";
        while (i < this.items.size()) {
            DictationItem item = this.items.get(i);
            float width = longestWidth;
            String candidate = longest;
            // Only a strictly wider text replaces the current one, so ties keep the earlier entry.
            if (longestWidth < this.textPaint.measureText(item.text)) {
                candidate = item.text;
                width = this.textPaint.measureText(candidate);
            }
            i++;
            longest = candidate;
            longestWidth = width;
        }
        // Before layout getWidth() is 0, so the font fitting depends on the view already being
        // measured.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // shrink the font until the longest entry fits the available width
        float fontSize = 40.0F;
        this.textPaint.setTextSize(fontSize);
        // Steps down by 1 and stops at the first size that fits, or at 1. For example, an entry
        // 500 px wide at size 40 with 400 px available stops at 32 if width scales with size.
        while (fontSize > 1.0F && this.textPaint.measureText(longest) > availableWidth) {
            fontSize -= 1.0F;
            if ((this.textPaint.measureText(longest) / availableWidth) < 1.0F)
                break;
            if (fontSize <= 1.0F) {
                fontSize = 1.0F;
                break;
            }
            this.textPaint.setTextSize(fontSize);
        }
        // Truncated to a whole size and capped at 40; both paints share it, so faded rows match
        // the selected one.
        if (fontSize > 40.0F) {
            i = 40;
        } else {
            i = (int) fontSize;
        }
        this.textSize = i;
        this.textPaint.setTextSize(this.textSize);
        this.fadedPaint.setTextSize(this.textSize);
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // For a top of -30 and a bottom of 8 this gives 11, the shift from glyph centre down to
        // baseline.
        this.baseline = (fontMetrics.bottom - fontMetrics.top) / 2.0F - fontMetrics.bottom;
        // Row pitch is twice the text size, e.g. 64 for size 32.
        this.itemHeight = (int)(this.textSize * 1.0F) + this.textSize;
        // Puts row 0's baseline one row below centre, the same place scrollToSelected gives index
        // 0.
        this.offsetY = this.centerY + this.itemHeight;
    }
}
