package com.cysaren.cz;

import app.data.BookmarkRecord;
import app.listeners.DelayedRunnable;
import app.listeners.SplashActivityCallbacks;
import app.reveal.LoginDialog;
import tasks.DownloadTask;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.DownloadHelper;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.PrivacyPolicyDialog;
import com.cysaren.cz.application.MainApp;

import androidx.transition.ILliI_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 启动页: privacy consent, the start-up config from the server (login 1), the update offer, the
 * sound and ad files, the sign-in, then the Advert page.
 */
public class SplashActivity extends BaseActivity {
    /** Request code of the unknown-sources settings page opened for the update install. */
    public static final int REQUEST_INSTALL = 3;
    /** Download id of the update package (DownloadManager). */
    public static long downloadResult;
    /** The sound files every screen plays, kept in the files directory. */
    public static final String[] SOUND_FILES = {"click.mp3", "wrong.mp3", "right.mp3", "sucess.mp3", "fail.mp3"};

    public ProgressBar waitAnimation;
    public SplashHandler splashHandler;
    public Button retryButton;
    public ProgressBar progressBar;
    public TextView progressText;
    public long startTime;

    public Handler handler;
    public Runnable progressRunnable;
    public DownloadHelper downloadHelper;

    public String apkPath;
    /** The text shown in the sign-in dialog. */
    public String loginMode;
    /** Files fetched at start and how many have come back. */
    public int loadedCount;
    public int totalCount;
    /** Set once the update offer was shown, so handleConfig does not offer it twice. */
    public boolean updateOffered;

    public AlertDialog installDialog;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;

