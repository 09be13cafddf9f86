package com.cysaren.cz.columns.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.DownloadHelper;
import com.cysaren.app.utilitis.FileReadyCallback;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.TipDialog;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;

import app.dorralin.audio.DelayedRunnable;
import app.listeners.AppUtils;
import app.settings.InstallPermissionClickListener;
import app.settings.SettingsClickListener;

/**
 * System settings: log out, exit, clear the cache, find a lost account back, update the app (in the
 * browser, or downloaded here and installed) and the sound settings. The rows are handled by
 * SettingsClickListener.
 */
public class sysInfo extends BaseMainFragment implements FileReadyCallback {
    /** The install-permission dialog; InstallPermissionClickListener dismisses it. */
    public AlertDialog dialog;
    /** Name of the update package being downloaded here; null until a local download starts. */
    public String updateInfo;
    public DownloadHelper downloadHelper;
    public ProgressBar progressBar;
    public TextView progressText;
    /** Polls the download progress (DelayedRunnable kind 10). */
    public Handler updateHandler;
    /** Path of the downloaded package, kept for the install after the permission page. */
    public String apkPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = "SysInfo";
        return inflater.inflate(R.layout.fragment_sysinfo, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateTitleBar(MainApp.adManager.fontName, "系统设置");
        SettingsClickListener listener = new SettingsClickListener(this);
        rootView.findViewById(R.id.llLogout).setOnClickListener(listener);
        rootView.findViewById(R.id.llExit).setOnClickListener(listener);
        rootView.findViewById(R.id.llClearCache).setOnClickListener(listener);
        rootView.findViewById(R.id.llFindBackUser).setOnClickListener(listener);
        rootView.findViewById(R.id.llUpdate).setOnClickListener(listener);
        rootView.findViewById(R.id.llSoundSetting).setOnClickListener(listener);
        TextView version = rootView.findViewById(R.id.tvVersion);
        version.setText("版本：1.0.32(10003200)");
        progressBar = rootView.findViewById(R.id.pbUpdate);
        progressText = rootView.findViewById(R.id.tvProgress);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler = null;
        }
        if (downloadHelper != null) {
            try {
                activity.unregisterReceiver(downloadHelper.downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 92 is the app-info reply asked for by the find-account row: its first element is the text
     * shown to the user.
     */
    @Override
    public void onJsonResult(int code, String tag, JSONArray data, String message) {
        if (code == 92) {
            if (data == null) {
                Toast.makeText(activity, "未能获取信息，请稍后再试。", Toast.LENGTH_LONG).show();
                return;
            }
            new TipDialog(activity, data.optString(0, ""), "找回用户", 12, null).show();
        }
    }

    /**
     * Downloads the update package (Ufiles/download, funcid 97) with the system download manager,
     * shows the progress and polls it every 200 ms. Called once the download permission is
     * granted.
     */
    public final void startLocalDownload() {
        String fileName = "app" + MainApp.appId + ".apk";
        if (MainApp.settings.fileName != null && MainApp.settings.fileName.length() > 0) {
            fileName = MainApp.settings.fileName;
        }
        File old = new File(activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (old.exists()) {
            old.delete();
        }
        HashMap<String, String> params = AppUtils.mapOfPairs("innerversion", "10003200", "appid", "com.cysaren.cz");
        params.put("userid", String.valueOf(MainApp.settings.userId));
        params.put("filename", fileName);
        params.put("appversion", MainApp.appId);
        params.put("api", "3");
        params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
        params.put("funcid", String.valueOf(97));
        params.put("nonce", MiscUtils.generateRandomString(6));
        String query = "";
        try {
            query = MiscUtils.buildSignedQuery(params, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateInfo = fileName;
        downloadHelper = new DownloadHelper(activity, "https://app.download.example/v3/Ufiles/download" + query, fileName);
        downloadHelper.callback = this;
        downloadHelper.startDownload();
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("进度：0%");
        progressText.setVisibility(View.VISIBLE);
        updateHandler = new Handler();
        updateHandler.postDelayed(new DelayedRunnable(10, this), 200L);
    }

    /**
     * The package is ready: on API 26–29 without the install permission the user is asked to
     * grant it first (InstallPermissionClickListener); otherwise it is installed at once.
     */
    @Override
    public void onFileReady(String path, long downloadId) {
        if (downloadHelper == null || downloadId != downloadHelper.downloadId) return;
        apkPath = path;
        progressBar.setProgress(100);
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 30
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("安装权限")
                    .setMessage("系统需要安装权限，才能自动下载安装软件更新包。您也可以在应用市场自行下载更新本APP。")
                    .setPositiveButton("去授权", null)
                    .setNegativeButton("取消", null)
                    .create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "去授权", new InstallPermissionClickListener(this, 0));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new InstallPermissionClickListener(this, 1));
            dialog.show();
        } else {
            installApk(activity, path);
        }
    }

    /** Back from the install-permission page (request 3): install if it was granted. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && apkPath != null) {
            if (Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls()) {
                installApk(activity, apkPath);
            } else {
                Toast.makeText(activity, "您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Hands a downloaded package to the system installer (also the app market's 本地 button). */
    public static void installApk(android.app.Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(activity, "更新包下载失败，请稍后再试。", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, "com.cysaren.cz.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
