/*
 * Handles server replies on the splash screen and opens an agreement dialog with the returned
 * text. onResponse sends kind 0 to handler0 and every other kind to handler1. Both parse the body
 * as a JSON array and toast and stop on an empty body, bad JSON or a non-zero status. They then
 * fill data.message from the reply when it is empty. Finally they show AgreementDialog 0 for
 * result type 102, or AgreementDialog 1 for type 101.
 */
package com.cysaren.app.utilitis;

import android.text.TextUtils;
import android.widget.Toast;

import com.cysaren.cz.SplashActivity;

import org.json.JSONArray;
import org.json.JSONException;

public final class SplashResponseHandler implements ResponseListener {
    /**
     * Every toast and dialog uses its dialog.activity cast to SplashActivity; any other activity
     * type throws ClassCastException.
     */
    public final AddWrongListener activity;
    public final int kind;

    public SplashResponseHandler(AddWrongListener activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onReset() {
        // Nothing to reset for any kind.
    }

    @Override
    public void onResponse(ResponseData data) {
        // Only 0 is a distinct case; any other value goes to handler1.
        switch (kind) {
            case 0:
                handler0(data);
                break;
            default:
                handler1(data);
                break;
        }
    }

    private void handler0(ResponseData data) {
        if (TextUtils.isEmpty(data.body)) {
            Toast.makeText((SplashActivity) activity.dialog.activity, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonData;
        try {
            jsonData = new JSONArray(data.body);
        } catch (JSONException e) {
            Toast.makeText((SplashActivity) activity.dialog.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            // Parse failures are also printed as a stack trace, unlike empty-body or status
            // failures.
            e.printStackTrace();
            return;
        }
        int loginResult = jsonData.optInt(0, -1);
        String tempMsg = jsonData.optString(1, "");
        if (loginResult != 0) {
            Toast.makeText((SplashActivity) activity.dialog.activity, tempMsg, Toast.LENGTH_LONG).show();
            return;
        }
        int resultType = jsonData.optInt(2, 0);
        if (data.message.equals("")) {
            data.message = tempMsg;
        }
        JSONArray resultData = jsonData.optJSONArray(4);
        if (resultType == 102) {
            if (resultData != null) {
                // Detail index 0 is the text shown; a missing entry gives an empty string, e.g.
                // [0,"",102,0,[]] opens dialog 0 with no text.
                String mResult = resultData.optString(0, "");
                new AgreementDialog(0, (SplashActivity) activity.dialog.activity, mResult).show();
            }
        }
    }

    private void handler1(ResponseData data) {
        if (TextUtils.isEmpty(data.body)) {
            Toast.makeText((SplashActivity) activity.dialog.activity, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonData;
        try {
            jsonData = new JSONArray(data.body);
        } catch (JSONException e) {
            Toast.makeText((SplashActivity) activity.dialog.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        int loginResult = jsonData.optInt(0, -1);
        String tempMsg = jsonData.optString(1, "");
        if (loginResult != 0) {
            Toast.makeText((SplashActivity) activity.dialog.activity, tempMsg, Toast.LENGTH_LONG).show();
            return;
        }
        int resultType = jsonData.optInt(2, 0);
        if (data.message.equals("")) {
            data.message = tempMsg;
        }
        JSONArray resultData = jsonData.optJSONArray(4);
        // A successful reply of another type, such as 102 here, is accepted but shows nothing.
        if (resultType == 101) {
            if (resultData != null) {
                String mResult = resultData.optString(0, "");
                new AgreementDialog(1, (SplashActivity) activity.dialog.activity, mResult).show();
            }
        }
    }
}
