/*
 * When the animation ends, calls the child's 鵰熅檁 method and then clears the parent's v6bcabc8
 * flag.
 */
package app.web;

import android.view.animation.Animation;

import com.alipay.sdk.m.b0.d;
import com.alipay.sdk.m.b0.e;

public final class HideAnimationListener extends com.cysaren.cz.columns.video.AnimationListenerAdapter {
    public final d parent;
    public final e child;

    public HideAnimationListener(d parent, e child) {
        super(2);
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        child.鵰熅檁();
        parent.v6bcabc8 = false;
    }
}
