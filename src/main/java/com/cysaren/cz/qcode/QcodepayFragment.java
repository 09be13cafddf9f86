package com.cysaren.cz.qcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.app.core.ui.BaseFragment;
import lib.app.core.util.FileUtils;
import lib.app.core.util.HttpPostTask;

import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;

import java.util.HashMap;

import org.json.JSONArray;

public class QcodepayFragment extends BaseFragment {

    public ImageView wxQrImage;
    public ImageView aliQrImage;
    public Button wxCompleteButton;
    public Button aliCompleteButton;
    public TextView wxCodeLabel;
    public TextView aliCodeLabel;

    @Override
    public void onActivityResult(int callType, String res, JSONArray data, String message, byte[] img) {
        Handler handler;
        switch (callType) {
            case 47: {
                int ret = data.optInt(0, -1);
                String retMsg = data.optString(1, "");
                String trade_no = data.optString(2, "");
                String code_url = data.optString(3, "");
                activity.wxTradeNo = trade_no;
                if (ret == 0 && retMsg.equalsIgnoreCase("success")) {
                    Bitmap logoWxBitmap = FileUtils.loadBitmap(activity, R.drawable.ic_wxlogo, 400, 400, true);
                    Bitmap wxBitmap = FileUtils.createQrCode(code_url, 400, 400, "UTF-8", "H", "1", Color.BLACK, this.getResources().getColor(android.R.color.transparent), logoWxBitmap, 0.20F);
                    wxQrImage.setImageBitmap(wxBitmap);
                    wxQrImage.setVisibility(View.VISIBLE);
                    wxCodeLabel.setText("微信扫码付款");
                    activity.wxQrBitmap = wxBitmap;
                    activity.qrTime = System.currentTimeMillis();
                }
                break;
            }
            case 48: {
                int ret = data.optInt(0, -1);
                String retMsg = data.optString(1, "");
                String trade_no = data.optString(2, "");
                String code_url = data.optString(3, "");
                activity.aliTradeNo = trade_no;
                if (ret == 0 && retMsg.equalsIgnoreCase("success")) {
                    Bitmap logoAliBitmap = FileUtils.loadBitmap(activity, R.drawable.ic_alilogo, 400, 400, true);
                    Bitmap aliBitmap = FileUtils.createQrCode(code_url, 400, 400, "UTF-8", "H", "1", Color.BLACK, this.getResources().getColor(android.R.color.transparent), logoAliBitmap, 0.20F);
                    aliQrImage.setImageBitmap(aliBitmap);
                    aliQrImage.setVisibility(View.VISIBLE);
                    aliCodeLabel.setText("支付宝扫码付款");
                    activity.aliQrBitmap = aliBitmap;
                    activity.qrTime = System.currentTimeMillis();
                }
                break;
            }
            case 9: {
                String ret = data.optString(0, "");
                if (ret.equals("SUCCESS")) {
                    wxCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            activity.navController.navigate(R.id.navigation_gobuy);
                        }
                    };
                    handler.postDelayed(r, 500);//延迟500毫秒
                    MainApp.settings.paidBookIds.add(MainApp.settings.bookId);
                    activity.selectedPosition = -1;
                    activity.cachedPosition = -1;
                    activity.draftPosition = -1;
                    activity.resultPosition = -1;
                    activity.lastPosition = -1;
                    activity.tempPosition = -1;
                } else {
                    wxCompleteButton.setText("支付未成功，请稍后再试，点击返回。");
                }
                break;
            }
            case 12: {
                String ret = data.optString(0, "");
                if (ret.equals("TRADE_SUCCESS") || ret.equals("TRADE_FINISHED") || ret.equals("SUCCESS")) {
                    aliCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            activity.navController.navigate(R.id.navigation_gobuy);
                        }
                    };
                    handler.postDelayed(r, 500);//延迟500毫秒
                    MainApp.settings.paidBookIds.add(MainApp.settings.bookId);
                    activity.selectedPosition = -1;
                    activity.cachedPosition = -1;
                    activity.draftPosition = -1;
                    activity.resultPosition = -1;
                    activity.lastPosition = -1;
                    activity.tempPosition = -1;
                } else {
                    aliCompleteButton.setText("支付未成功，请稍后再试，点击返回。");
                }
                break;
            }
        }

    }

    public class WxQueryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Button b = (Button) v;
            String bt = b.getText().toString();
            if (bt.equals("完成支付后请点击确认")) {
                String tradeno = activity.wxTradeNo;
                if (tradeno == null || tradeno.length() <= 0) {
                    Toast.makeText(activity, "没有付款信息。", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("marketid", "A");
                    params.put("tradeno", activity.wxTradeNo);
                    params.put("bookid", String.valueOf(MainApp.settings.bookId));
                    HttpPostTask t = new HttpPostTask("https://api.shop.example/v3/WXpay/querypay", 9, params, activity);
                    t.executeOnExecutor(executor);
                }
            } else {
                activity.navController.navigate(R.id.navigation_gobuy);
            }
        }
    }

    public class AliQueryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Button b = (Button) v;
            String bt = b.getText().toString();
            if (bt.equals("完成支付后请点击确认")) {
                String tradeno = activity.aliTradeNo;
                if (tradeno == null || tradeno.length() <= 0) {
                    Toast.makeText(activity, "没有付款信息。", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("marketid", "A");
                    params.put("tradeno", activity.aliTradeNo);
                    params.put("bookid", String.valueOf(MainApp.settings.bookId));
                    HttpPostTask t = new HttpPostTask("https://api.shop.example/v3/ALIpay/querypay", 12, params, activity);
                    t.executeOnExecutor(executor);
                }
            } else {
                activity.navController.navigate(R.id.navigation_gobuy);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wxQrImage = rootView.findViewById(R.id.ivWXCode);
        aliQrImage = rootView.findViewById(R.id.ivALICode);
        wxCompleteButton = rootView.findViewById(R.id.btWXComplete);
        aliCompleteButton = rootView.findViewById(R.id.btAliComplete);
        wxCodeLabel = rootView.findViewById(R.id.tvWXCode);
        aliCodeLabel = rootView.findViewById(R.id.tvALICode);
        long nowtime = System.currentTimeMillis();
        String tradeNo = "U" + MainApp.settings.userId + "B" + MainApp.settings.bookId + "A";
        // Reuse the cached codes if both belong to this user and book and are younger than 90 minutes
        boolean existing = (!TextUtils.isEmpty(activity.wxTradeNo)) && activity.wxTradeNo.contains(tradeNo) && (!TextUtils.isEmpty(activity.aliTradeNo)) && activity.aliTradeNo.contains(tradeNo) && (activity.wxQrBitmap != null) && (activity.aliQrBitmap != null) && ((nowtime - activity.qrTime) < 90 * 60 * 1000);
        if (existing) {
            wxQrImage.setImageBitmap(activity.wxQrBitmap);
            wxQrImage.setVisibility(View.VISIBLE);
            wxCodeLabel.setText("微信扫码付款");
            aliQrImage.setImageBitmap(activity.aliQrBitmap);
            aliQrImage.setVisibility(View.VISIBLE);
            aliCodeLabel.setText("支付宝扫码付款");
        } else {
            Bundle b = getArguments();
            if (b == null) return;
            int salePrice = b.getInt("saleprice", 9999);
            HashMap<String, String> paramsWX = new HashMap<String, String>();
            paramsWX.put("bookid", String.valueOf(MainApp.settings.bookId));
            paramsWX.put("marketid", "A");
            paramsWX.put("saleprice", String.valueOf(salePrice));
            paramsWX.put("deviceid", MainApp.channel);
            HttpPostTask task;
            task = new HttpPostTask("https://api.shop.example/v3/WXpay/getpaycode", 47, paramsWX, activity);
            task.executeOnExecutor(executor);


            HashMap<String, String> paramsALi = new HashMap<String, String>();
            paramsALi.put("bookid", String.valueOf(MainApp.settings.bookId));
            paramsALi.put("marketid", "A");
            paramsALi.put("saleprice", String.valueOf(salePrice));
            paramsALi.put("deviceid", MainApp.channel);
            task = new HttpPostTask("https://api.shop.example/v3/ALIpay/getpaycode", 48, paramsALi, activity);
            task.executeOnExecutor(executor);

            wxQrImage.setVisibility(View.INVISIBLE);
            aliQrImage.setVisibility(View.INVISIBLE);
            wxCodeLabel.setText("正在生成付款码");
            aliCodeLabel.setText("正在生成付款码");
        }
        wxCompleteButton.setText("完成支付后请点击确认");
        wxCompleteButton.setOnClickListener(new QcodepayFragment.WxQueryClickListener());
        aliCompleteButton.setText("完成支付后请点击确认");
        aliCompleteButton.setOnClickListener(new QcodepayFragment.AliQueryClickListener());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "QcodePay";
        layoutId = R.layout.fragment_qcodepay;
        View v = inflater.inflate(R.layout.fragment_qcodepay, container, false);
        return v;
    }

}
