package app.listeners;

import adapter.BackgroundTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.widget.Toast;

import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;

/**
 * 对话框按钮监听器。
 * 按 mode 处理：0 打开未知来源安装设置，1 拒绝权限后退出应用，其他取消出现SSL错误的加载。
 */
public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * target is a SplashActivity for modes 0 and 1, and a BackgroundTask for any other mode.
	 */
	public final int mode;
	public final Object target;

	public PermissionDialogClickListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				// 打开允许安装未知来源应用的设置页。
				SplashActivity activity = (SplashActivity) target;
				Uri packageURI = Uri.parse("package:" + activity.getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
				// Request code 3 lets the activity recognise this result when it returns.
				activity.startActivityForResult(intent, 3);
				activity.permissionDialog.dismiss();
				return;
			}
			case 1: {
				// 用户拒绝权限，提示后退出应用。
				SplashActivity activity = (SplashActivity) target;
				Toast.makeText(activity, "您拒绝了权限申请，无法使用应用。", Toast.LENGTH_SHORT).show();
				activity.permissionDialog.dismiss();
				// 退出应用。
				MainApp.exitApp();
				return;
			}
			default: {
				BackgroundTask task = (BackgroundTask)target;
				SslErrorHandler handler = (SslErrorHandler) task.extra;
				// Cancelling stops the load that raised the SSL error.
				handler.cancel();
				// payload must be an Activity; it is finished after the load is cancelled.
				Activity activity = (Activity) task.payload;
                activity.finish();
				return;
			}
		}
	}
}
