/*
 * Handles touches for an exerType6 page in one of two modes chosen at construction. Mode 0 acts as
 * a check button: on release it plays the click sound, runs exerType6.checkAnswers and posts a
 * follow-up task. Any other mode does drag and drop. DOWN either picks an option from answerWrap
 * or pulls a placed option back out of a blank. MOVE drags a floating copy, and UP drops it on the
 * blank it overlaps most or sends it back. The drag state is kept on the owner in dragView, downX
 * and downY, so MOVE and UP only act after a DOWN has set dragView.
 */
package com.cysaren.cz.columns.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.MiscUtils;
import app.dispatch2.DispatchTask;

public final class DragTouchListener implements View.OnTouchListener {
    /**
     * Zero selects the check-button behaviour; any other value selects drag and drop.
     */
    public final int mode;
    /**
     * The owner's dragView, downX and downY carry one drag from DOWN through MOVE to UP or CANCEL.
     */
    public final exerType6 owner;

    public DragTouchListener(exerType6 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (mode) {
            case 0:
                // Shows the pressed background on DOWN. UP and CANCEL both restore it, and only UP
                // runs the check.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) break;
                    exerType6 owner = this.owner;
                    owner.activity.playClickSound();
                    exerType6.checkAnswers(owner);
                    // Posted to dragLayout's message queue, so the DispatchTask runs after
                    // checkAnswers and this touch event have returned.
                    owner.dragLayout.post(new DispatchTask(8, this));
                }
                // Mode 0 never consumes the event; this break leads to the final return false.
                break;
            default:
                exerType6 owner = this.owner;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are relative to the screen, matching the
                        // getLocationOnScreen values used in both hit tests below.
                        float x = event.getRawX();
                        float y = event.getRawY();
                        int[] loc = new int[2];
                        final int count = owner.answerWrap.getChildCount();

                        TextView itemView = null;
                        TextView itemTextView;
                        for (int i = 0; i < count; i++) {
                            itemTextView = (TextView) owner.answerWrap.getChildAt(i);
                            itemTextView.getLocationOnScreen(loc);
                            float left = loc[0];
                            float top = loc[1];
                            float right = left + itemTextView.getWidth();
                            float bottom = top + itemTextView.getHeight();
                            // The comparisons are strict, so a touch exactly on an edge misses,
                            // and the first child containing the point wins.
                            if (x > left && x < right && y > top && y < bottom) {
                                itemView = itemTextView;
                                break;
                            }
                        }

                        if (itemView != null) {
                            // Each option in answerWrap holds its floating copy as its tag, and
                            // the copy holds the option as its own tag; a blank holds the copy
                            // placed in it, or null.
                            TextView textView = (TextView) itemView.getTag();
                            // An option already hidden by an earlier drag or drop starts nothing
                            // here.
                            if (itemView.getVisibility() != View.INVISIBLE) {
                                itemView.setVisibility(View.INVISIBLE);
                                // get item view position in the answer wrap then assign to the text view
                                float x3 = owner.answerWrap.getX();
                                // The copy's position is answerWrap's offset plus the option's
                                // offset inside it: answerWrap at x 20 and an option at x 150 put
                                // the copy at x 170.
                                textView.setX(x3 + itemView.getX());
                                float y3 = owner.answerWrap.getY();
                                textView.setY(y3 + itemView.getY());
                                textView.setVisibility(View.VISIBLE);
                                owner.dragView = textView;
                                // The raw touch point saved here is what the first MOVE measures
                                // its delta from.
                                owner.downX = event.getRawX();
                                owner.downY = event.getRawY();
                            }
                        } else {
                            // search for blank in the blankViews
                            int blankCount = owner.blankViews.size();
                            TextView blankView;
                            for (int i = 0; i < blankCount; i++) {
                                blankView = (TextView) owner.blankViews.get(i);
                                blankView.getLocationOnScreen(loc);

                                float left = loc[0];
                                float top = loc[1];
                                float right = left + blankView.getWidth();
                                float bottom = top + blankView.getHeight();
                                if (x > left && x < right && y > top && y < bottom) {
                                    itemView = blankView;
                                    break;
                                }
                            }
                            // check if the blank has a text view assigned to it
                            if (itemView != null && itemView.getTag() instanceof TextView
                                    && itemView.getVisibility() != View.INVISIBLE) {
                                TextView textView = (TextView) itemView.getTag();
                                TextView answerView = (TextView) textView.getTag();
                                // Resetting the placeholder text, refitting it and clearing the
                                // tag make the blank count as empty again.
                                itemView.setText("_____");
                                owner.fitTextSize((TextView) itemView);

                                itemView.setTag(null);
                                // find the blank's position relative to its parent's parent
                                ViewGroup pView1 = (ViewGroup) itemView.getParent();
                                ViewGroup pView2 = (ViewGroup) pView1.getParent();
                                float x3 = pView2.getX();
                                x3 = pView1.getX() + x3;
                                // The blank sits two layout levels deep, so both parents' offsets
                                // are added: parents at x 10 and 30 and a blank at x 40 put the
                                // copy at x 80.
                                textView.setX(itemView.getX() + x3);
                                y = pView2.getY();
                                y = pView1.getY() + y;
                                textView.setY(itemView.getY() + y);
                                textView.setVisibility(View.VISIBLE);
                                // The option stays hidden while its copy is dragged; UP or CANCEL
                                // decide whether it reappears.
                                answerView.setVisibility(View.INVISIBLE);
                                // start dragging the text view
                                owner.dragView = textView;
                                owner.downX = event.getRawX();
                                owner.downY = event.getRawY();
                            }
                        }
                        // DOWN is consumed even when nothing was hit, so this listener keeps
                        // getting the rest of the gesture.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // With no drag in progress, UP is not consumed.
                        if (owner.dragView != null) {
                            Rect viewRect = new Rect();
                            owner.dragView.getGlobalVisibleRect(viewRect);
                            // a1 is the dragged copy's visible area, a2 tracks the largest overlap
                            // with any blank, and blankArea is the area of the blank giving that
                            // overlap.
                            double w1 = viewRect.width();
                            double h1 = viewRect.height();
                            double a1 = w1 * h1;
                            double a2 = 0.0;
                            double blankArea = 0.0;
                            final int blankCount = owner.blankViews.size();
                            TextView blank = null;
                            int blankIndex = 0;
                            for (int k = 0; k < blankCount; k++) {
                                TextView blankTextView = (TextView) owner.blankViews.get(k);
                                Rect blankRectIn = new Rect();
                                blankTextView.getGlobalVisibleRect(blankRectIn);
                                double g = MiscUtils.intersectionArea(viewRect, blankRectIn);
                                // Strict greater-than keeps the earliest blank when two overlaps
                                // tie.
                                if (g > a2) {
                                    a2 = g;
                                    blankIndex = k;
                                    w1 = blankRectIn.width();
                                    h1 = blankRectIn.height();
                                    blankArea = w1 * h1;
                                }
                            }
                            // A drop needs more than 1 unit of overlap covering over half of the
                            // copy or over half of the blank. With a copy of 100x40 (4000) and a
                            // blank of 120x40 (4800), an overlap of 60x40 (2400) beats 2000 and is
                            // accepted. An overlap of 40x40 (1600) passes neither test, so the
                            // option goes back.
                            if (a2 > 1 && (a2 > (a1 * 0.5) || a2 > (blankArea * 0.5))) {
                                blank = (TextView) owner.blankViews.get(blankIndex);
                            }
                            if (blank != null) {
                                // Increment question counter when a drag is registered
                                owner.questionCount++;

                                // A blank already holding a copy is displaced: its original option
                                // reappears in answerWrap and the old copy is hidden.
                                if (blank.getTag() != null) {
                                    TextView blankTextView = (TextView) blank.getTag();
                                    blankTextView = (TextView) blankTextView.getTag();
                                    blankTextView.setVisibility(View.VISIBLE);
                                    ((TextView) blank.getTag()).setVisibility(View.INVISIBLE);
                                }
                                // The blank now records the dropped copy and shows its text, while
                                // both the copy and its option are hidden, so only the blank
                                // displays the answer.
                                blank.setTag(owner.dragView);
                                blank.setText(owner.dragView.getText().toString());
                                owner.fitTextSize(blank);
                                TextView taggedTextView = (TextView) owner.dragView.getTag();
                                taggedTextView.setVisibility(View.INVISIBLE);
                                owner.dragView.setVisibility(View.INVISIBLE);
                                // Clearing dragView ends the drag, so MOVE and UP do nothing until
                                // a new DOWN picks something up.
                                owner.dragView = null;
                                owner.questionContainer.postInvalidate();
                            } else {
                                // A rejected drop puts the option back in answerWrap and hides the
                                // floating copy, leaving every blank unchanged.
                                TextView taggedTextView = (TextView) owner.dragView.getTag();
                                taggedTextView.setVisibility(View.VISIBLE);
                                owner.dragView.setVisibility(View.INVISIBLE);
                                owner.dragView = null;
                            }
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL undoes an active drag the same way as a rejected drop.
                        if (owner.dragView != null) {
                            TextView taggedTextView = (TextView) owner.dragView.getTag();
                            taggedTextView.setVisibility(View.VISIBLE);
                            owner.dragView.setVisibility(View.INVISIBLE);
                            owner.dragView = null;
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (owner.dragView != null) {
                            // The delta is measured from the previous event, since downX and downY
                            // are updated after each move. With downX 200 and rawX 215, dx is -15
                            // and the copy moves 15 pixels right.
                            float dx = owner.downX - event.getRawX();
                            float dy = owner.downY - event.getRawY();

                            // The new position is then clamped: Y between 0 and owner.blankCount
                            // minus the copy's height, and X between 0 and owner.totalBlanks minus
                            // its width.
                            float newY = owner.dragView.getY() - dy;
                            float newX = owner.dragView.getX() - dx;
                            // Prevent movable views out of the boundary
                            if (newY < 0) newY = 0;
                            else if (newY > (owner.blankCount - owner.dragView.getHeight() - 0))
                                newY = owner.blankCount - owner.dragView.getHeight() - 0;
                            if (newX < 0) newX = 0;
                            else if (newX > (owner.totalBlanks - owner.dragView.getWidth() - 0))
                                newX = owner.totalBlanks - owner.dragView.getWidth() - 0;
                            owner.dragView.setX(newX);
                            owner.dragView.setY(newY);
                            // save (x, y)
                            owner.downX = event.getRawX();
                            owner.downY = event.getRawY();
                            // Only an active drag consumes MOVE; with dragView null the event
                            // falls through to return false.
                            return true;
                        }
                        break;
                }
                break;
        }
        return false;
    }
}
