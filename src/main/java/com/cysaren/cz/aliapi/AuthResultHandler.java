package com.cysaren.cz.aliapi;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.cz.application.MainApp;

import java.util.HashMap;
import java.util.Map;

import app.listeners.AppUtils;

/**
 * Receives the Alipay authorisation result (what 2, a result map) on the main thread. Only
 * resultStatus "9000" with result_code "200" is an authorisation; its user_id then goes to the
 * server: a FakeLogin state just confirms the sign-in, a ReLogin state asks for the account's
 * paid records (ALIpay/findpay, funcid 93, answered in Alifind.onResponse). Anything else (for
 * example cancelled, 6001) ends the page with a notice.
 */
public final class AuthResultHandler extends Handler {
    public final Alifind activity;

    public AuthResultHandler(Alifind activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 2 || !(msg.obj instanceof Map)) return;
        Map<String, String> rsp = (Map<String, String>) msg.obj;
        String resultStatus = null;
        String result = null;
        for (Map.Entry<String, String> entry : rsp.entrySet()) {
            if (TextUtils.equals(entry.getKey(), "resultStatus")) resultStatus = entry.getValue();
            else if (TextUtils.equals(entry.getKey(), "result")) result = entry.getValue();
        }
        String resultCode = null;
        String userId = null;
        if (!TextUtils.isEmpty(result)) {
            Uri resultUri = Uri.parse("https://api.example?" + result);
            resultCode = resultUri.getQueryParameter("result_code");
            userId = resultUri.getQueryParameter("user_id");
        }
        if (!TextUtils.equals(resultStatus, "9000") || !TextUtils.equals(resultCode, "200")) {
            Toast.makeText(activity, "支付宝授权未完成。", Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        String state = MainApp.settings.email == null ? "" : MainApp.settings.email;
        if (state.contains("FakeLogin")) {
            Toast.makeText(activity, "授权登录成功。", Toast.LENGTH_SHORT).show();
            activity.setResult(-1);
            activity.finish();
        } else if (state.contains("ReLogin")) {
            ErrorBookRequest request = new ErrorBookRequest(activity);
            HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(93), "aliuserid", userId);
            params.put("deviceid", MainApp.getAppDeviceId());
            request.signRequest(params);
            request.mode = 1;
            request.url = "https://api.example/v3/ALIpay/findpay";
            request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
        }
    }
}
