package com.cysaren.cz.wxapi;

import android.view.View;

import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.application.MainApp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * The "微信账号授权" button: asks WeChat to authorise with the state the login dialog stored
 * (FakeLogin… or ReLogin…). The answer comes back to WXEntryActivity.onResp.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final WXEntryActivity activity;

    public LoginClickListener(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Without a WeChat app that can answer, nothing is sent (isWeChatReady tells the user).
        if (!MiscUtils.isWeChatReady(WXEntryActivity.wxApi)) {
            return;
        }
        activity.loginButton.setEnabled(false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = MainApp.settings.email;
        WXEntryActivity.wxApi.sendReq(req);
    }
}
