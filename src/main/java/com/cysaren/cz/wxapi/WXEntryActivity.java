/*
 * Activity that receives WeChat SDK callbacks and shows a WeChat login screen. onCreate builds the
 * IWXAPI with MainApp.pendingMessage as the app id and hands the launch intent to it, as
 * onNewIntent does for later intents. The SDK then calls onReq or onResp. A successful auth whose
 * state matches MainApp.settings.email either returns to SplashActivity or, for a ReLogin state,
 * is sent to the server, and the server reply is handled in onResponse. onResume and onPause add
 * and remove a receiver that re-registers the app id.
 */
package com.cysaren.cz.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ResponseData;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ResponseListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.PayItems.SelectUserDialog;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, ResponseListener {
    /**
     * Replaced on every onCreate; the refresh receiver and onNewIntent use whichever instance was
     * created last.
     */
    public static IWXAPI wxApi;
    public Button loginButton;
    public BroadcastReceiver refreshReceiver;

    @Override // com.cysaren.app.utilitis.ResponseListener
    public final void onReset() {
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        wxApi = WXAPIFactory.createWXAPI(this, MainApp.pendingMessage, true);
        wxApi.registerApp(MainApp.pendingMessage);
        setContentView(R.layout.activity_wxentry);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.container);
        // When the stored email value contains "Share" the login container is hidden, but the
        // views below are still set up and the intent is still handled.
        if (MainApp.settings.email.contains("Share")) {
            constraintLayout.setVisibility(View.GONE);
        } else {
            constraintLayout.setVisibility(View.VISIBLE);
        }
        this.loginButton = (Button) constraintLayout.findViewById(R.id.btLogin);
        ImageView imageView = (ImageView) constraintLayout.findViewById(R.id.ivWX);
        setTitle("登录");
        TextView textView = (TextView) constraintLayout.findViewById(R.id.tvPrivatePolicy);
        textView.getPaint().setAntiAlias(true);
        SpannableString spannableString = new SpannableString("不同意跳转到微信授权（点此返回）");
        // Indices 11 to 15 cover the four characters 点此返回 ("tap here to go back") inside the
        // parentheses, so only they are styled and clickable.
        spannableString.setSpan(new StyleSpan(2), 11, 15, 33);
        spannableString.setSpan(new StartClickListener(this), 11, 15, 33);
        textView.setText(spannableString);
        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // keeps the tapped text from being shaded.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        this.loginButton.setImeActionLabel("微信账号授权", 6);
        this.loginButton.setOnClickListener(new LoginClickListener(this));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_wechatw);
        // The icon is shifted 24 pixels right; if dp36 resolves to 108 pixels, its bounds run from
        // 24 to 132 across and 0 to 108 down.
        drawable.setBounds(24, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp36) + 24, getResources().getDimensionPixelSize(R.dimen.App_size_dp36));
        this.loginButton.setCompoundDrawables(drawable, null, null, null);
        this.loginButton.setEnabled(true);
        this.loginButton.setText("微信账号授权");
        imageView.setVisibility(View.VISIBLE);
        TextView textView2 = (TextView) constraintLayout.findViewById(R.id.tvBottom);
        textView2.setText(getString(R.string.app_name));
        Drawable drawable2 = getResources().getDrawable(R.drawable.logo_bar);
        drawable2.setBounds(0, 0, 36, 36);
        textView2.setCompoundDrawables(drawable2, null, null, null);
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one the activity
        // started with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        BroadcastReceiver broadcastReceiver = this.refreshReceiver;
        if (broadcastReceiver != null) {
            // Setting the field to null keeps a second onPause from unregistering the same
            // receiver again; onResume creates a new one.
            unregisterReceiver(broadcastReceiver);
            this.refreshReceiver = null;
        }
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public final void onReq(BaseReq baseReq) {
        // Requests from WeChat have their type read but are otherwise ignored.
        baseReq.getType();
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public final void onResp(BaseResp baseResp) {
        // Only errCode 0 is handled; any other code does nothing and leaves the activity open.
        if (baseResp.errCode == 0) {
            int type = baseResp.getType();
            if (type == 1) {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String str = resp.state;
                String str2 = resp.code;
                // The state must equal the stored email value exactly, or the auth is rejected;
                // the contains checks below then choose the action from that same value.
                if (!str.equals(MainApp.settings.email)) {
                    Toast.makeText(this, "微信验证失败。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For FakeLogin the activity finishes with RESULT_OK (-1) and an intent naming
                // SplashActivity.
                if (str.contains("FakeLogin")) {
                    Intent intent = new Intent();
                    intent.setClass(this, SplashActivity.class);
                    setResult(-1, intent);
                    finish();
                    return;
                } else if (str.contains("ReLogin")) {
                    // The type 93 sent here with the auth code is the value onResponse expects
                    // back at index 2 before it opens the user picker.
                    new ErrorBookRequest(this).findPayment(String.valueOf(93), str2);
                    return;
                }
                return;
            }
            if (type == 2) {
                Toast.makeText(this, "微信分享成功。", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        this.refreshReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public final void onReceive(Context context, Intent intent) {
                WXEntryActivity.wxApi.registerApp(MainApp.pendingMessage);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.refreshReceiver, intentFilter);
        }
    }

    @Override // com.cysaren.app.utilitis.ResponseListener
    public final void onResponse(ResponseData responseData) {
        // An empty or null body is reported, and nothing is parsed.
        if (TextUtils.isEmpty(responseData.body)) {
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONArray jSONArray = new JSONArray(responseData.body);
            // Index 0 is a status, index 2 a type and index 4 the list for the dialog. For
            // example, [0, x, 93, y, [...]] opens SelectUserDialog, [1, ...] shows the
            // payment-not-found message, and a missing index 0 defaults to -1, so it also counts
            // as not found.
            int optInt = jSONArray.optInt(0, -1);
            int optInt2 = jSONArray.optInt(2, 0);
            if (optInt != 0) {
                Toast.makeText(this, "未找到您的付费信息，请确认您选择的课本是否正确。", Toast.LENGTH_LONG).show();
                return;
            }
            if (optInt2 == 93) {
                // The dialog is shown on MainActivity from the activity stack because this
                // activity finishes right after; if MainActivity is absent, it still finishes and
                // no dialog appears.
                MainActivity mainActivity = (MainActivity) MainApp.activityStack.get("com.cysaren.cz.MainActivity");
                if (mainActivity != null) {
                    new SelectUserDialog(mainActivity, jSONArray.optJSONArray(4)).show();
                }
                finish();
                return;
            }
            Toast.makeText(this, "服务器获取数据错误。", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
