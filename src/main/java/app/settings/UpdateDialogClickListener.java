/*
 * Answers the two buttons of the update dialog built by SettingsClickListener. Mode 0 builds a
 * signed download URL and opens it in an external browser. Any other mode asks the host activity
 * for a download permission using request code 4, with the answer handled by a CheckClickListener
 * built with code 24. Both paths dismiss the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.settings.sysInfo;
import com.cysaren.app.utilitis.MiscUtils;

import app.dorralin.audio.CheckClickListener;
import app.listeners.AppUtils;

import java.util.HashMap;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    // 0: download in the browser, otherwise: download locally after the permission request
    public final int mode;
    public final SettingsClickListener owner;

    public UpdateDialogClickListener(SettingsClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                String nonce = MiscUtils.generateRandomString(6);
                // The parameters carry the app id, versions, user id, API level, a Unix time in
                // seconds, function code 97 and a six-character nonce; the map goes through
                // buildSignedQuery with argument 1, and its result is appended to the download
                // path.
                HashMap<String, String> params = AppUtils.mapOfPairs("innerversion", "10003200",
                        "appid", "com.cysaren.cz");
                params.put("userid", String.valueOf(MainApp.settings.userId));
                params.put("appversion", MainApp.appId);
                params.put("api", "3");
                params.put("time", String.valueOf((int)(System.currentTimeMillis() / 1000L)));
                params.put("funcid", String.valueOf(97));
                params.put("nonce", nonce);
                // If buildSignedQuery throws, the query stays empty and the bare download path is
                // opened.
                String query = "";
                try {
                    query = MiscUtils.buildSignedQuery(params, 1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Uri uri = Uri.parse("https://app.download.example/v3/Ufiles/downloadmax" + query);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is started only when at least one activity can handle ACTION_VIEW for
                // the URI; with none, startActivity would throw, so a toast saying no browser is
                // available appears instead.
                boolean safe = MainApp.application.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
                sysInfo info = owner.host;
                if (!safe) {
                    info.startActivity(intent);
                } else {
                    Toast.makeText(owner.host.activity, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                break;
            default:
                owner.host.activity.requestPermissionsWithRationale(4, new CheckClickListener(24, this),
                        "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
                dialog.dismiss();
        }
    }
}
