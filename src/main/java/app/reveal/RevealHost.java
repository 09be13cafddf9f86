/*
 * Declares what a view must offer for circular reveal: reveal info storage, scrim color and
 * overlay setters, its own drawing and animation state; LoginDialog calls only drawReveal and
 * isRevealAnimating.
 */
package app.reveal;

import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface RevealHost {
    void setCircularRevealScrimColor(int color);
    int getCircularRevealScrimColor();
    void setCircularRevealOverlayDrawable(Drawable drawable);
    void setRevealInfo(RevealInfo info);
    RevealInfo getRevealInfo();
    void drawReveal(Canvas canvas);
    void finishReveal();
    boolean isRevealAnimating();
    void invalidateReveal();
}
