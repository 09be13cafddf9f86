/*
 * Handles clicks on two views held by the owner. Clicks are ignored while the owner has no
 * listener. Otherwise the clicked view is disabled, and the listener's method is chosen by which
 * of the two views was clicked.
 */
package app.web;

import android.view.View;

import app.dorralin.audio.SwitchRunnable;

import com.alipay.sdk.m.b0.d;
import com.alipay.sdk.m.b0.e;

public final class ClickHandler implements android.view.View.OnClickListener{
    public final e owner;

    public ClickHandler(e owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ClickTarget listener = owner.lLlLIL;
        if(listener == null) return;
        // A disabled view receives no further clicks, so repeated taps are not dispatched twice;
        // the posted SwitchRunnable gets this view 256 ms later.
        v.setEnabled(false);
        e.ilI丨1.postDelayed(new SwitchRunnable(3, v), 256);
        if(v == owner.uwqtq2gukngrgq0) {
            synchronized((d) listener) {
                ((d) listener).lLlLIL();
            }
        }else if(v == owner.O88o8〇OOO) {
            ((d) listener).棄夤(owner);
        }
    }
}
