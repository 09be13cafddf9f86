/*
 * Animator listener with two behaviours chosen by the constructor. Kind 0 swaps visibility between
 * two views around an expand or collapse animation. Kind 1 tracks a SheetController's running
 * animator and state. The same fields serve both kinds: target and view hold Views in kind 0 but a
 * SheetController and a DispatchTask in kind 1, and each callback casts them according to kind.
 */
package app.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.permission.CompatUtils;

import app.sheet.state.DispatchTask;

import app.sheet.SheetController;

public final class ExpandAnimListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;
    public final boolean expanding;
    public final Object view;

    public ExpandAnimListener(boolean expanding, View view, View target) {
        super();
        // Kind 0 selects the view-swapping branch in both callbacks.
        this.kind = 0;
        this.expanding = expanding;
        this.view = view;
        this.target = target;
    }

    public ExpandAnimListener(SheetController controller, boolean expanding, DispatchTask task) {
        super();
        // Any kind other than 0 falls to the default branch, so this constructor selects
        // controller tracking. The view field holds the task here, and it may be null.
        this.kind = 1;
        this.target = controller;
        this.expanding = expanding;
        this.view = task;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                // Only a collapse acts at the end: view is hidden and target is restored to full
                // opacity and shown, undoing what onAnimationStart does when expanding.
                if (!expanding) {
                    ((View) view).setVisibility(View.INVISIBLE);
                    View targetView = (View) target;
                    targetView.setAlpha(1.0F);
                    targetView.setVisibility(View.VISIBLE);
                }
                return;
            default:
                SheetController controller = (SheetController) target;
                // Resets the controller to state 0 and drops the animator stored in
                // onAnimationStart, so the controller no longer holds a running animation.
                controller.state = 0;
                controller.animator = null;
                DispatchTask task = (DispatchTask) view;
                if (task != null) {
                    ((CompatUtils) task.primary).reset();
                }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:
                // Only an expansion acts at the start: view is shown and target is made
                // transparent and invisible. A collapse leaves both alone until the end callback.
                if (expanding) {
                    ((View) view).setVisibility(View.VISIBLE);
                    View targetView = (View) target;
                    targetView.setAlpha(0.0F);
                    targetView.setVisibility(View.INVISIBLE);
                }
                return;
            default:
                SheetController controller = (SheetController) target;
                boolean isExpanding = expanding;
                // The dispatcher is told code 0 and the direction before the controller records
                // state 2 and the animator, both of which onAnimationEnd clears.
                controller.dispatcher.dispatch(0, isExpanding);
                controller.state = 2;
                controller.animator = animator;
        }
    }
}
