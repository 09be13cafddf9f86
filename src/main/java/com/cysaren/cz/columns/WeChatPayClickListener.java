/*
 * Sends a WeChat pay order request for the current book when the pay button is tapped, unless the
 * book is already marked as bought, in which case it only shows a toast. It reads the sale price
 * that goBuy stored from its book-detail reply, so a tap before that reply arrives sends the
 * field's default of zero.
 */
package com.cysaren.cz.columns;

import com.cysaren.app.utilitis.MiscUtils;

import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;

import java.util.HashMap;

public final class WeChatPayClickListener implements View.OnClickListener {
    public final goBuy fragment;

    public WeChatPayClickListener(goBuy fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (MainApp.adManager.nightMode) {
            Toast.makeText(fragment.activity, "本用户已经购买此书，请勿重复购买。", Toast.LENGTH_SHORT).show();
        } else {
            ErrorBookRequest task = new ErrorBookRequest(fragment.activity);
            // Function id 6 is one of the codes that goBuy.onJsonResult handles in its WeChat
            // payment branch.
            String funcId = String.valueOf(6);
            String salePrice = String.valueOf(fragment.salePrice);
            final HashMap<String, String> params = AppUtils.mapOfPairs(
                    "funcid",
                    funcId,
                    "marketid",
                    "E");
            params.put("bookid", String.valueOf(MainApp.adManager.bookId));
            params.put("saleprice", salePrice);
            params.put("deviceid", MainApp.getAppDeviceId());
            params.put("mobileinfo", MiscUtils.getSystemInfo());
            task.signRequest(params);
            task.mode = 1;
            task.url = "https://app.bookstore.example/v3/WXpay/wxreqpay";
            String[] array = new String[]{};
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor, array);
        }
    }
}