        if (Build.VERSION.SDK_INT < 23) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        } else {
            Network network = connectivity.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities nc = connectivity.getNetworkCapabilities(network);
                return nc != null &&
                        (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            }
        }

        return false;
    }

    public interface DialogCallback {
        void onResult(boolean isPositive);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startTime = System.currentTimeMillis();


        // 自动调整界面
        RelativeLayout layout = findViewById(R.id.rlSplash);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metric = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metric);
            MainApp.reserved = metric.widthPixels;
            MainApp.sessionCount = metric.heightPixels;
            MainApp.scaleDensity = metric.scaledDensity;
        } else {
            MainApp.reserved = 720;
            MainApp.sessionCount = 1280;
        }

        retryButton = findViewById(R.id.btRetry);
        retryButton.setOnClickListener(new RetryClickListener());

        progressBar = findViewById(R.id.dlProgress);
        progressText = findViewById(R.id.tvProgress);
        progressRunnable = new DelayedRunnable(this, 1);

        TextView cpText = findViewById(R.id.tvCompany);
        cpText.setText("示例工作室");
        TextView copyrightText = findViewById(R.id.tvCopyright);
        copyrightText.setText("CopyRight© 2019-2020 ICP备00000000号");

        // 添加等待动画
        int verSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp32);
        int horSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp32);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(horSize, verSize);
        params.addRule(RelativeLayout.ABOVE, R.id.llContent);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
        splashHandler = new SplashHandler(this);
        waitAnimation = new ProgressBar(this);
        waitAnimation.setIndeterminate(true);
        waitAnimation.setLayoutParams(params);
        layout.addView(waitAnimation);

        // The policy is agreed once; until then the dialog comes first and restart() goes on.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        if (sp.getInt("AgreePrivacy", 0) != 1) {
            PrivacyPolicyDialog policy = new PrivacyPolicyDialog(this, "请您在使用前仔细阅读用户协议和隐私政策，同意后开始使用。", new SplashActivityCallbacks(this));
            Dialog policyDialog = (Dialog) policy.dialog;
            policyDialog.setContentView((View) policy.view);
            policyDialog.setCancelable(false);
            policyDialog.show();
            return;
        }
        startRequest();
    }

    /** The privacy policy was agreed: remember it and carry on with the start. */
    public final void restart() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE).edit();
        editor.putInt("AgreePrivacy", 1);
        editor.apply();
        startRequest();
    }

    public final void startRequest() {
        if (isNetworkAvailable(getApplicationContext())) {
            requestStatus();
        } else {
            Toast.makeText(this, "无网络，请连接网络。", Toast.LENGTH_LONG).show();
            retryButton.setText("重试");
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public final void installApk(String path0) {
        apkPath = path0;
        if (apkPath == null || apkPath.length() < 3)
            return;

        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);

        Uri path = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < 23) {
            path = downloadHelper.downloadManager.getUriForDownloadedFile(downloadHelper.downloadId);
        } else if (Build.VERSION.SDK_INT < 24) {
            path = Uri.fromFile(getDownloadedFile(downloadResult));
        } else {
            // Android 7.0的安装方式
            File file = new File(apkPath);
            if (file.exists()) {
                path = FileProvider.getUriForFile(this, "com.cysaren.cz.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        if (path != null) {
            intent.setDataAndType(path, "application/vnd.android.package-archive");
            startActivity(intent);
            Process.killProcess(Process.myPid());  // 退出应用
            finish();
        }
    }

    public File getDownloadedFile(long downloadedId) {
        File file = null;
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (dm == null || downloadedId == -1L) {
            return null;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        // 根据下载ID查询信息
        query.setFilterById(downloadedId);
        // 设置下载状态为已下载
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = dm.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(Objects.requireNonNull(Uri.parse(filePath).getPath()));
                }
            }
            cursor.close();
        }
        return file;
    }

    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            retryButton.setVisibility(View.GONE);
            waitAnimation.setVisibility(View.VISIBLE);
            startRequest();
        }
    }

    public static class SplashHandler extends Handler {
        public static WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity splashActivity) {
            SplashHandler.activityRef = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SplashActivity activity = activityRef.get();
                if (activity != null) {
                    activity.showServerBusy();
                }
            }
        }
    }

    public void showServerBusy() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waitAnimation.setVisibility(View.INVISIBLE);
                Toast.makeText(SplashActivity.this, "服务器正忙，请您稍后再试。", Toast.LENGTH_SHORT).show();
                retryButton.setText("重试");
                retryButton.setVisibility(View.VISIBLE);
            }
        }, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    /** Asks the server for the start-up config (login, funcid 1); the reply comes to onDataLoaded. */
    public final void requestStatus() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        int userIndex = sp.getInt("UserIndex", 0);
        // No answer within 16 s shows the busy message and the retry button.
        splashHandler.removeMessages(1);
        splashHandler.sendEmptyMessageDelayed(1, 16000);
        new ErrorBookRequest(this).login(String.valueOf(1), String.valueOf(userIndex));
    }

    @Override
    public void onDataLoaded(int code, String tag, JSONArray data, String message) {
        if (code == 1) {
            splashHandler.removeMessages(1);
            if (data == null) {
                Toast.makeText(this, "获取服务器状态失败。", Toast.LENGTH_LONG).show();
                showServerBusy();
                return;
            }
            handleConfig(data);
        }
    }

    /**
     * Reads the start-up config: [0] user id, [1] areas, [2] login count, [3] resource file,
     * [4] resource version, [5] update-data flag, [6] data version, [7] update kind (0 none,
     * 1 offered, 2 required), [8] update package file, [9] update notice (html), [10] [AdvTime,
     * AdvType, LogTimes, FreeCount], [11] request-signing key, [12] WeChat app id, [13] licence
     * (1 = licensed), [14] ad rows [id, kind (1 image, 2 video, &gt;100 home banner), file, link
     * kind (0 web, 2 market), link]. Then offers the update, fetches the files and signs in.
     */
    public final void handleConfig(JSONArray statusArr) {
        int nNeedData = statusArr.optInt(0, 0);
        MainApp.settings.setUserId(this, nNeedData); // 保存新用户id
        if (MainApp.settings.userId == 0) {
            Toast.makeText(this, "服务器忙，请退出后重试。", Toast.LENGTH_LONG).show();
            return;
        }

        MainApp.settings.retryCount = statusArr.optInt(2, 0);
        int updateData = statusArr.optInt(5, 0);
        int dataVer = statusArr.optInt(6, 0);
        MainApp.settings.updateType = statusArr.optInt(7, 0);
        MainApp.settings.fileName = statusArr.optString(8, "");
        String noticeString = statusArr.optString(9, "");
        JSONArray advArr = statusArr.optJSONArray(10);
        if (advArr == null) advArr = new JSONArray();
        MainApp.settings.cache.put("AdvTime", advArr.optString(0, "3"));
        MainApp.settings.cache.put("AdvType", advArr.optString(1, "0"));
        MainApp.settings.cache.put("LogTimes", advArr.optString(2, "50"));
        MainApp.settings.cache.put("FreeCount", advArr.optString(3, "10"));
        MainApp.signKey = statusArr.optString(11, "");
        MainApp.pendingMessage = statusArr.optString(12, "");
        MainApp.isAdBlocked = statusArr.optInt(13, 0) == 1;
        MainApp.settings.history = new java.util.ArrayList();
        JSONArray advRows = statusArr.optJSONArray(14);
        for (int i = 0; advRows != null && i < advRows.length(); i++) {
            JSONArray row = advRows.optJSONArray(i);
            if (row == null) continue;
            BookmarkRecord record = new BookmarkRecord();
            record.id = row.optString(0, "");
            record.createdAt = row.optInt(1, 0);
            record.label = row.optString(2, "");
            record.position = row.optInt(3, 0);
            record.note = row.optString(4, "");
            MainApp.settings.history.add(record);
        }
        SharedPreferences shares = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        if (updateData == 1 && dataVer > shares.getInt("DataVer", 0)) { // 需要更新数据文件
            String dirString = MainApp.filesDirPath + "/book" + shares.getInt("CurBook", 0);
            com.cysaren.app.utilitis.MiscUtils.clearDirectory(dirString);
            SharedPreferences.Editor editor = shares.edit();
            editor.putInt("DataVer", dataVer);
            editor.apply();
        }

        if (MainApp.settings.updateType > 0 && !updateOffered) { // 需升级应用
            updateOffered = true;
            // OK downloads the package; Cancel closes the app when the update is required, and
            // otherwise comes back here.
            ILliI_2 noticeDialog = new ILliI_2(this, noticeString, MainApp.settings.updateType,
                    new app.sheet.state.DispatchTask(this, statusArr, 0));
            noticeDialog.showDialog();
            return;
        }
        loadFiles();
    }

    /**
     * Fetches the sound files and the ad pictures that are not in the files directory yet. Each
     * one that comes back counts in loadedCount; finishLoading follows the last.
     */
    public final void loadFiles() {
        java.util.ArrayList<String[]> files = new java.util.ArrayList<>();
        for (String name : SOUND_FILES) {
            File file = new File(MainApp.filesDirPath + "/" + name);
            if (!file.exists() || file.length() <= 0) {
                files.add(new String[]{"https://files.example/v3/Ufiles/download?filename=" + name, file.getPath(), "1"});
            }
        }
        File advDir = new File(MainApp.filesDirPath + "/advs");
        if (MainApp.settings.history != null && (advDir.exists() || advDir.mkdirs())) {
            for (Object o : MainApp.settings.history) {
                BookmarkRecord record = (BookmarkRecord) o;
                File file = new File(advDir, record.label);
                try {
                    if (record.label.length() == 0 || !isInsideDir(advDir, file) || (file.exists() && file.length() > 0)) {
                        continue;
                    }
                } catch (IOException e) {
                    continue;
                }
                files.add(new String[]{"https://files.example/v3/Ufiles/download?filename=" + record.label, file.getPath(),
                        record.createdAt == 2 ? "1" : "0"});
            }
        }
        loadedCount = 0;
        totalCount = files.size();
        if (totalCount == 0) {
            finishLoading();
            return;
        }
        SplashActivityCallbacks callbacks = new SplashActivityCallbacks(this);
        for (String[] f : files) {
            if (f[2].equals("1")) {
                new DownloadTask(1, callbacks).executeOnExecutor(ErrorBookRequest.cachedExecutor, f[0], f[1]);
            } else {
                new ImageLoadTask(callbacks).executeOnExecutor(ErrorBookRequest.cachedExecutor, f[0], f[1]);
            }
        }
    }

    /** All start files are in: sign in first when this device never did, else go on. */
    public final void finishLoading() {
        if (loadedCount > totalCount) {
            return;
        }
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        if (sp.getInt("AlreadyLogin", 0) != 1) {
            if (loginMode == null) {
                loginMode = "请选择登录方式，登录后即可使用。";
            }
            new LoginDialog(this, loginMode, false).show();
            return;
        }
        goToMain();
    }

    /** Waits until the splash has shown for 3 s, then DelayedRunnable opens the Advert page. */
    public final void goToMain() {
        long delayMills = 3000L - (System.currentTimeMillis() - startTime);
        if (delayMills < 0 || delayMills > 3000L)
            delayMills = 0;
        waitAnimation.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new DelayedRunnable(this, 0), delayMills);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTALL && resultCode == RESULT_OK) {
            installApk(apkPath);
        } else {
            Toast.makeText(this, "授权失败，无法使用应用。", Toast.LENGTH_SHORT).show();
            MainApp.exitApp();
        }
    }

    public boolean copyAssets(String strSrcPath, String strDstPath) {
        File file;
        InputStream is;
        try {
            String[] files = getResources().getAssets().list(strSrcPath);
            if (files != null && files.length > 0) {
                File dir = new File(strDstPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                // 目录：任一文件复制成功即返回true
                boolean bEnable = false;
                for (String name : files) {
                    if (copyAssets(strSrcPath + "/" + name, strDstPath + "/" + name)) {
                        bEnable = true;
                    }
                }
                return bEnable;
            }
            file = new File(strDstPath);
            if (file.exists()) {
                return false;
            }
            is = getResources().getAssets().open(strSrcPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
