// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app.AuthTask). The real SDK is not
// served by any package registry, so this small class takes its place. It carries only the
// members the app calls. There is no Alipay wallet here: every sign-in answers "cancelled by
// the user" (resultStatus 6001) and hands back no auth code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers the auth string with a cancelled result: resultStatus 6001, an empty result (so no
     * result_code 200 and no auth_code) and a memo saying why.
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "授权未完成：本机没有可用的支付宝。");
        return result;
    }
}
