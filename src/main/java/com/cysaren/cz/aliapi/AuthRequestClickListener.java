package com.cysaren.cz.aliapi;

import android.view.View;

import com.cysaren.app.utilitis.ErrorBookRequest;

import java.util.HashMap;

import app.listeners.AppUtils;

/**
 * The "支付宝帐号授权" button: asks the server for the Alipay auth string (ALIpay/findaliauth,
 * funcid 43). The reply goes to Alifind.onResponse, which starts the Alipay authorisation.
 */
public final class AuthRequestClickListener implements View.OnClickListener {
    public final Alifind activity;

    public AuthRequestClickListener(Alifind activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ErrorBookRequest request = new ErrorBookRequest(activity);
        HashMap<String, String> params = AppUtils.singletonMap("funcid", String.valueOf(43));
        request.signRequest(params);
        request.mode = 1;
        request.url = "https://api.example/v3/ALIpay/findaliauth";
        request.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);
    }
}
