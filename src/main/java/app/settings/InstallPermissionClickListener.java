/*
 * Answers a button of the install-permission dialog held by a sysInfo host: mode 0 opens the
 * system page where this package can be allowed to install unknown apps, and any other mode
 * reports the refusal with a toast.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.cysaren.cz.columns.settings.sysInfo;

public final class InstallPermissionClickListener implements DialogInterface.OnClickListener {
    // 0: open the "install unknown apps" settings page, otherwise: permission refused
    public final int mode;
    public final sysInfo info;

    public InstallPermissionClickListener(sysInfo info, int mode) {
        this.mode = mode;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // The package: URI narrows the settings page to this app, and starting it for a
                // result with code 3 lets the host receive the outcome under that request code.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + info.activity.getPackageName()));
                info.startActivityForResult(intent, 3);
                info.dialog.dismiss();
                break;
            default:
                Toast.makeText(info.activity, "您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
                // Both branches dismiss the host's dialog field, not the dialog passed to onClick.
                info.dialog.dismiss();
        }
    }
}
