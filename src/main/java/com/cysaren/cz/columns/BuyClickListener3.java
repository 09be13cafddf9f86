/*
 * When clicked, sends a signed request to a payment endpoint for the current book at the page's
 * sale price. If MainApp.adManager.nightMode is set, it shows a short toast instead and sends
 * nothing. The request goes to ErrorBookRequest's shared cached executor, so onClick returns at
 * once.
 */
package com.cysaren.cz.columns;

import com.cysaren.app.utilitis.MiscUtils;

import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;

import java.util.HashMap;


public final class BuyClickListener3 implements View.OnClickListener {
    public final goBuy buyPage;
    public BuyClickListener3(goBuy page){
        buyPage = page;
    }

    @Override
    public final void onClick(View v) {
        if(MainApp.adManager.nightMode){
            Toast.makeText(buyPage.activity, "本用户已经购买此书，请勿重复购买。",Toast.LENGTH_SHORT).show();
        }
        else{
            ErrorBookRequest task = new ErrorBookRequest(buyPage.activity);
            String func = String.valueOf(10);
            String bkid = String.valueOf(MainApp.adManager.bookId);
            String prc = String.valueOf(buyPage.salePrice);
            // The request carries funcid 10, marketid "E", the book id, the sale price, the device
            // id and system info, all as strings.
            HashMap<String,String> map = AppUtils.mapOfPairs("funcid", func, "marketid", "E");
            map.put("bookid", bkid);
            map.put("saleprice",prc);
            map.put("deviceid",MainApp.getAppDeviceId());
            map.put("mobileinfo", MiscUtils.getSystemInfo());
            // signRequest runs only after every field is in the map, so it sees the complete set
            // of fields.
            task.signRequest(map);
            // mode and url are set after signing but before execution, so the task has them when
            // it runs.
            task.mode = 1;
            task.url = "https://api.example/v3/ALIpay/alireqpay";
            task.executeOnExecutor(ErrorBookRequest.cachedExecutor);
        }
    }

}
