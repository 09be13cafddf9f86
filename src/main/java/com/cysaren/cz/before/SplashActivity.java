package com.cysaren.cz.before;

import app.common.text.helper.UrlUtils;
import app.core.base.util.NoticeDialog;
import app.core.base.util.RequestUtils;
import app.core.base.util.StatusRequest;
import app.core.base.util.StatusResponse;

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

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;
import com.cysaren.cz.controls.BaseActivity;
import com.cysaren.cz.controls.WaitAnimate;
import com.cysaren.cz.utilitis.AndroidDownloadManager;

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

public class SplashActivity extends BaseActivity implements StatusRequest.StatusListener {
    public WaitAnimate waitAnimation;
    public Button retryButton;
    public ProgressBar progressBar;
    public TextView progressText;
    public long startTime;

    public Handler progressHandler;
    public AndroidDownloadManager resourceDownloader;
    public AndroidDownloadManager apkDownloader;
    public static long dataDownloadId;
    public static long apkDownloadId;

    public int noticeType;
    public String apkFileName;
    public String fileName;
    public int remoteResVersion;

    public String verifyToken;
    public String apkPath;

    public AlertDialog permissionDialog;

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
            MainApp.screenWidth = metric.widthPixels;
            MainApp.screenHeight = metric.heightPixels;
            MainApp.density = metric.density;
            MainApp.scaledDensity = metric.scaledDensity;
        } else {
            MainApp.screenWidth = 720;
            MainApp.screenHeight = 1280;
        }

        retryButton = findViewById(R.id.btRetry);
        retryButton.setOnClickListener(new RetryClickListener());

        progressBar = findViewById(R.id.dlProgress);
        progressText = findViewById(R.id.tvProgress);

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
        final SplashHandler handler = new SplashHandler(this);
        waitAnimation = new WaitAnimate(this, 7, 16, 180, handler, horSize, verSize);
        waitAnimation.setLayoutParams(params);
        layout.addView(waitAnimation);
        waitAnimation.startAnimation();

        if (MainApp.config.userId == 0) {
            copyAssets("data", MainApp.rootPath + "/data");
        }

        String resFileName = MainApp.rootPath + "/data/" + "resource_xgn.uyu";
        FileInputStream srcFile;
        FileOutputStream resFile;

        try {

            srcFile = new FileInputStream(resFileName);
            byte[] buffer = new byte[16];

            if (srcFile.read(buffer, 0, 2) > 0   // 前2个字节为文件标记
                    && (buffer[0] & 0xa5) == 0xa5 && (buffer[1] & 0xa5) == 0xa5
                    && srcFile.read(buffer, 0, 16) > 0
                    && (new String(buffer)).equals("Copyright@kaouyu")) {   // 再16个字节是版权信息

                buffer = new byte[1];
                if (srcFile.read(buffer) > 0) {

                    int fileSform3;
                    int fileSform2;
                    int fileSform1;
                    int fileSform0;

                    // 每个文件：1字节类型、32字节文件名、4字节长度、文件内容
                    while (buffer[0] != 0x00) {
                        byte[] nameBuff = new byte[32];
                        if (srcFile.read(nameBuff) <= 0) {
                            break;
                        }

                        StringBuilder sbFileName = new StringBuilder();
                        for (byte ch : nameBuff) {
                            if (ch == 0x00)
                                break;
                            else
                                sbFileName.append((char) ch);
                        }
                        nameBuff = new byte[4];
                        if (srcFile.read(nameBuff) <= 0) {
                            break;
                        }
                        fileSform0 = nameBuff[0] & 0xff;
                        fileSform1 = (nameBuff[1] << 8) & 0xff00;
                        fileSform2 = (nameBuff[2] << 16) & 0xff0000;
                        fileSform3 = (nameBuff[3] << 24) & 0xff000000;
                        int fileSize = fileSform0 | fileSform1 | fileSform2 | fileSform3;
                        File outFile = new File(MainApp.rootPath + "/data/" + sbFileName);
                        if (fileSize < 0 || fileSize > srcFile.available()
                                || !isInsideDir(new File(MainApp.rootPath + "/data"), outFile)) {
                            break;
                        }
                        resFile = new FileOutputStream(outFile);
                        byte[] fileBuff = new byte[fileSize];
                        if (srcFile.read(fileBuff) >= 0) {
                            resFile.write(fileBuff);
                            if (buffer[0] == 0x01) { // 文本为键值对
                                String strInfo = new String(fileBuff, StandardCharsets.UTF_8);
                                String[] linesInfo = strInfo.split("\r\n");
                                for (String strLine : linesInfo) {
                                    int pos = strLine.indexOf('=');
                                    if (pos > 0) {
                                        String key = strLine.substring(0, pos);
                                        String value = strLine.substring(pos + 1);
                                        MainApp.config.resources.put(key, value);
                                    }
                                }
                            }
                        }
                        if (buffer[0] == 0x02 || buffer[0] == 0x03 || buffer[0] == 0x04) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inScaled = false;  // 不要放大
                            Bitmap bmMap = BitmapFactory.decodeByteArray(fileBuff, 0, fileSize, options);
                            MainApp.config.bitmaps.put(sbFileName.substring(0, sbFileName.length() - 4), bmMap);
                        }
                        resFile.flush();
                        resFile.close();
                        buffer = new byte[1];
                        if (srcFile.read(buffer) <= 0) {
                            break;
                        }
                    }
                    srcFile.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strVer = MainApp.config.resources.get("RES_VERSION");
        if (strVer == null) MainApp.config.resVersion = 100;
        else {
            MainApp.config.resVersion = Integer.valueOf(strVer);
        }

        if (isNetworkAvailable(getApplicationContext())) {
            MainApp.networkAvailable = true;
            requestStatus();
        } else {
            MainApp.networkAvailable = false;
            Toast.makeText(this, "无网络，请连接网络。", Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    public void onDownloadStart(String fileName) {

    }

    @Override
    public void onProgressUpdate(String fileName, int progress, int total) {

    }

    public class DownloadCompleteListener implements AndroidDownloadManager.OnDownloadListener {
        @Override
        public void onDownloadComplete(String fileUri, long downloadId) {
            if (downloadId == dataDownloadId) {
                try {
                    FileInputStream srcFile = new FileInputStream(fileUri);
                    FileOutputStream resFile = new FileOutputStream(MainApp.rootPath + "/data/" + "resource_xgn.uyu");

                    byte[] buffer = new byte[1024];
                    int nRead;
                    while ((nRead = srcFile.read(buffer)) != -1) {
                        resFile.write(buffer, 0, nRead);
                    }
                    resFile.flush();
                    srcFile.close();
                    resFile.close();

                    resourceDownloader.downloadManager.remove(resourceDownloader.downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                navigateAfterDelay();
            } else if (downloadId == apkDownloadId) {
                apkPath = fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        requestAppPermissions(2, new PermissionHandler(),
                                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES});
                    } else {
                        installApk();
                    }
                } else {
                    installApk();
                }
            }
        }

        @Override
        public void onDownloadPaused() {
        }
    }

    public class PermissionHandler implements BaseActivity.PermissionCallback {

        @Override
        public void onPermissionResult(int requestCode, @NonNull int[] grantResults) {
            if (requestCode == 2) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 3);
                            permissionDialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(SplashActivity.this, "授权失败，无法使用应用。", Toast.LENGTH_SHORT).show();
                            MainApp.exitApp();
                        }
                    });
                    permissionDialog = builder.create();
                    permissionDialog.show();
                }
            }
        }
    }

    public final void installApk() {
        if (apkPath == null || apkPath.length() < 3)
            return;

        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);

        Uri path = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < 23) {
            path = apkDownloader.downloadManager.getUriForDownloadedFile(apkDownloader.downloadId);
        } else if (Build.VERSION.SDK_INT < 24) {
            path = Uri.fromFile(getDownloadedFile(apkDownloadId));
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
            waitAnimation.startAnimation();
            if (isNetworkAvailable(getApplicationContext())) {
                MainApp.networkAvailable = true;
                requestStatus();
            } else {
                MainApp.networkAvailable = false;
                Toast.makeText(SplashActivity.this, "无网络，请连接网络。", Toast.LENGTH_LONG).show();
            }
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
                waitAnimation.removeAllViews();
                Toast.makeText(SplashActivity.this, "服务器正忙，请您稍后再试。", Toast.LENGTH_SHORT).show();
                retryButton.setText("重试");
                retryButton.setVisibility(View.VISIBLE);
            }
        }, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressPoller);
        }
    }

    public final void requestStatus() {
        Map<String, String> params = UrlUtils.createMap("marketid", "D");
        params.put("dataver", String.valueOf(MainApp.config.dataVersion));
        params.put("appver", MainApp.appVersion);

        SharedPreferences shares = getSharedPreferences("HechiXGNShares", MODE_PRIVATE);
        // 设备信息未变化时不再上报
        String mobileInfo = "";
        String savedInfo = shares.getString("MobileInfo", "");
        StringBuilder sbInfo = new StringBuilder(Locale.getDefault().getLanguage());
        sbInfo.append("#");
        sbInfo.append(Build.VERSION.RELEASE);
        sbInfo.append("#");
        sbInfo.append(Build.MODEL);
        sbInfo.append("#");
        sbInfo.append(Build.BRAND);
        if (savedInfo == null || !savedInfo.equals(sbInfo.toString())) {
            mobileInfo = sbInfo.toString();
            SharedPreferences.Editor editor = shares.edit();
            editor.putString("MobileInfo", mobileInfo);
            editor.apply();
        }
        params.put("mobileinfo", mobileInfo);

        StatusRequest statusRequest = new StatusRequest("https://server.example/Serve/status",
                1, params, this);
        verifyToken = statusRequest.token;
        statusRequest.execute();
    }

    public final void download(String fileName) {
        if (fileName.length() > 0 && remoteResVersion > MainApp.config.resVersion) {
            String path = MainApp.rootPath + "/app";
            RequestUtils.deletePath(path);
            String nonce = RequestUtils.randomString(6);

            Map<String, String> params = new HashMap<>();
            params.put("appid", MainApp.appId);
            params.put("userid", String.valueOf(MainApp.config.userId));
            params.put("filename", fileName);
            params.put("nonce", nonce);

            String token = "";
            try {
                token = RequestUtils.signParams(params, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 下载资源文件
            resourceDownloader = new AndroidDownloadManager(this,
                    UrlUtils.buildUrl("https://server.example/Ufiles/download", token), fileName);
            resourceDownloader.listener = new DownloadCompleteListener();
            // 开始下载
            dataDownloadId = resourceDownloader.start();
        } else {
            navigateAfterDelay();
        }
    }

    public final void downloadApk() {
        // 检查路径中是否存在需要下载的文件，若存在则删除该文件
        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        String nonce = RequestUtils.randomString(6);

        Map<String, String> params = new HashMap<>();
        params.put("appid", MainApp.appId);
        params.put("userid", String.valueOf(MainApp.config.userId));
        params.put("filename", apkFileName);
        params.put("nonce", nonce);

        String token = "";
        try {
            token = RequestUtils.signParams(params, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 下载APK文件
        apkDownloader = new AndroidDownloadManager(this,
                UrlUtils.buildUrl("https://server.example/Ufiles/download", token), apkFileName);
        apkDownloader.listener = new DownloadCompleteListener();
        // 开始下载
        apkDownloadId = apkDownloader.start();
        // 停止等待动画
        waitAnimation.stopAnimation(0);
        // 定时刷新下载进度
        progressHandler = new Handler();
        progressHandler.postDelayed(progressPoller, 200);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    public Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            int nFinish = 0;
            Cursor cursor = apkDownloader.queryStatus();
            if (cursor.moveToFirst()) {
                while (true) {
                    int intTotalSize = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    long index = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(intTotalSize);
                    //下载进度（百分比）
                    int step = (int) (index * 100 / total);
                    progressBar.setProgress(step);
                    String strProgress = String.format(Locale.CHINESE, "进度：%d%%", step);
                    progressText.setText(strProgress);

                    if (step == 100) {
                        nFinish = 1;
                    }

                    if (cursor.isLast()) {
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // 发送延迟
            if (nFinish == 0) progressHandler.postDelayed(this, 200);
        }
    };

    @Override
    public void onStatusReceived(StatusRequest request, StatusResponse response) {
        if (TextUtils.isEmpty(response.body)) {
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }

        JSONArray jsonArr;
        try {
            jsonArr = new JSONArray(response.body);
        } catch (JSONException e) {
            Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        MainApp.config.status = jsonArr.optInt(0, -1);
        if (MainApp.config.status != 0) {
            Toast.makeText(this, jsonArr.optString(1, ""), Toast.LENGTH_LONG).show();
            return;
        }

        int nStatus = jsonArr.optInt(2, 0);
        String recvToken = jsonArr.optString(3, "");
        if (!recvToken.equals(verifyToken)) {
            Toast.makeText(this, "服务器校验出错", Toast.LENGTH_LONG).show();
            return;
        }

        if (nStatus == 1) { // 服务器状态正常
            JSONArray statusArr = jsonArr.optJSONArray(4);
            int nNeedData = statusArr.optInt(0, 0);
            if (nNeedData != (MainApp.config.lastUserId = MainApp.config.userId)) {
                MainApp.config.saveUserId(this, nNeedData); // 保存新用户id
            }
            if (MainApp.config.userId == 0) {
                Toast.makeText(this, "服务器忙，请退出后重试。", Toast.LENGTH_LONG).show();
                return;
            }
            String areaList = statusArr.optString(1, "0");
            String[] areaIDList = areaList.split(";");
            for (String areaID : areaIDList) {
                int pos = areaID.indexOf(':');
                if (pos > 0) {
                    areaID = areaID.substring(0, pos);
                }
                MainApp.config.areaIds.add(Integer.parseInt(areaID));
            }

            MainApp.config.loginCount = statusArr.optInt(2, 0);
            fileName = statusArr.optString(3, "");
            remoteResVersion = statusArr.optInt(4, 100);

            int updateData = statusArr.optInt(5, 0);
            int dataVer = statusArr.optInt(6, 0);
            noticeType = statusArr.optInt(7, 0);
            apkFileName = statusArr.optString(8, "");
            String noticeString = statusArr.optString(9, "");
            JSONArray advArr = statusArr.optJSONArray(10);
            MainApp.config.settings.put("AdvTime", advArr.optString(0, "3"));
            MainApp.config.settings.put("AdvType", advArr.optString(1, "0"));
            MainApp.config.settings.put("LogTimes", advArr.optString(2, "50"));
            MainApp.config.settings.put("FreeCount", advArr.optString(3, "10"));
            if (updateData == 1 && dataVer > MainApp.config.dataVersion) { // 需要更新数据文件
                String dirString = MainApp.rootPath + "/book" + MainApp.config.bookId + "";
                RequestUtils.deletePath(dirString);
                MainApp.config.dataVersion = dataVer;
                SharedPreferences shares = getSharedPreferences("HechiXGNShares", MODE_PRIVATE);
                SharedPreferences.Editor editor = shares.edit();
                editor.putInt("DataVer", dataVer);
                editor.apply();
            }

            if (MainApp.config.status == 0 && noticeType > 0) { // 需升级应用
                NoticeDialog noticeDialog = new NoticeDialog(this, noticeString, noticeType, new DialogCallback() {
                    @Override
                    public void onResult(boolean isPositive) {
                        if (isPositive) { //确定
                            downloadApk();
                        } else {
                            if (noticeType == 2) { //强制升级
                                finish();
                            } else {
                                download(fileName);
                            }
                        }
                    }
                });
                Dialog dialog = noticeDialog.dialog;
                if (dialog != null && dialog.getWindow() != null) {
                    noticeDialog.dialog.getWindow().setContentView(noticeDialog.contentView);
                    noticeDialog.dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    noticeDialog.dialog.setCancelable(false);
                    noticeDialog.dialog.show();
                }
            } else {
                if (MainApp.config.status == 0) {
                    download(fileName);
                } else {
                    navigateAfterDelay();
                }
            }
        } else {
            Toast.makeText(this, "获取服务器状态失败。", Toast.LENGTH_LONG).show();
        }
    }

    public final void navigateAfterDelay() {
        if (MainApp.config.status == 0) {
            long delayMills = 3000L - (System.currentTimeMillis() - startTime);
            if (delayMills < 0 || delayMills > 3000L)
                delayMills = 0;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // 执行结束后进入App首页
                    int logTimes = 0;
                    if (MainApp.config.settings.containsKey("LogTimes")) {
                        String logVal = MainApp.config.settings.get("LogTimes");
                        if (logVal != null)
                            logTimes = Integer.parseInt(logVal);
                    }

                    if (MainApp.config.lastUserId != 0 && MainApp.config.loginCount >= logTimes) {
                        Intent startMainActivity = new Intent(SplashActivity.this, Advert.class);
                        SplashActivity.this.startActivity(startMainActivity);
                    }
                    waitAnimation.stopAnimation(0);
                    SplashActivity.this.finish();
                    MainActivity mainActivity = (MainActivity) MainApp.activities.get("com.cysaren.cz.MainActivity");
                    if (mainActivity != null) {
                        mainActivity.onSplashFinished();
                    }
                }
            }, delayMills);
        } else {
            waitAnimation.scheduleTimeout(16000);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            installApk();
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

    @Override
    public void onCancelled(String fileName) {
        Toast.makeText(this, "网络通信已取消", Toast.LENGTH_LONG).show();
    }
}
