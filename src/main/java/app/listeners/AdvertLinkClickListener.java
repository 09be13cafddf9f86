/*
 * Opens the link of the advert's current BookmarkRecord on click, unless ad blocking is on;
 * position 0 treats note as a URL for a browser, position 2 treats it as a package id for an
 * Android market details page, and other positions do nothing.
 */
package app.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaren.cz.Advert;
import com.cysaren.cz.application.MainApp;

import app.data.BookmarkRecord;

/**
 * Opens the advert's target: a web page (type 0) or an app-market page (type 2).
 */
public final class AdvertLinkClickListener implements View.OnClickListener {
    public final Advert advert;

    public AdvertLinkClickListener(Advert activity) {
        advert = activity;
    }

    @Override
    public void onClick(View view) {
        if (MainApp.isAdBlocked) {
            return;
        }
        Advert active = advert;
        // Set before the position is checked, so it also happens when no browser is found, the
        // market launch fails or the position matches neither case.
        active.needsBookReload = true;
        BookmarkRecord item = active.advItem;
        if (item.position == 0) {
            Uri uri = Uri.parse(item.note);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checks for a matching activity first, so a missing browser shows a toast rather than
            // letting startActivity throw.
            if (MainApp.application.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                Toast.makeText(active, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
            } else {
                active.startActivity(intent);
            }
        } else if (item.position == 2) {
            // No pre-check is made here; a failed launch throws, and the catch shows a toast
            // instead.
            try {
                Uri uri = Uri.parse("market://details?id=" + active.advItem.note);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                active.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(active, "您的手机没有安装Android应用市场。", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
