package com.cysaren.cz.columns.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.R;

/**
 * Matching page (type 5). Mode 0 handles the OK button: it grades the blanks. Any other mode drags
 * the answer chips of answerContainer into the blanks (blankViews, one per question) inside
 * dragArea. A chip's tag is its floating twin in dragArea and the twin's tag is the chip; a filled
 * blank's tag is the twin placed in it, and its row is refitted to one line. Every successful drop
 * counts in attemptCount. The dragged twin is titleView, the last raw touch point is (fontScale,
 * accuracyRate), and currentIndex / exerciseState hold dragArea's height and width, the bounds a
 * twin stays within.
 */
public final class OptionTouchListener2 implements View.OnTouchListener {
    public final int mode;
    public final exerType5 owner;

    public OptionTouchListener2(exerType5 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /** Places the twin over the given view, in dragLayout's coordinates. */
    private void moveOver(TextView twin, View target) {
        int[] loc = new int[2];
        int[] base = new int[2];
        target.getLocationOnScreen(loc);
        owner.dragArea.getLocationOnScreen(base);
        twin.setX(loc[0] - base[0]);
        twin.setY(loc[1] - base[1]);
    }

    private static boolean hit(View v, float x, float y) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return x > loc[0] && x < loc[0] + v.getWidth() && y > loc[1] && y < loc[1] + v.getHeight();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        exerType5 owner = this.owner;
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        owner.activity.playClickSound();
                        exerType5.checkAnswers(owner);
                    }
                }
                return true;
            default:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // A visible chip in the answer area starts a drag of its twin.
                        for (int i = 0; i < owner.answerContainer.getChildCount(); i++) {
                            TextView chip = (TextView) owner.answerContainer.getChildAt(i);
                            if (chip.getVisibility() != View.INVISIBLE && hit(chip, x, y)) {
                                TextView twin = (TextView) chip.getTag();
                                chip.setVisibility(View.INVISIBLE);
                                moveOver(twin, chip);
                                twin.setVisibility(View.VISIBLE);
                                owner.titleView = twin;
                                owner.fontScale = x;
                                owner.accuracyRate = y;
                                return true;
                            }
                        }
                        // A filled blank gives its word back to the finger and shows "_____" again.
                        for (int i = 0; i < owner.blankViews.size(); i++) {
                            TextView blank = (TextView) owner.blankViews.get(i);
                            if (blank.getTag() instanceof TextView && hit(blank, x, y)) {
                                TextView twin = (TextView) blank.getTag();
                                blank.setTag(null);
                                moveOver(twin, blank);
                                blank.setText("_____");
                                exerType5.fitTextToWidth((LinearLayout) blank.getParent());
                                blank.setBackgroundResource(R.drawable.shape_wordquestion);
                                twin.setVisibility(View.VISIBLE);
                                owner.titleView = twin;
                                owner.fontScale = x;
                                owner.accuracyRate = y;
                                return true;
                            }
                        }
                        // DOWN is always consumed so the rest of the gesture keeps arriving.
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (owner.titleView != null) {
                            float newX = owner.titleView.getX() - (owner.fontScale - event.getRawX());
                            float newY = owner.titleView.getY() - (owner.accuracyRate - event.getRawY());
                            if (newY < 0) newY = 0;
                            else if (newY > owner.currentIndex - owner.titleView.getHeight())
                                newY = owner.currentIndex - owner.titleView.getHeight();
                            if (newX < 0) newX = 0;
                            else if (newX > owner.exerciseState - owner.titleView.getWidth())
                                newX = owner.exerciseState - owner.titleView.getWidth();
                            owner.titleView.setX(newX);
                            owner.titleView.setY(newY);
                            owner.fontScale = event.getRawX();
                            owner.accuracyRate = event.getRawY();
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP: {
                        if (owner.titleView == null) {
                            return false;
                        }
                        // The blank overlapping the dragged word the most takes it, when the
                        // overlap covers over half of the word or of the blank.
                        Rect dragRect = new Rect();
                        owner.titleView.getGlobalVisibleRect(dragRect);
                        double dragArea = (double) dragRect.width() * dragRect.height();
                        double best = 0.0, bestArea = 0.0;
                        TextView target = null;
                        for (int i = 0; i < owner.blankViews.size(); i++) {
                            TextView blank = (TextView) owner.blankViews.get(i);
                            Rect blankRect = new Rect();
                            blank.getGlobalVisibleRect(blankRect);
                            double overlap = MiscUtils.intersectionArea(dragRect, blankRect);
                            if (overlap > best) {
                                best = overlap;
                                bestArea = (double) blankRect.width() * blankRect.height();
                                target = blank;
                            }
                        }
                        TextView twin = owner.titleView;
                        TextView chip = (TextView) twin.getTag();
                        if (target != null && best > 1 && (best > dragArea * 0.5 || best > bestArea * 0.5)) {
                            owner.attemptCount++;
                            // A word already in the blank goes back to the answer area.
                            if (target.getTag() instanceof TextView) {
                                TextView oldTwin = (TextView) target.getTag();
                                ((TextView) oldTwin.getTag()).setVisibility(View.VISIBLE);
                                oldTwin.setVisibility(View.INVISIBLE);
                            }
                            target.setTag(twin);
                            target.setText(twin.getText().toString());
                            exerType5.fitTextToWidth((LinearLayout) target.getParent());
                            target.setBackgroundResource(R.drawable.shape_wordquestion);
                            chip.setVisibility(View.INVISIBLE);
                        } else {
                            chip.setVisibility(View.VISIBLE);
                        }
                        twin.setVisibility(View.INVISIBLE);
                        owner.titleView = null;
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        if (owner.titleView != null) {
                            ((TextView) owner.titleView.getTag()).setVisibility(View.VISIBLE);
                            owner.titleView.setVisibility(View.INVISIBLE);
                            owner.titleView = null;
                            return true;
                        }
                        return false;
                }
                return false;
        }
    }
}
