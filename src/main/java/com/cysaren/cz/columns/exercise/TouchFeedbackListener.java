package com.cysaren.cz.columns.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.R;

/**
 * Word-order page (type 3). Mode 0 handles the OK button: it grades the blanks. Any other mode
 * drags the word chips of answerWords into the blanks of questionWords inside dragLayout. A chip's
 * tag is its floating twin in dragLayout and the twin's tag is the chip; a filled blank's tag is
 * the twin placed in it. A blank keeps the punctuation that follows it in the sentence ("_____."
 * becomes "home."). Every successful drop counts in timeUsed. The dragged twin is labelView, the
 * last raw touch point is (scoreRate, score), and exerState / statusCode hold dragLayout's height
 * and width, the bounds a twin stays within.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    public final int mode;
    public final exerType3 owner;

    public TouchFeedbackListener(exerType3 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /** The punctuation that ends the blank's text, or "". */
    private static String punctuation(TextView blank) {
        String text = blank.getText().toString();
        if (text.length() == 0) return "";
        String last = text.substring(text.length() - 1);
        if (".?!,。？！，".contains(last)) return last;
        return "";
    }

    /** Places the twin over the given view, in dragLayout's coordinates. */
    private void moveOver(TextView twin, View target) {
        int[] loc = new int[2];
        int[] base = new int[2];
        target.getLocationOnScreen(loc);
        owner.dragLayout.getLocationOnScreen(base);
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
        exerType3 owner = this.owner;
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        owner.activity.playClickSound();
                        exerType3.checkAnswer(owner);
                    }
                }
                return true;
            default:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // A visible chip in the answer area starts a drag of its twin.
                        for (int i = 0; i < owner.answerWords.getChildCount(); i++) {
                            TextView chip = (TextView) owner.answerWords.getChildAt(i);
                            if (chip.getVisibility() != View.INVISIBLE && hit(chip, x, y)) {
                                TextView twin = (TextView) chip.getTag();
                                chip.setVisibility(View.INVISIBLE);
                                moveOver(twin, chip);
                                twin.setVisibility(View.VISIBLE);
                                owner.labelView = twin;
                                owner.scoreRate = x;
                                owner.score = y;
                                return true;
                            }
                        }
                        // A filled blank gives its word back to the finger and shows "_____" again.
                        for (int i = 0; i < owner.questionWords.getChildCount(); i++) {
                            TextView blank = (TextView) owner.questionWords.getChildAt(i);
                            if (blank.getTag() instanceof TextView && hit(blank, x, y)) {
                                TextView twin = (TextView) blank.getTag();
                                blank.setTag(null);
                                moveOver(twin, blank);
                                blank.setText("_____" + punctuation(blank));
                                blank.setBackgroundResource(R.drawable.shape_wordquestion);
                                twin.setVisibility(View.VISIBLE);
                                owner.labelView = twin;
                                owner.scoreRate = x;
                                owner.score = y;
                                return true;
                            }
                        }
                        // DOWN is always consumed so the rest of the gesture keeps arriving.
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (owner.labelView != null) {
                            float newX = owner.labelView.getX() - (owner.scoreRate - event.getRawX());
                            float newY = owner.labelView.getY() - (owner.score - event.getRawY());
                            if (newY < 0) newY = 0;
                            else if (newY > owner.exerState - owner.labelView.getHeight())
                                newY = owner.exerState - owner.labelView.getHeight();
                            if (newX < 0) newX = 0;
                            else if (newX > owner.statusCode - owner.labelView.getWidth())
                                newX = owner.statusCode - owner.labelView.getWidth();
                            owner.labelView.setX(newX);
                            owner.labelView.setY(newY);
                            owner.scoreRate = event.getRawX();
                            owner.score = event.getRawY();
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP: {
                        if (owner.labelView == null) {
                            return false;
                        }
                        // The blank overlapping the dragged word the most takes it, when the
                        // overlap covers over half of the word or of the blank.
                        Rect dragRect = new Rect();
                        owner.labelView.getGlobalVisibleRect(dragRect);
                        double dragArea = (double) dragRect.width() * dragRect.height();
                        double best = 0.0, bestArea = 0.0;
                        TextView target = null;
                        for (int i = 0; i < owner.questionWords.getChildCount(); i++) {
                            TextView blank = (TextView) owner.questionWords.getChildAt(i);
                            Rect blankRect = new Rect();
                            blank.getGlobalVisibleRect(blankRect);
                            double overlap = MiscUtils.intersectionArea(dragRect, blankRect);
                            if (overlap > best) {
                                best = overlap;
                                bestArea = (double) blankRect.width() * blankRect.height();
                                target = blank;
                            }
                        }
                        TextView twin = owner.labelView;
                        TextView chip = (TextView) twin.getTag();
                        if (target != null && best > 1 && (best > dragArea * 0.5 || best > bestArea * 0.5)) {
                            owner.timeUsed++;
                            // A word already in the blank goes back to the answer area.
                            if (target.getTag() instanceof TextView) {
                                TextView oldTwin = (TextView) target.getTag();
                                ((TextView) oldTwin.getTag()).setVisibility(View.VISIBLE);
                                oldTwin.setVisibility(View.INVISIBLE);
                            }
                            target.setTag(twin);
                            target.setText(twin.getText().toString() + punctuation(target));
                            target.setBackgroundResource(R.drawable.shape_wordquestion);
                            chip.setVisibility(View.INVISIBLE);
                        } else {
                            chip.setVisibility(View.VISIBLE);
                        }
                        twin.setVisibility(View.INVISIBLE);
                        owner.labelView = null;
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        if (owner.labelView != null) {
                            ((TextView) owner.labelView.getTag()).setVisibility(View.VISIBLE);
                            owner.labelView.setVisibility(View.INVISIBLE);
                            owner.labelView = null;
                            return true;
                        }
                        return false;
                }
                return false;
        }
    }
}
