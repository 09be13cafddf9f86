package com.cysaren.cz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cysaren.app.utilitis.PageEventCallback;
import com.cysaren.app.utilitis.ResponseData;
import com.cysaren.app.utilitis.ResponseListener;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;

import adapter.TaskHolder;

/**
 * WeChat pay result page, the entry point the WeChat SDK calls back into after a PayReq (goBuy).
 * A successful payment is checked with the server (WXpay/querypay, funcid 9, through
 * WxActionRunnable 0); the app then starts again at Advert (WxActionRunnable 1), so the bought
 * book is loaded afresh. A cancelled or failed payment returns the same way without the check.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, ResponseListener {
    public IWXAPI wxApi;
    public Button backButton;
    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wxpayentry);
        backButton = findViewById(R.id.ButtonBack);
        backButton.setText("正在支付，请稍候......");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishDelayed(0);
            }
        });
        wxApi = WXAPIFactory.createWXAPI(this, MainApp.pendingMessage);
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set when the user was sent to the app market from the after-payment dialog: back from
        // there, the app returns to Advert.
        SharedPreferences sharedPreferences = getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        if (sharedPreferences.getInt(MainApp.SHOULD_GO_ADV_KEY, 0) == 1) {
            finishDelayed(500);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    /**
     * errCode 0 is paid as far as WeChat knows; the server is asked to confirm. -2 is cancelled by
     * the user; anything else failed.
     */
    @Override
    public final void onResp(BaseResp baseResp) {
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) return;
        if (baseResp.errCode == 0) {
            backButton.setText("正在确认支付结果，请稍候......");
            handler.postDelayed(new WxActionRunnable(this, 0), 1000L);
        } else if (baseResp.errCode == -2) {
            backButton.setText("支付已取消，正在返回。如未能返回请点击。");
            finishDelayed(1000);
        } else {
            backButton.setText("支付失败，正在返回。如未能返回请点击。");
            finishDelayed(1000);
        }
    }

    /**
     * The querypay (9) reply: [status, message, 9, nonce, [tradeStatus, tier, bookName, url]].
     * "SUCCESS" is paid; with tier 1 and both names the after-payment dialog is shown first.
     */
    @Override
    public final void onResponse(ResponseData responseData) {
        if (TextUtils.isEmpty(responseData.body)) {
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(responseData.body);
        } catch (JSONException e) {
            Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        if (jsonArray.optInt(0, -1) != 0) {
            Toast.makeText(this, jsonArray.optString(1, ""), Toast.LENGTH_LONG).show();
            backButton.setText("支付出现问题，请稍后再试，点击返回。");
            return;
        }
        if (jsonArray.optInt(2, 0) != 9) {
            Toast.makeText(this, "服务器获取数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray data = jsonArray.optJSONArray(4);
        String tradeStatus = data == null ? "" : data.optString(0, "");
        if (tradeStatus.equals("SUCCESS")) {
            backButton.setText("支付成功，正在返回。如未能返回请点击。");
            int tier = data.optInt(1, 0);
            String bookName = data.optString(2, "");
            String url = data.optString(3, "");
            if (tier == 1 && !TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(url)) {
                PageEventCallback callback = new TaggedCallbackHandler(28, this);
                new TaskHolder(this, bookName, url, callback).createDialog();
            } else {
                finishDelayed(1000);
            }
        } else {
            backButton.setText("支付出现问题，请稍后再试，点击返回。");
        }
    }

    @Override
    public final void onReset() {
    }

    /** Starts the app again at Advert after the delay (WxActionRunnable 1). */
    public final void finishDelayed(int delayMillis) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new WxActionRunnable(this, 1), (long) delayMillis);
    }
}
