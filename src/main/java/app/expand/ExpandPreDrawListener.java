/*
 * One-shot pre-draw hook that unregisters itself on the first pre-draw pass. If the behavior's
 * m3ccx still equals the state captured at construction, it then calls Ii丨Lli with the FAB host,
 * the view and a value read from the host. Returning false cancels that frame's drawing pass.
 */
package app.expand;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import ui.fab.FabBehaviorMarker;

public final class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View view;
    public final int targetState;
    public final FabBehaviorMarker fabHost;

    public ExpandPreDrawListener(ExpandableBehavior behavior, View view, int targetState, FabBehaviorMarker fabHost) {
        this.behavior = behavior;
        this.view = view;
        this.targetState = targetState;
        this.fabHost = fabHost;
    }

    @Override
    public final boolean onPreDraw() {
        View localView = view;
        // Removed first so the check runs once, even though onPreDraw fires before every frame.
        localView.getViewTreeObserver().removeOnPreDrawListener(this);
        ExpandableBehavior behavior = this.behavior;
        // Skips the call if the behavior's state changed between registration and this pass.
        if (behavior.m3ccx == targetState) {
            FabBehaviorMarker fab;
            FabBehaviorMarker fab1 = fab = fabHost;
            // fabHost is cast to both View and FloatingActionButton, so it must be both.
            behavior.Ii丨Lli((View) fab, localView, ((FloatingActionButton) fab1).垗隌.uwqtq2gukngrgq0, false);
        }
        return false;
    }
}
