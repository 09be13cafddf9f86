/*
 * Payment codes live in static fields, so they outlast the activity, and onCreate either redraws
 * the cached pair or sends both code requests at once. Each reply reaches onDataLoaded, keyed by
 * its funcid, and fills only its own half of the page, so the two replies may arrive in either
 * order. The two confirm buttons use their own label as state. The starting prompt sends a signed
 * order query, and the query reply rewrites the label, so the next tap closes the page instead.
 */
package com.cysaren.cz.qcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.dorralin.audio.DelayedRunnable;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.R;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * QR-code payment page, started from goBuy's "扫码支付" button with the sale price. It asks the
 * server for a WeChat (47) and an Alipay (48) payment code, draws them as QR codes, and after the
 * user has paid with another phone checks the order (querypay 9 / 12). A paid order starts the app
 * again at Advert, so the bought book is loaded afresh.
 */
public class Qcodepay extends BaseActivity {

    // The codes of the last visit, reused for 90 minutes for the same user and book.
    public static String wxTradeNo;
    /**
     * Each trade number is stored before the success check, so even a failed code reply replaces
     * the number that the confirm button later queries.
     */
    public static String aliTradeNo;
    public static Bitmap wxQrBitmap;
    public static Bitmap aliQrBitmap;
    /**
     * Set by each successful code reply, so when both succeed the later reply fixes the age that
     * the 90-minute reuse check measures.
     */
    public static long qrTime;

    public ImageView wxQrImage;
    public ImageView aliQrImage;
    public Button wxCompleteButton;
    public Button aliCompleteButton;
    public TextView wxCodeLabel;
    public TextView aliCodeLabel;

