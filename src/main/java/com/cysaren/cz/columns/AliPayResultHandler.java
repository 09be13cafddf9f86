package com.cysaren.cz.columns;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cysaren.cz.aliapi.Alipayresult;

import java.util.Map;

/**
 * Receives goBuy's Alipay payment result (what 1, the result map from PayTask.payV2, sent by
 * app.dictation.TaskRunnable kind 7) on the main thread and opens the Alipay result page with the
 * result status ("9000" is paid as far as Alipay knows; the page then checks with the server).
 */
public final class AliPayResultHandler extends Handler {
    public final goBuy owner;

    public AliPayResultHandler(goBuy owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) return;
        String resultStatus = null;
        if (msg.obj instanceof Map) {
            for (Object entry : ((Map) msg.obj).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (TextUtils.equals(String.valueOf(e.getKey()), "resultStatus")) {
                    resultStatus = (String) e.getValue();
                }
            }
        }
        if (owner.activity == null) return;
        Intent intent = new Intent(owner.activity, Alipayresult.class);
        intent.putExtra("RESULT", resultStatus);
        owner.startActivity(intent);
    }
}
