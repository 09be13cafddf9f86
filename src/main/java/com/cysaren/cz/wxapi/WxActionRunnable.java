/*
 * Runnable for a WXPayEntryActivity: action 0 sends a WeChat pay query with type 9, and any other
 * value finishes every activity through MainApp and starts Advert with hasadv set to 0.
 */
package com.cysaren.cz.wxapi;

import android.content.Intent;

import com.cysaren.cz.Advert;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;

public final class WxActionRunnable implements Runnable {
    public final int action;
    public final WXPayEntryActivity activity;

    public WxActionRunnable(WXPayEntryActivity wXPayEntryActivity, int action) {
        this.action = action;
        this.activity = wXPayEntryActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 triggers the query; every other action value takes the default branch.
        switch (this.action) {
            case 0:
                new ErrorBookRequest(this.activity).queryWxPay(String.valueOf(9));
                break;
            default:
                MainApp.finishAllActivities();
                Intent intent = new Intent(this.activity.getApplicationContext(), Advert.class);
                intent.putExtra("hasadv", 0);
                this.activity.startActivity(intent);
                break;
        }
    }
}
