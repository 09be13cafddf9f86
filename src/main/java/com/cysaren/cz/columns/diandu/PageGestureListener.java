package com.cysaren.cz.columns.diandu;

import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cysaren.cz.application.MainApp;

import app.data.TaskEntry;

/**
 * Taps on a page of the tap-to-read viewer (trackFragment). The tap is mapped onto the page
 * bitmap and matched against the spots' pixel bounds (slots 9 to 12, filled when the page was
 * drawn). What a tap on a spot does depends on the viewer's play mode: 0 and 4 play the spot,
 * 1 and 3 pick the first spot of a range (mode 2), 2 picks the last one and plays the range in a
 * loop (mode 3), 10 opens the spot for recording.
 */
public final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int kind;
    public final Object host;

    public PageGestureListener(int kind, trackFragment host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        trackFragment fragment = (trackFragment) host;
        if (fragment.pageViews == null || MainApp.adManager.lastUnit == null) return false;
        int pos = fragment.pager.getCurrentItem();
        TaskEntry entry = MainApp.adManager.lastUnit.m_pagelist.get(pos);
        Object[] spots = entry.args;
        ImageView imageView = (ImageView) fragment.pageViews.get(pos);
        Drawable drawable = imageView.getDrawable();
        if (spots == null || spots.length == 0 || drawable == null || imageView.getWidth() <= 0 || imageView.getHeight() <= 0)
            return false;
        // The page is drawn FIT_XY, so view coordinates scale straight onto the bitmap.
        float x = e.getX() * drawable.getIntrinsicWidth() / imageView.getWidth();
        float y = e.getY() * drawable.getIntrinsicHeight() / imageView.getHeight();
        int spot = -1;
        for (int k = 0; k < spots.length; k++) {
            Object[] b = (Object[]) spots[k];
            if (!(b[9] instanceof Integer)) continue;
            int l = (Integer) b[9], r = (Integer) b[10], t = (Integer) b[11], bottom = (Integer) b[12];
            if (x >= Math.min(l, r) && x <= Math.max(l, r) && y >= Math.min(t, bottom) && y <= Math.max(t, bottom)) {
                spot = k;
                break;
            }
        }
        if (spot < 0) return false;
        fragment.activity.playClickSound();
        switch (fragment.playMode) {
            case 1:
            case 3:
                // First spot of a range.
                fragment.rangeStart = spot;
                fragment.rangeEnd = spot;
                fragment.drawHighlights(2);
                fragment.playMode = 2;
                return true;
            case 2:
                // Last spot: the range plays in a loop until the dialog is closed.
                fragment.rangeEnd = spot;
                fragment.drawHighlights(3);
                fragment.playMode = 3;
                new SentencePlayDialog(fragment.activity, spots, fragment.rangeStart, fragment.rangeEnd, true, false, false,
                        fragment.originalSound, fragment.showTextMode, fragment.speed, new TrackStateCallbackImpl(this, 1)).show();
                return true;
            case 10:
                // 我来读: record this spot and have it scored.
                fragment.rangeStart = spot;
                fragment.drawHighlights(1);
                new SentencePlayDialog(fragment.activity, spots, spot, spot, false, true, true,
                        true, fragment.showTextMode, fragment.speed, new TrackStateCallbackImpl(this, 2)).show();
                return true;
            default:
                fragment.rangeStart = spot;
                fragment.drawHighlights(1);
                new SentencePlayDialog(fragment.activity, spots, spot, spot, false, false, false,
                        fragment.originalSound, fragment.showTextMode, fragment.speed, new TrackStateCallbackImpl(this, 0)).show();
                return true;
        }
    }
}