    /**
     * callType is the funcid of the request that produced the reply. Code replies (47, 48) carry
     * [0] result code, [1] message, [2] trade number and [3] payment URL, and query replies (9,
     * 12) carry the status in [0]. Missing entries read as -1 or "".
     */
    @Override
    public void onDataLoaded(int callType, String res, JSONArray data, String message) {
        Handler handler;
        // A reply without data changes nothing.
        if (data == null) return;
        switch (callType) {
            case 47: {
                int ret = data.optInt(0, -1);
                String retMsg = data.optString(1, "");
                String trade_no = data.optString(2, "");
                String code_url = data.optString(3, "");
                wxTradeNo = trade_no;
                // Only result 0 with a message of "success" in any letter case draws the code.
                // Otherwise the image stays invisible and the label keeps its "generating" text.
                if (ret == 0 && retMsg.equalsIgnoreCase("success")) {
                    Bitmap logoWxBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wxlogo);
                    // The 400x400 code has a transparent background and the WeChat logo in the
                    // middle. The same bitmap goes into the static cache for the next visit.
                    Bitmap wxBitmap = MiscUtils.createQrCodeBitmap(code_url, 400, 400, "1", Color.BLACK, this.getResources().getColor(android.R.color.transparent), logoWxBitmap);
                    wxQrImage.setImageBitmap(wxBitmap);
                    wxQrImage.setVisibility(View.VISIBLE);
                    wxCodeLabel.setText("微信扫码付款");
                    wxQrBitmap = wxBitmap;
                    qrTime = System.currentTimeMillis();
                }
                break;
            }
            case 48: {
                int ret = data.optInt(0, -1);
                String retMsg = data.optString(1, "");
                String trade_no = data.optString(2, "");
                String code_url = data.optString(3, "");
                aliTradeNo = trade_no;
                if (ret == 0 && retMsg.equalsIgnoreCase("success")) {
                    Bitmap logoAliBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_alilogo);
                    Bitmap aliBitmap = MiscUtils.createQrCodeBitmap(code_url, 400, 400, "1", Color.BLACK, this.getResources().getColor(android.R.color.transparent), logoAliBitmap);
                    aliQrImage.setImageBitmap(aliBitmap);
                    aliQrImage.setVisibility(View.VISIBLE);
                    aliCodeLabel.setText("支付宝扫码付款");
                    aliQrBitmap = aliBitmap;
                    qrTime = System.currentTimeMillis();
                }
                break;
            }
            // Only the exact status "SUCCESS" counts as paid for WeChat.
            case 9: {
                String ret = data.optString(0, "");
                if (ret.equals("SUCCESS")) {
                    wxCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    handler = new Handler();
                    // Paid: every screen closes and the app starts again at Advert, which loads
                    // the book with its bought state from the server.
                    handler.postDelayed(new DelayedRunnable(7, this), 500);//延迟500毫秒
                } else {
                    // The new label no longer matches the prompt, so the next tap closes the page
                    // and does not query again.
                    wxCompleteButton.setText("支付未成功，请稍后再试，点击返回。");
                }
                break;
            }
            case 12: {
                String ret = data.optString(0, "");
                // Alipay's query is accepted with any of three statuses; every other status,
                // including "", counts as unpaid.
                if (ret.equals("TRADE_SUCCESS") || ret.equals("TRADE_FINISHED") || ret.equals("SUCCESS")) {
                    aliCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    handler = new Handler();
                    // Paid: every screen closes and the app starts again at Advert, which loads
                    // the book with its bought state from the server.
                    handler.postDelayed(new DelayedRunnable(7, this), 500);//延迟500毫秒
                } else {
                    aliCompleteButton.setText("支付未成功，请稍后再试，点击返回。");
                }
                break;
            }
        }

    }

    /**
     * A tap sends a query only while the label is exactly the starting prompt. After a reply has
     * changed the label, a tap finishes the activity.
     */
    public class WxQueryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Button b = (Button) v;
            String bt = b.getText().toString();
            if (bt.equals("完成支付后请点击确认")) {
                String tradeno = wxTradeNo;
                // No trade number exists until a funcid 47 reply has arrived, in this visit or an
                // earlier one.
                if (tradeno == null || tradeno.length() <= 0) {
                    Toast.makeText(Qcodepay.this, "没有付款信息。", Toast.LENGTH_LONG).show();
                } else {
                    // The query carries the stored trade number and the current book id. Its reply
                    // comes back to onDataLoaded as callType 9.
                    HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(9), "marketid", "E");
                    params.put("tradeno", wxTradeNo);
                    params.put("bookid", String.valueOf(MainApp.adManager.bookId));
                    ErrorBookRequest t = new ErrorBookRequest(Qcodepay.this);
                    t.signRequest(params);
                    t.mode = 1;
                    t.url = "https://api.shop.example/v3/WXpay/querypay";
                    t.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                }
            } else {
                // Back to the buy page underneath.
                finish();
            }
        }
    }

    /**
     * The Alipay twin of the WeChat listener uses funcid 12, aliTradeNo and the Alipay query URL.
     */
    public class AliQueryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Button b = (Button) v;
            String bt = b.getText().toString();
            if (bt.equals("完成支付后请点击确认")) {
                String tradeno = aliTradeNo;
                if (tradeno == null || tradeno.length() <= 0) {
                    Toast.makeText(Qcodepay.this, "没有付款信息。", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> params = AppUtils.mapOfPairs("funcid", String.valueOf(12), "marketid", "E");
                    params.put("tradeno", aliTradeNo);
                    params.put("bookid", String.valueOf(MainApp.adManager.bookId));
                    ErrorBookRequest t = new ErrorBookRequest(Qcodepay.this);
                    t.signRequest(params);
                    t.mode = 1;
                    t.url = "https://api.shop.example/v3/ALIpay/querypay";
                    t.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
                }
            } else {
                // Back to the buy page underneath.
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class finishes at once when the session is gone; nothing more to set up then.
        if (isFinishing()) return;
        setContentView(R.layout.activity_qcodepay);
        setTitle("扫码支付");
        wxQrImage = findViewById(R.id.ivWXCode);
        aliQrImage = findViewById(R.id.ivALICode);
        wxCompleteButton = findViewById(R.id.btWXComplete);
        aliCompleteButton = findViewById(R.id.btAliComplete);
        wxCodeLabel = findViewById(R.id.tvWXCode);
        aliCodeLabel = findViewById(R.id.tvALICode);
        long nowtime = System.currentTimeMillis();
        // The key ties the cache to the current user and book; for example user 35 and book 7 give
        // "U35B7E". A cached trade number that lacks this key forces new codes.
        String tradeNo = "U" + MainApp.settings.userId + "B" + MainApp.adManager.bookId + "E";
        // Reuse the cached codes if both belong to this user and book and are younger than 90 minutes
        boolean existing = (!TextUtils.isEmpty(wxTradeNo)) && wxTradeNo.contains(tradeNo) && (!TextUtils.isEmpty(aliTradeNo)) && aliTradeNo.contains(tradeNo) && (wxQrBitmap != null) && (aliQrBitmap != null) && ((nowtime - qrTime) < 90 * 60 * 1000);
        // All conditions must hold together. Both trade numbers contain the key, both bitmaps
        // exist, and fewer than 5,400,000 ms (90 x 60 x 1000) have passed since qrTime.
        if (existing) {
            wxQrImage.setImageBitmap(wxQrBitmap);
            wxQrImage.setVisibility(View.VISIBLE);
            wxCodeLabel.setText("微信扫码付款");
            aliQrImage.setImageBitmap(aliQrBitmap);
            aliQrImage.setVisibility(View.VISIBLE);
            aliCodeLabel.setText("支付宝扫码付款");
        } else {
            Intent intent = getIntent();
            // goBuy passes the sale price (in fen) as text; without it there is nothing to pay.
            String salePrice = intent.getStringExtra("saleprice");
            // Returning here also skips the button labels and listeners set at the end of
            // onCreate.
            if (TextUtils.isEmpty(salePrice)) return;
            // The WeChat and Alipay requests differ only in funcid and URL. Both go out at once on
            // the shared executor without waiting for each other.
            HashMap<String, String> paramsWX = AppUtils.singletonMap("funcid", String.valueOf(47));
            paramsWX.put("bookid", String.valueOf(MainApp.adManager.bookId));
            paramsWX.put("marketid", "E");
            paramsWX.put("saleprice", salePrice);
            paramsWX.put("deviceid", MainApp.getAppDeviceId());
            ErrorBookRequest task;
            task = new ErrorBookRequest(this);
            task.signRequest(paramsWX);
            task.mode = 1;
            task.url = "https://api.shop.example/v3/WXpay/getpaycode";
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);


            HashMap<String, String> paramsALi = AppUtils.singletonMap("funcid", String.valueOf(48));
            paramsALi.put("bookid", String.valueOf(MainApp.adManager.bookId));
            paramsALi.put("marketid", "E");
            paramsALi.put("saleprice", salePrice);
            paramsALi.put("deviceid", MainApp.getAppDeviceId());
            task = new ErrorBookRequest(this);
            task.signRequest(paramsALi);
            task.mode = 1;
            task.url = "https://api.shop.example/v3/ALIpay/getpaycode";
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);

            // INVISIBLE keeps the images' space in the layout until a successful reply shows them.
            wxQrImage.setVisibility(View.INVISIBLE);
            aliQrImage.setVisibility(View.INVISIBLE);
            wxCodeLabel.setText("正在生成付款码");
            aliCodeLabel.setText("正在生成付款码");
        }
        // The starting label must equal the exact string the listeners compare, or every tap would
        // just close the page.
        wxCompleteButton.setText("完成支付后请点击确认");
        wxCompleteButton.setOnClickListener(new WxQueryClickListener());
        aliCompleteButton.setText("完成支付后请点击确认");
        aliCompleteButton.setOnClickListener(new AliQueryClickListener());
    }

}
