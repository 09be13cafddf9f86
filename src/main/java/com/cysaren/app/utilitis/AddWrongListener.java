/*
 * Draws a span of the privacy dialog's text as an underlined link and, on a tap, starts one HTML
 * file request through ErrorBookRequest. The kind set at construction picks the file id, the file
 * name string resource and the SplashResponseHandler index that gets the reply.
 */
package com.cysaren.app.utilitis;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaren.cz.R;

/**
 * One of the two links of the splash privacy dialog: kind 1 fetches the user agreement (file 102),
 * kind 2 the privacy policy (file 101); SplashResponseHandler shows the text.
 */
public final class AddWrongListener extends ClickableSpan {
    public final PrivacyPolicyDialog dialog;
    public final int kind;

    public AddWrongListener(PrivacyPolicyDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The dialog's activity field is cast to Activity to read the link color, so the span must
        // only be drawn while that field holds an Activity.
        ds.setColor(((Activity) dialog.activity).getResources().getColor(R.color.colorLink));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        Activity activity = (Activity) dialog.activity;
        // Any kind other than 1 or 2 ignores the tap.
        switch (kind) {
            case 1:
                // Handler index 0 goes with kind 1 and index 1 with kind 2, so the handler can
                // tell the two replies apart.
                new ErrorBookRequest(new SplashResponseHandler(this, 0))
                        .fetchHtmlFile(String.valueOf(102), activity.getString(R.string.license_file));
                return;
            case 2:
                new ErrorBookRequest(new SplashResponseHandler(this, 1))
                        .fetchHtmlFile(String.valueOf(101), activity.getString(R.string.policy_file));
                return;
            default:
        }
    }
}
