/*
 * Dispatches clicks on the system settings screen by view id after a click sound. Account
 * cancellation and cache clearing each ask for confirmation in a TipDialog, whose answer goes to a
 * CheckClickListener built with code 25 and this listener. Exit closes the app, and the
 * recover-user row requests app info with code 92. Update offers local or browser download, and
 * the sound row opens its own screen.
 */
package app.settings;

import android.app.AlertDialog;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.settings.sysInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.TipDialog;

import app.dorralin.audio.CheckClickListener;

public final class SettingsClickListener implements View.OnClickListener {
    public final sysInfo host;

    public SettingsClickListener(sysInfo host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.activity.playClickSound();
        switch (v.getId()) {
            case R.id.llLogout:
                int requestCode = 25;
                // The text warns that cancelling the account signs the user out and clears login
                // data, study and purchase records without uninstalling the app, so the next login
                // counts as a new user.
                TipDialog tipDialog = new TipDialog(host.activity,
                        "注销后，您将退出App，您将在本应用的所有个人登录信息、学习记录、购买记录将会被清除，但应用不会从您的手机中删除。下次登录时系统将会把您作为全新的用户。",
                        "确定要注销吗？", 6, new CheckClickListener(requestCode, this));
                tipDialog.show();
                break;
            case R.id.llExit:
                MainApp.exitApp();
                break;
            case R.id.llClearCache:
                // The same request code 25 is used as for logout; the two dialogs differ only in
                // their text and the fourth argument, 10 instead of 6.
                requestCode = 25;
                tipDialog = new TipDialog(host.activity,
                        "清除缓存后，再进行学习将重新下载资料，需要消耗一定的网络流量。",
                        "确定要清除吗？", 10, new CheckClickListener(requestCode, this));
                tipDialog.show();
                break;
            case R.id.llFindBackUser:
                ErrorBookRequest task = new ErrorBookRequest(host.activity);
                task.fetchAppInfo(String.valueOf(92));
                break;
            case R.id.llUpdate:
                // The download-choice dialog appears only when host.updateInfo is null; otherwise
                // the click does nothing.
                if (host.updateInfo == null) {
                    new AlertDialog.Builder(host.activity)
                            .setTitle("更新App")
                            .setMessage("请选择安装包下载方式。")
                            .setPositiveButton("本地下载", new UpdateDialogClickListener(this, 1))
                            .setNegativeButton("浏览器下载", new UpdateDialogClickListener(this, 0))
                            .show();
                }
                break;
            case R.id.llSoundSetting:
                host.activity.navController.navigate(R.id.id_SoundSetting);
        }
    }
}
