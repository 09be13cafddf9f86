/*
 * Shows a given bitmap enlarged in a square popup centred on the host screen when a view is
 * clicked. The click sound, layout inflation and popup anchor all come from the activity of the
 * adapter's host, which is read as an AppMarket.
 */
package com.cysaren.cz.columns;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import adapter.ItemListAdapter;

public final class BigImageClickListener implements View.OnClickListener {
	public final BitmapDrawable image;
	public final ItemListAdapter fragment;
	public BigImageClickListener(ItemListAdapter holder, BitmapDrawable drawable){
		fragment = holder;
		image = drawable;
	}

	@Override
	public final void onClick(View v) {
		// The adapter's host must be an AppMarket, or this cast throws ClassCastException.
		AppMarket market = (AppMarket)fragment.host;
		market.activity.playClickSound();
		PopupWindow popwin = new PopupWindow();
		// The side is 70% of the smaller of MainApp.reserved and MainApp.sessionCount, so the
		// popup is square. For example, 1080 and 1920 give (int)(1080*0.7) = 756.
		popwin.setHeight((int)(Math.min(MainApp.reserved,MainApp.sessionCount)*0.7));
		popwin.setWidth((int)(Math.min(MainApp.reserved,MainApp.sessionCount)*0.7));
		popwin.setBackgroundDrawable(new ColorDrawable(market.getResources().getColor(R.color.colorWhite)));
		popwin.setFocusable(true);
		View contentView = View.inflate(market.activity,R.layout.popwindow_bigimg,null);
		ImageView imageView = contentView.findViewById(R.id.ivBigimg);
		imageView.setImageDrawable(image);
		popwin.setContentView(contentView);
		// Anchoring on the decor view with CENTER and no offset centres the popup in the whole
		// window.
		popwin.showAtLocation(market.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
