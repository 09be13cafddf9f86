package com.cysaren.cz.columns;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.application.MainApp;

import app.data.BookmarkRecord;

/**
 * A tap on a home banner opens its target like the start-screen advert does: position 0 is a web
 * page in the browser, position 2 an app-market page; note holds the address or the package.
 */
public final class BannerClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final BookmarkRecord record;

    public BannerClickListener(HomeFragment fragment, BookmarkRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.playClickSound();
        if (record.position == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.note));
            if (MainApp.application.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                Toast.makeText(fragment.activity, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
            } else {
                fragment.startActivity(intent);
            }
        } else if (record.position == 2) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + record.note));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(fragment.activity, "您的手机没有安装Android应用市场。", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
