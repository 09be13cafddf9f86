package com.cysaren.cz.wxapi;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "点此返回" link of a sign-in page (WXEntryActivity, Alifind): declining the authorisation
 * closes the page without signing in.
 */
public final class StartClickListener extends ClickableSpan {
    public final Activity activity;

    public StartClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
