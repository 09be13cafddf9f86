// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). The real SDK is not served
// by any package registry, so this small class takes its place. It carries only the members the
// app calls. There is no Alipay wallet here: every payment answers "cancelled by the user"
// (resultStatus 6001), so nothing is ever paid through it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers the order string with a cancelled, unpaid result. The keys are the ones the app
     * reads: resultStatus, result and memo.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成：本机没有可用的支付宝。");
        return result;
    }
}
