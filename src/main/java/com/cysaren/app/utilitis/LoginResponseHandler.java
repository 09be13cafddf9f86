/*
 * Parses a JSON-array server reply and reacts on screen. onResponse routes by kind to one of three
 * handlers. Each handler toasts and stops on an empty body, on bad JSON or on a non-zero status,
 * and otherwise copies the reply's text into data.message when that is empty. Kinds 0 and 1 warn
 * of a possible login from another device when result type 152 carries the current user level. The
 * remaining kind saves a chosen user index for type 151, finishes all activities and starts
 * Advert.
 */
package com.cysaren.app.utilitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cysaren.cz.Advert;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

import androidx.transition.DialogShowerTask;

import org.json.JSONArray;
import org.json.JSONException;

import app.dispatch2.DispatchTask;
import app.dialog.ConfirmLoginListener;

/**
 * Handles a server reply by kind, and the target must match it: kind 0 needs a BaseActivity, kind
 * 1 a dispatch2 DispatchTask wrapping a BaseMainFragment, and any other kind a ConfirmLoginListener. A
 * wrong target throws ClassCastException.
 */
public final class LoginResponseHandler implements ResponseListener {
    public final Object target;
    /**
     * 0 and 1 pick their own handler; every other value, negative included, falls through to
     * handle2.
     */
    public final int kind;

    public LoginResponseHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReset() {
        // Nothing to reset for any kind.
    }

    @Override
    public void onResponse(ResponseData data) {
        switch (kind) {
            case 0:
                handle0(data);
                break;
            case 1:
                handle1(data);
                break;
            default:
                handle2(data);
                break;
        }
    }

    /**
     * Reply layout read here: index 0 is the status, 1 the message, 2 the result type and 4 a
     * nested detail array.
     */
    private void handle0(ResponseData data) {
        Activity activity = (BaseActivity) target;
        // Drops the reply once the activity is finishing or destroyed, so no toast or dialog is
        // shown on it.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(data.body)) {
            Toast.makeText(activity, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonData;
        try {
            jsonData = new JSONArray(data.body);
        } catch (JSONException e) {
            Toast.makeText(activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing or non-numeric status reads as -1 and so counts as a failure.
        int loginResult = jsonData.optInt(0, -1);
        String tempMsg = jsonData.optString(1, "");
        if (loginResult != 0) {
            Toast.makeText(activity, tempMsg, Toast.LENGTH_LONG).show();
            return;
        }
        int resultType = jsonData.optInt(2, 0);
        // The reply's text is used only when no message is set yet, so an earlier message wins.
        if (data.message.isEmpty()) {
            data.message = tempMsg;
        }
        JSONArray resultData = jsonData.optJSONArray(4);
        // For example, [0,"ok",152,0,[L,2]] with L equal to the stored user level shows the
        // device-change dialog; any other second detail value shows nothing.
        if (resultType == 152) {
            if (resultData != null) {
                int loginCheck = resultData.optInt(0, 0);
                int testing = resultData.optInt(1, 0);

                if (loginCheck == MainApp.settings.userLevel) {
                    if (testing == 2) {
                        // The callback handler gets tag 23 and this object; the fragment path uses
                        // 24.
                        new DialogShowerTask(activity, "系统检测到您的设备信息变化，可能您已从其他设备登录。您重新打开App后，可在个人中心选择“重新登录”，以取回您的账号。", true, new TaggedCallbackHandler(23, this)).showDialog();
                    }
                }
            }
        }
    }

    private void handle1(ResponseData data) {
        // The target is unwrapped to the fragment held in the DispatchTask payload.
        BaseMainFragment fragment = (BaseMainFragment) ((DispatchTask) target).dispatchPayload;
        // A fragment with no activity is not attached, so the reply is dropped before any toast.
        if (fragment.getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(data.body)) {
            Toast.makeText(fragment.getActivity(), "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonData;
        try {
            jsonData = new JSONArray(data.body);
        } catch (JSONException e) {
            Toast.makeText(fragment.getActivity(), "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        int loginResult = jsonData.optInt(0, -1);
        String tempMsg = jsonData.optString(1, "");
        if (loginResult != 0) {
            Toast.makeText(fragment.getActivity(), tempMsg, Toast.LENGTH_LONG).show();
            return;
        }
        int resultType = jsonData.optInt(2, 0);
        if (data.message.isEmpty()) {
            data.message = tempMsg;
        }
        JSONArray resultData = jsonData.optJSONArray(4);
        if (resultType == 152) {
            if (resultData != null) {
                int loginCheck = resultData.optInt(0, 0);
                int testing = resultData.optInt(1, 0);
                if (loginCheck == MainApp.settings.userLevel) {
                    if (testing == 2) {
                        // Same check as handle0, but shown on the fragment's activity with tag 24.
                        new DialogShowerTask(fragment.getActivity(), "系统检测到您的设备信息变化，可能您已从其他设备登录。您重新打开App后，可在个人中心选择“重新登录”，以取回您的账号。", true, new TaggedCallbackHandler(24, this)).showDialog();
                    }
                }
            }
        }
    }

    /**
     * Unlike the other kinds, there is no lifecycle check; every toast uses the activity of the
     * listener's holder.
     */
    private void handle2(ResponseData data) {
        if (TextUtils.isEmpty(data.body)) {
            Toast.makeText(((ConfirmLoginListener) target).holder.activity, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonData;
        try {
            jsonData = new JSONArray(data.body);
        } catch (JSONException e) {
            Toast.makeText(((ConfirmLoginListener) target).holder.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            Log.e("SelectUserDialog", "SAVEUSERINFO ERROR");
            return;
        }
        int loginResult = jsonData.optInt(0, -1);
        String tempMsg = jsonData.optString(1, "");
        if (loginResult != 0) {
            Toast.makeText(((ConfirmLoginListener) target).holder.activity, tempMsg, Toast.LENGTH_LONG).show();
            return;
        }
        int resultType = jsonData.optInt(2, 0);
        if (data.message.isEmpty()) {
            data.message = tempMsg;
        }
        JSONArray resultData = jsonData.optJSONArray(4);
        // Only type 151 with a detail array goes on; detail index 1 is the user index to save.
        if (resultType != 151 || resultData == null) return;

        int loginCheck = resultData.optInt(0, 0);
        int userIndex = resultData.optInt(1, 0);
        // A level mismatch, e.g. detail [3,5] while the stored level is 2, stops here without
        // saving index 5.
        if (loginCheck != MainApp.settings.userLevel) return;

        // Store the selected user and restart through the advert screen.
        Context context = ((ConfirmLoginListener) target).holder.activity.getApplicationContext();
        // apply writes in the background, so the value is committed in memory before
        // finishAllActivities runs.
        SharedPreferences app = context.getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = app.edit();
        edit.putInt("UserIndex", userIndex);
        edit.apply();
        // Every open activity is finished before Advert is started from the holder's activity,
        // with hasadv set to 0.
        MainApp.finishAllActivities();

        Intent intent = new Intent(MainApp.application, Advert.class);
        intent.putExtra("hasadv", 0);
        ((ConfirmLoginListener) target).holder.activity.startActivity(intent);
    }
}
