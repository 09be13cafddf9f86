package com.cysaren.cz.columns;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import adapter.ItemListAdapter;

// Opens the app market page for the package name stored in the clicked view's tag
public final class OpenMarketListener implements View.OnClickListener {
    public final ItemListAdapter marketHolder;

    public OpenMarketListener(ItemListAdapter holder) {
        this.marketHolder = holder;
    }

    @Override
    public void onClick(View view) {
        ItemListAdapter holder = this.marketHolder;
        // A tag that is not a String throws here, outside the try.
        String pckName = (String) view.getTag();
        try {
            Uri uriMarket = Uri.parse("market://details?id=" + pckName);
            Intent localIntent = new Intent(Intent.ACTION_VIEW, uriMarket);
            localIntent.addFlags(268435456);
            ((AppMarket) holder.host).startActivity(localIntent);
        } catch (Exception e) {
            Toast.makeText(((AppMarket) holder.host).activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
	}

}
