/*
 * When the animation ends, removes the child from the parent and passes the tag to uwqtq2gukngrgq0
 * on the parent's 梴笖琌敋饟 field. It then clears the parent's v6bcabc8 flag.
 */
package app.web;

import android.view.animation.Animation;

import com.alipay.sdk.m.b0.d;
import com.alipay.sdk.m.b0.e;

public final class RemoveViewAnimationListener extends com.cysaren.cz.columns.video.AnimationListenerAdapter {
    public final d parent;
    public final e child;
    public final String tag;

    public RemoveViewAnimationListener(d parent, e child, String tag) {
        super(2);
        this.parent = parent;
        this.child = child;
        this.tag = tag;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The child is removed only here, so it stays in the parent while the animation runs.
        parent.removeView(this.child);
        parent.梴笖琌敋饟.uwqtq2gukngrgq0(this.tag);
        parent.v6bcabc8 = false;
    }
}
