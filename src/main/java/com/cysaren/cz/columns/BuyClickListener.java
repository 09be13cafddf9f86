/*
 * Handles taps on a goBuy screen's buy button, choosing between the scan-to-pay screen and the
 * app-market page by codePayButton's current label.
 */
package com.cysaren.cz.columns;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.qcode.Qcodepay;

public final class BuyClickListener implements View.OnClickListener {
    public final goBuy owner;

    public BuyClickListener(goBuy goBuy) {
        this.owner = goBuy;
    }

    @Override
    public void onClick(View view) {
       goBuy goBuy = this.owner;
		// The branch goes by the button's visible text, so changing that label string changes
		// which path runs.
		if("扫码支付".equals(goBuy.codePayButton.getText().toString())){
			Intent i=new Intent(goBuy.activity,Qcodepay.class);
			i.putExtra("saleprice",String.valueOf(goBuy.salePrice));
			goBuy.startActivity(i);
		}else{
			// With no market app to handle ACTION_VIEW, startActivity throws; the catch shows a
			// toast instead.
			try{ 
				Uri uri = Uri.parse("market://details?id="+"com.cysaren.cz"); 
				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				goBuy.startActivity(it);
			}catch(Exception e){  
				Toast.makeText(goBuy.activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();  
				e.printStackTrace();  
			} 
		}
    }
}
