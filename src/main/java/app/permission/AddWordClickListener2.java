/*
 * Provides an abstract task with lifecycle hooks and static geometry helpers for choosing a focus
 * target among Android rectangles in one of the four FOCUS_ directions. Subclasses implement
 * onExecute and onFinish, may override onStart (empty by default) and shouldSkip (false by
 * default); nothing here calls them in any order. The directional helpers build on each other:
 * isCandidateBetter uses isInDirection for band overlap and getGapDistance for the distance test.
 * Each throws IllegalArgumentException for any other direction value. It also offers a recursive
 * directory delete and unsynchronized static fields shared across the process.
 */
package app.permission;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;


import java.io.File;
import java.lang.reflect.Method;

public abstract class AddWordClickListener2 {


    public static Method getterMethod;

    public static volatile String cachedName;
    public static volatile String cachedValue;

    public void onStart() {
    }

    public abstract void onExecute();

    public abstract void onFinish();

    public boolean shouldSkip() {
        return false;
    }



    /**
     * Returns the largest distance from point (x, y) to a corner of the rectangle spanning (0,0)
     * to (w,h); for x=0, y=0, w=3, h=4 the distances are 0, 3, 5, 4, so 5 is returned. The strict
     * comparisons make ties fall through to a later corner, which has the same value.
     */
    public static float maxCornerDistance(float x, float y, float w, float h) {
        float d0 = (float) Math.hypot(0 - x, 0 - y);
        float d1 = (float) Math.hypot(w - x, 0 - y);
        float d2 = (float) Math.hypot(w - x, h - y);
        float d3 = (float) Math.hypot(0 - x, h - y);
        if (d0 > d1 && d0 > d2 && d0 > d3) {
            return d0;
        }
        if (d1 > d2 && d1 > d3) {
            return d1;
        }
        if (d2 > d3) {
            return d2;
        }
        return d3;
    }


    /**
     * The low bound is checked first, so a value below low returns low even when low exceeds high.
     */
    public static int clamp(int value, int low, int high) {
        if (value < low) {
            return low;
        }
        if (value > high) {
            return high;
        }
        return value;
    }



    /**
     * Despite the name, it tests overlap on the axis perpendicular to the move: left and right
     * compare vertical spans, up and down horizontal spans. Edges count as inclusive, so a source
     * spanning top 10 to bottom 50 and a dest spanning 50 to 80 overlap.
     */
    public static boolean isInDirection(int direction, Rect source, Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return (dest.bottom >= source.top) && (dest.top <= source.bottom);
            case View.FOCUS_RIGHT:
                return (dest.bottom >= source.top) && (dest.top <= source.bottom);
            case View.FOCUS_UP:
                return (dest.right >= source.left) && (dest.left <= source.right);
            case View.FOCUS_DOWN:
                return (dest.right >= source.left) && (dest.left <= source.right);
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }




    /**
     * Accepts the candidate only if it overlaps the source's band and the current best does not.
     * The source must also reach past best's near edge. Down-moves also face the gap test below.
     */
    public static boolean isCandidateBetter(int direction, Rect source, Rect candidate, Rect best) {
        final boolean candidateInFrontOfBest = isInDirection(direction, source, candidate);
        if (!candidateInFrontOfBest) {
            return false;
        }
        final boolean bestInFrontOfSrc = isInDirection(direction, source, best);
        if (bestInFrontOfSrc) {
            return false;
        }
        switch (direction) {
            case View.FOCUS_LEFT:
                if (source.left < best.right) {
                    return true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (source.right > best.left) {
                    return true;
                }
                break;
            case View.FOCUS_DOWN:
                if (source.bottom > best.top) {
                    return true;
                }
                break;
            case View.FOCUS_UP:
                if (source.top < best.bottom) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // vertical moves: the candidate must be nearer than the best rect's far edge
        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
            int gap = getGapDistance(direction, source, candidate);
            int farEdge;
            int nearEdge;
            switch (direction) {
                case View.FOCUS_LEFT:
                    farEdge = source.left;
                    nearEdge = best.left;
                    break;
                case View.FOCUS_RIGHT:
                    farEdge = best.right;
                    nearEdge = source.right;
                    break;
                case View.FOCUS_DOWN:
                    farEdge = best.bottom;
                    nearEdge = source.bottom;
                    break;
                case View.FOCUS_UP:
                    farEdge = source.top;
                    nearEdge = best.top;
                    break;
                default:
                    throw new IllegalArgumentException("direction must be one of "
                            + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
            // Example for FOCUS_DOWN: source.bottom 100 and best.bottom 180 give a limit of 80, so
            // a candidate whose top is 150 (gap 50) passes while one at 190 (gap 90) is rejected.
            // The floor of 1 keeps a touching candidate (gap 0) passing when the edges coincide.
            if (gap >= Math.max(1, farEdge - nearEdge)) {
                return false;
            }
        }
        return true;
    }




    /**
     * For FOCUS_LEFT the rect's left edge must lie left of source.left. Its right edge must also
     * be left of source.right, or the source must sit wholly to its right. The other directions
     * mirror this on their own edges.
     */
    public static boolean isPartiallyBeyond(int direction, Rect source, Rect rect) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return (source.right > rect.right || source.left >= rect.right)
                        && (source.left > rect.left);
            case View.FOCUS_RIGHT:
                return (source.left < rect.left || source.right <= rect.left)
                        && (source.right < rect.right);
            case View.FOCUS_DOWN:
                return (source.top < rect.top || source.bottom <= rect.top)
                        && (source.bottom < rect.bottom);
            case View.FOCUS_UP:
                return (source.bottom > rect.bottom || source.top >= rect.bottom)
                        && (source.top > rect.top);
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * Does nothing when the path is missing or names a plain file; only directories are removed.
     */
    public static void deleteRecursively(final String s) {
        final File file = new File(s);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        final File[] listFiles = file.listFiles();
        if (listFiles != null) {
            // Children are deleted depth-first so each directory is empty before its own delete;
            // the boolean results are ignored, so a failure leaves remnants silently.
            for (final File file2 : listFiles) {
                if (file2.isDirectory()) {
                    deleteRecursively(file2.getAbsolutePath());
                }
                else {
                    file2.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Measures empty space between the facing edges; overlap is clamped to 0. For FOCUS_RIGHT with
     * source.right 100, dest.left 130 gives 30 and dest.left 90 gives 0.
     */
    public static int getGapDistance(int direction, Rect source, Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return Math.max(0, source.left - dest.right);
            case View.FOCUS_RIGHT:
                return Math.max(0, dest.left - source.right);
            case View.FOCUS_DOWN:
                return Math.max(0, dest.top - source.bottom);
            case View.FOCUS_UP:
                return Math.max(0, source.top - dest.bottom);
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * Compares centers on the perpendicular axis using integer division, so a height of 5 puts the
     * center 2 below top.
     */
    public static int getCenterDistance(int direction, Rect source, Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                int sourceCenterY = source.top + source.height() / 2;
                int destCenterY = dest.top + dest.height() / 2;
                return Math.abs(sourceCenterY - destCenterY);
            case View.FOCUS_DOWN:
            case View.FOCUS_UP:
                int sourceCenterX = source.left + source.width() / 2;
                int destCenterX = dest.left + dest.width() / 2;
                return Math.abs(sourceCenterX - destCenterX);
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }






}
