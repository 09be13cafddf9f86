/*
 * Runs the splash screen from first launch to the next page. onCreate records the screen size,
 * unpacks the local resource pack into the data directory (key=value entries go to
 * MainApp.settings.cache, pictures to bitmaps) and, once the privacy policy is agreed,
 * startRequest sends the login whose reply reaches onDataLoaded and then handleConfig.
 * handleConfig stores the config and either offers an app update (downloadApk, progressPoller,
 * installApk) or calls loadFiles. After the fetched files are in, finishLoading asks for sign-in
 * or calls download, which may fetch a newer pack before navigateAfterDelay moves on. verifyToken
 * links requestStatus to onDataLoaded, and the static download ids let one listener tell the pack
 * download from the package download.
 */
package com.cysaren.cz;

import app.data.BookmarkRecord;
import app.listeners.AppUtils;
import app.listeners.DelayedRunnable;
import app.listeners.SplashActivityCallbacks;
import app.reveal.LoginDialog;
import tasks.DownloadTask;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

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
import com.cysaren.cz.R;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.DownloadHelper;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.app.utilitis.PrivacyPolicyDialog;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.controls.WaitAnimate;
import com.cysaren.cz.utilitis.AndroidDownloadManager;

import androidx.transition.DialogShowerTask;

import java.io.Closeable;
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
    /** The sound files every screen plays, kept in the files directory. */
    public static final String[] SOUND_FILES = {"click.mp3", "wrong.mp3", "right.mp3", "sucess.mp3", "fail.mp3"};
    /** Pictures of the resource pack, by name. */
    public static final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    /**
     * Spinner shown while requests run; it is stopped before downloads and navigation, and its
     * views are removed by showServerBusy.
     */
    public WaitAnimate waitAnimation;
    public Button retryButton;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Set in onCreate; navigateAfterDelay measures from it so the splash stays up for at least 3
     * s.
     */
    public long startTime;

    /**
     * Created only in downloadApk and null until then, which is why onStop checks it before
     * removing callbacks.
     */
    public Handler progressHandler;
    /**
     * Kept so onComplete can remove the finished resource download, and so installApk and
     * progressPoller can query the package download.
     */
    public AndroidDownloadManager resourceDownloader;
    public AndroidDownloadManager apkDownloader;
    /**
     * Ids returned by startDownload; DownloadCompleteListener.onComplete compares each completion
     * against them to choose the resource branch or the package branch.
     */
    public static long dataDownloadId;
    public static long apkDownloadId;

    /**
     * Update kind from config entry [7]: 0 means none, 1 offered, 2 required. handleConfig also
     * copies it to MainApp.settings.updateType.
     */
    public int noticeType;
    /**
     * Package file name from config entry [8]; downloadApk uses it for the request and for the
     * local file.
     */
    public String apkFileName;
    /**
     * Resource pack file name from config entry [3]; an empty name makes download skip the fetch.
     */
    public String fileName;
    /**
     * Server pack version from config entry [4], 100 when absent; download fetches only when it is
     * greater than resVersion.
     */
    public int remoteResVersion;

    /**
     * Nonce of the current login request; onDataLoaded drops any reply whose token differs.
     */
    public String verifyToken;
    /**
     * Local path of the finished package download, set in onComplete; installApk returns early
     * while it is null or shorter than 3 characters.
     */
    public String apkPath;
    /** Version of the resource pack on this device (RES_VERSION in the pack). */
    public int resVersion;

    /** The gen-B update download (sheet DispatchTask) and its progress poll (DelayedRunnable 1). */
    public DownloadHelper downloadHelper;
    public Runnable progressRunnable;
    /** The text shown in the sign-in dialog. */
    public String loginMode;
    /** Files fetched at start and how many have come back. */
    public int loadedCount;
    public int totalCount;
    /** Set once the update offer was shown, so handleConfig does not offer it twice. */
    public boolean updateOffered;

    /**
     * Kept as a field so the dialog's settings button can dismiss it after opening the system
     * screen.
     */
    public AlertDialog permissionDialog;

    /**
     * True only when the active network uses Wi-Fi or cellular: below API 23 this is read from the
     * legacy NetworkInfo type, and from 23 on from the transport capabilities. A missing service,
     * no active network or another transport such as Ethernet gives false.
     */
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
        // Stores the screen width, height and scaled density on MainApp; without a WindowManager
        // it assumes 720x1280 and leaves scaleDensity unchanged.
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
        // The handler holds this activity only weakly and is handed to WaitAnimate; a what == 1
        // message on it switches the screen to the retry state.
        final SplashHandler handler = new SplashHandler(this);
        waitAnimation = new WaitAnimate(this, 7, 16, 180, handler, horSize, verSize);
        waitAnimation.setLayoutParams(params);
        layout.addView(waitAnimation);
        waitAnimation.startAnimation();

        // A userId of 0 means no config has saved an id yet, so the bundled data assets are copied
        // in; copyAssets leaves existing files alone, so locally replaced files survive.
        if (MainApp.settings.userId == 0) {
            copyAssets("data", MainApp.filesDirPath + "/data");
        }

        // A pack fetched earlier by download() overwrites this file in onComplete, so a newer pack
        // is unpacked here on the next start rather than at once.
        String resFileName = MainApp.filesDirPath + "/data/" + "resource_xgn.uyu";
        FileInputStream srcFile = null;
        FileOutputStream resFile = null;

        try {

            srcFile = new FileInputStream(resFileName);
            byte[] buffer = new byte[16];

            // The pack begins with 2 marker bytes, each of which must have every bit of 0xa5 set,
            // followed by 16 bytes that must equal the expected text; any mismatch or short read
            // skips unpacking entirely.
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
                        // The name ends at the first zero byte, and each byte is cast straight to
                        // a char.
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
                        // The length is little-endian: the bytes 10 27 00 00 (hex) give 0x2710 =
                        // 10000. Masking each shifted byte removes the sign extension that
                        // negative Java bytes would otherwise spread into higher bits.
                        fileSform0 = nameBuff[0] & 0xff;
                        fileSform1 = (nameBuff[1] << 8) & 0xff00;
                        fileSform2 = (nameBuff[2] << 16) & 0xff0000;
                        fileSform3 = (nameBuff[3] << 24) & 0xff000000;
                        int fileSize = fileSform0 | fileSform1 | fileSform2 | fileSform3;
                        File outFile = new File(MainApp.filesDirPath + "/data/" + sbFileName);
                        // Unpacking stops when the size is negative (top bit set), when it exceeds
                        // the bytes still available in the pack, or when the name resolves outside
                        // data, for example "../x", so no entry is written outside that directory.
                        if (fileSize < 0 || fileSize > srcFile.available()
                                || !isInsideDir(new File(MainApp.filesDirPath + "/data"), outFile)) {
                            break;
                        }
                        resFile = new FileOutputStream(outFile);
                        byte[] fileBuff = new byte[fileSize];
                        // Every entry is written to disk as a file; read(fileBuff) fills the
                        // buffer from the pack at its current position.
                        if (srcFile.read(fileBuff) >= 0) {
                            resFile.write(fileBuff);
                            // Type 1 bodies are also split on CRLF into key=value pairs for the
                            // cache; a line with no '=' or with '=' first is skipped, and a later
                            // duplicate key replaces an earlier one.
                            if (buffer[0] == 0x01) { // 文本为键值对
                                String strInfo = new String(fileBuff, StandardCharsets.UTF_8);
                                String[] linesInfo = strInfo.split("\r\n");
                                for (String strLine : linesInfo) {
                                    int pos = strLine.indexOf('=');
                                    if (pos > 0) {
                                        String key = strLine.substring(0, pos);
                                        String value = strLine.substring(pos + 1);
                                        MainApp.settings.cache.put(key, value);
                                    }
                                }
                            }
                        }
                        // Types 2 to 4 are decoded without density scaling and stored under the
                        // file name minus its last four characters, so "bg.png" is stored as "bg".
                        if (buffer[0] == 0x02 || buffer[0] == 0x03 || buffer[0] == 0x04) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inScaled = false;  // 不要放大
                            Bitmap bmMap = BitmapFactory.decodeByteArray(fileBuff, 0, fileSize, options);
                            bitmaps.put(sbFileName.substring(0, sbFileName.length() - 4), bmMap);
                        }
                        resFile.flush();
                        resFile.close();
                        // A fresh 1-byte buffer receives the next entry's type byte, which the
                        // while condition then tests.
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
        } finally {
            closeQuietly(srcFile);
            closeQuietly(resFile);
        }
        // RES_VERSION comes from a type-1 entry; with no pack or no such key the local version is
        // 100, the same default handleConfig uses for the remote version, so in that case download
        // fetches only when the server reports more than 100.
        String strVer = (String) MainApp.settings.cache.get("RES_VERSION");
        if (strVer == null) resVersion = 100;
        else {
            resVersion = Integer.valueOf(strVer);
        }

        // The policy is agreed once; until then its dialog comes first and restart() goes on.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        if (sp.getInt("AgreePrivacy", 0) != 1) {
            PrivacyPolicyDialog policy = new PrivacyPolicyDialog(this, "请您在使用前仔细阅读用户协议和隐私政策，同意后开始使用。", new SplashActivityCallbacks(this));
            Dialog policyDialog = (Dialog) policy.dialog;
            policyDialog.setContentView((View) policy.view);
            // Not cancelable, so the back key cannot dismiss the policy dialog without a choice
            // being made through SplashActivityCallbacks.
            policyDialog.setCancelable(false);
            policyDialog.show();
            return;
        }
        startRequest();
    }

    /** The privacy policy was agreed: remember it and carry on with the start. */
    public final void restart() {
        // apply() writes in the background; startRequest runs at once without waiting for the
        // write.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE).edit();
        editor.putInt("AgreePrivacy", 1);
        editor.apply();
        startRequest();
    }

    /**
     * Without Wi-Fi or cellular, no request is sent and showServerBusy brings up the retry button
     * instead.
     */
    public final void startRequest() {
        if (isNetworkAvailable(getApplicationContext())) {
            requestStatus();
        } else {
            Toast.makeText(this, "无网络，请连接网络。", Toast.LENGTH_LONG).show();
            showServerBusy();
        }
    }

    /**
     * Used in finally blocks after a stream may already have been closed on the normal path; null
     * is skipped, and an IOException is only printed.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links first; the trailing separator keeps a
     * sibling directory such as data2/x from counting as inside data.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public void onDownloadStart(String fileName) {

    }

    public void onProgressUpdate(String fileName, int progress, int total) {

    }

    /**
     * One listener class serves both downloads; onComplete routes each completion by comparing its
     * id with the static ids, and ignores any other id. onStart and onError do nothing.
     */
    public class DownloadCompleteListener implements AndroidDownloadManager.DownloadCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(String fileUri, long downloadId) {
            if (downloadId == dataDownloadId) {
                FileInputStream srcFile = null;
                FileOutputStream resFile = null;
                try {
                    // The downloaded file is copied over the local pack file; the new pack is
                    // unpacked only by the next onCreate.
                    srcFile = new FileInputStream(fileUri);
                    resFile = new FileOutputStream(MainApp.filesDirPath + "/data/" + "resource_xgn.uyu");

                    byte[] buffer = new byte[1024];
                    int nRead;
                    while ((nRead = srcFile.read(buffer)) != -1) {
                        resFile.write(buffer, 0, nRead);
                    }
                    resFile.flush();
                    srcFile.close();
                    resFile.close();

                    // After the copy, the entry is removed from the system DownloadManager.
                    resourceDownloader.downloadManager.remove(resourceDownloader.downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(srcFile);
                    closeQuietly(resFile);
                }
                // Runs whether or not the copy succeeded, so start-up always moves on after the
                // resource download.
                navigateAfterDelay();
            } else if (downloadId == apkDownloadId) {
                apkPath = fileUri;
                // From API 26 on, installing needs the install-unknown-apps grant; when it is
                // missing, request code 2 is routed to PermissionHandler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        requestPermissionsWithRationale(2, new PermissionHandler(),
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
        public void onError(Throwable e) {
        }
    }

    /**
     * Handles request code 2: when it is granted the package installs at once; otherwise a dialog
     * offers the system setting (opened with request code 3 and rechecked in onActivityResult) or
     * exits the app on cancel.
     */
    public class PermissionHandler implements PermissionListener {

        @Override
        public void onResult(@NonNull int[] grantResults, int requestCode) {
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

    /**
     * The installer URI depends on the API level: below 23 it is the DownloadManager's own URI, on
     * 23 a file URI from the download record, and from 24 a FileProvider URI with grant flags,
     * because plain file URIs cannot be passed to other apps there. Once the installer starts, the
     * process kills itself; if no URI is found, nothing more happens.
     */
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

    /**
     * Returns the local file of a successful download with this id, or null when the service is
     * missing, the id is -1, no successful row matches, or the row's local URI is empty.
     */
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

    /**
     * Hides the retry button and restarts the spinner before resending the login; when there is
     * still no network, only a toast is shown.
     */
    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            retryButton.setVisibility(View.GONE);
            waitAnimation.startAnimation();
            if (isNetworkAvailable(getApplicationContext())) {
                requestStatus();
            } else {
                Toast.makeText(SplashActivity.this, "无网络，请连接网络。", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a finished activity
     * alive. Because the reference is a static field, every instance reaches the activity that was
     * constructed most recently.
     */
    public static class SplashHandler extends Handler {
        public static WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity splashActivity) {
            SplashHandler.activityRef = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is acted on, and only while the activity can still be reached.
            if (msg.what == 1) {
                SplashActivity activity = activityRef.get();
                if (activity != null) {
                    activity.showServerBusy();
                }
            }
        }
    }

    /**
     * Posting with zero delay on a Handler made here runs the view changes on this thread's looper
     * after the current message finishes, so the method can be called both from handleMessage and
     * from startRequest.
     */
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
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    public final void requestStatus() {
        Map<String, String> params = AppUtils.singletonMap("marketid", "D");
        params.put("dataver", String.valueOf(getSharedPreferences("HechiXGNShares", MODE_PRIVATE).getInt("DataVer", 0)));
        params.put("appver", MainApp.appId);

        SharedPreferences shares = getSharedPreferences("HechiXGNShares", MODE_PRIVATE);
        // 设备信息未变化时不再上报
        String mobileInfo = "";
        String savedInfo = shares.getString("MobileInfo", "");
        // The device string is the language, OS release, model and brand joined by '#', for
        // example "zh#10#X1#Y"; a new value is saved before it is sent.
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

        // The config comes with the login (funcid 1), which sends its own parameters (these status
        // parameters of the older request are kept for the device-info record above); its reply
        // echoes verifyToken.
        int userIndex = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE).getInt("UserIndex", 0);
        ErrorBookRequest statusRequest = new ErrorBookRequest(this);
        // The token is read from the request object before it is sent, so that onDataLoaded can
        // compare the reply's echo against it.
        verifyToken = statusRequest.nonce;
        waitAnimation.scheduleTimeout(16000);
        statusRequest.login(String.valueOf(1), String.valueOf(userIndex));
    }

    /**
     * Fetches the pack only when the config named a file and its version beats the local one (for
     * example remote 102 over local 100); otherwise it goes straight to navigateAfterDelay. The
     * app directory is emptied first, and the query is signed from appid, userid, filename and a
     * 6-character nonce; if signing throws, an empty token is appended.
     */
    public final void download(String fileName) {
        if (fileName.length() > 0 && remoteResVersion > resVersion) {
            String path = MainApp.filesDirPath + "/app";
            MiscUtils.clearDirectory(path);
            String nonce = MiscUtils.generateRandomString(6);

            HashMap<String, String> params = new HashMap<>();
            params.put("appid", MainApp.appId);
            params.put("userid", String.valueOf(MainApp.settings.userId));
            params.put("filename", fileName);
            params.put("nonce", nonce);

            String token = "";
            try {
                token = MiscUtils.buildSignedQuery(params, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 下载资源文件
            resourceDownloader = new AndroidDownloadManager(this,
                    AppUtils.concat2("https://server.example/Ufiles/download", token), fileName);
            resourceDownloader.callback = new DownloadCompleteListener();
            // 开始下载
            dataDownloadId = resourceDownloader.startDownload();
        } else {
            navigateAfterDelay();
        }
    }

    /**
     * Deletes any earlier copy of the package in the app's external Downloads directory, then
     * requests it with the same signed query as download, stops the spinner, and starts polling
     * progress every 200 ms while the progress bar and text are visible.
     */
    public final void downloadApk() {
        // 检查路径中是否存在需要下载的文件，若存在则删除该文件
        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        String nonce = MiscUtils.generateRandomString(6);

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", MainApp.appId);
        params.put("userid", String.valueOf(MainApp.settings.userId));
        params.put("filename", apkFileName);
        params.put("nonce", nonce);

        String token = "";
        try {
            token = MiscUtils.buildSignedQuery(params, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 下载APK文件
        apkDownloader = new AndroidDownloadManager(this,
                AppUtils.concat2("https://server.example/Ufiles/download", token), apkFileName);
        apkDownloader.callback = new DownloadCompleteListener();
        // 开始下载
        apkDownloadId = apkDownloader.startDownload();
        // 停止等待动画
        waitAnimation.stopAnimation(0);
        // 定时刷新下载进度
        progressHandler = new Handler();
        progressHandler.postDelayed(progressPoller, 200);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Walks every row of apkDownloader's query, shows the bytes so far as a whole percentage, and
     * reposts itself every 200 ms until some row reaches 100.
     */
    public Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            int nFinish = 0;
            Cursor cursor = apkDownloader.queryDownload();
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

    /**
     * The login reply (funcid 1) after BaseActivity checked its status: [3] must echo this
     * request's token, [4] is the config.
     */
    @Override
    public void onDataLoaded(int nStatus, String recvToken, JSONArray statusArr, String message) {
        // The spinner stops for every reply, including status 95 and rejected ones.
        waitAnimation.stopAnimation(0);
        // 95: the login dialog's QR sign-in (PaymentMethodListener) asked for [nonce, time, signature]
        if (nStatus == 95) {
            if (statusArr == null) return;
            new app.dialog.PayItems.QrLoginDialog(this, statusArr.optString(0), statusArr.optString(1), statusArr.optString(2), new SplashActivityCallbacks(this)).show();
            return;
        }
        // All other statuses must carry this request's token; a mismatched reply is dropped with a
        // toast and the flow goes no further.
        if (!recvToken.equals(verifyToken)) {
            Toast.makeText(this, "服务器校验出错", Toast.LENGTH_LONG).show();
            return;
        }

        // Only status 1 with a payload reaches handleConfig; any other status just shows a toast.
        if (nStatus == 1 && statusArr != null) { // 服务器状态正常
            handleConfig(statusArr);
        } else {
            Toast.makeText(this, "获取服务器状态失败。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the start-up config: [0] user id, [1] areas, [2] login count, [3] resource pack file,
     * [4] its version, [5] update-data flag, [6] data version, [7] update kind (0 none,
     * 1 offered, 2 required), [8] update package file, [9] update notice (html), [10] [AdvTime,
     * AdvType, LogTimes, FreeCount], [11] request-signing key, [12] WeChat app id, [13] licence
     * (1 = licensed), [14] ad rows [id, kind (1 image, 2 video, &gt;100 home banner), file, link
     * kind (0 web, 2 market), link]. Then offers the update, or fetches the start files.
     */
    public final void handleConfig(JSONArray statusArr) {
        int nNeedData = statusArr.optInt(0, 0);
        // A changed user id is saved through setUserId; an id of 0 means the server gave none, so
        // start-up stops with a toast.
        if (nNeedData != MainApp.settings.userId) {
            MainApp.settings.setUserId(this, nNeedData); // 保存新用户id
        }
        if (MainApp.settings.userId == 0) {
            Toast.makeText(this, "服务器忙，请退出后重试。", Toast.LENGTH_LONG).show();
            return;
        }

        MainApp.settings.retryCount = statusArr.optInt(2, 0);
        fileName = statusArr.optString(3, "");
        remoteResVersion = statusArr.optInt(4, 100);

        int updateData = statusArr.optInt(5, 0);
        int dataVer = statusArr.optInt(6, 0);
        noticeType = statusArr.optInt(7, 0);
        MainApp.settings.updateType = noticeType;
        apkFileName = statusArr.optString(8, "");
        MainApp.settings.fileName = apkFileName;
        String noticeString = statusArr.optString(9, "");
        JSONArray advArr = statusArr.optJSONArray(10);
        MainApp.settings.cache.put("AdvTime", advArr.optString(0, "3"));
        MainApp.settings.cache.put("AdvType", advArr.optString(1, "0"));
        MainApp.settings.cache.put("LogTimes", advArr.optString(2, "50"));
        MainApp.settings.cache.put("FreeCount", advArr.optString(3, "10"));
        MainApp.signKey = statusArr.optString(11, "");
        MainApp.pendingMessage = statusArr.optString(12, "");
        MainApp.isAdBlocked = statusArr.optInt(13, 0) == 1;
        // history is rebuilt on every config, one BookmarkRecord per ad row: createdAt holds the
        // kind, label the file name, position the link kind and note the link, which is how
        // loadFiles reads them back.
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
        // The current book's directory (CurBook) is cleared and the version stored only when the
        // flag is 1 and the version is newer, for example flag 1 and version 5 over a saved 4.
        if (updateData == 1 && dataVer > getSharedPreferences("HechiXGNShares", MODE_PRIVATE).getInt("DataVer", 0)) { // 需要更新数据文件
            String dirString = MainApp.filesDirPath + "/book" + getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE).getInt("CurBook", 0) + "";
            MiscUtils.clearDirectory(dirString);
            SharedPreferences shares = getSharedPreferences("HechiXGNShares", MODE_PRIVATE);
            SharedPreferences.Editor editor = shares.edit();
            editor.putInt("DataVer", dataVer);
            editor.apply();
        }

        // updateOffered keeps a second run of handleConfig from offering the update again;
        // DispatchTask receives the same statusArr for when the dialog returns.
        if (noticeType > 0 && !updateOffered) { // 需升级应用
            updateOffered = true;
            // OK downloads the package (sheet DispatchTask); Cancel closes the app when the
            // update is required (type 2), and otherwise comes back here.
            DialogShowerTask noticeDialog = new DialogShowerTask(this, noticeString, noticeType,
                    new app.sheet.state.DispatchTask(this, statusArr, 0));
            noticeDialog.showDialog();
        } else {
            loadFiles();
        }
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
                // The third element picks the loader: "1" goes through DownloadTask and "0"
                // through ImageLoadTask. Every missing or empty sound file uses "1".
                files.add(new String[]{"https://files.example/v3/Ufiles/download?filename=" + name, file.getPath(), "1"});
            }
        }
        File advDir = new File(MainApp.filesDirPath + "/advs");
        if (MainApp.settings.history != null && (advDir.exists() || advDir.mkdirs())) {
            for (Object o : MainApp.settings.history) {
                BookmarkRecord record = (BookmarkRecord) o;
                File file = new File(advDir, record.label);
                try {
                    // Skips rows with no file name, names that resolve outside advs, and files
                    // that already exist and are non-empty; an IOException from the canonical path
                    // check also skips the row.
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
        // The counters are reset before any task starts, so replies from an earlier round do not
        // carry over into this one.
        loadedCount = 0;
        totalCount = files.size();
        // With nothing to fetch, no task would report back, so finishLoading is called directly.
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

    /**
     * All start files are in: sign in first when this device never did, else update the resource
     * pack when the server has a newer one, then go on.
     */
    public final void finishLoading() {
        // Returns early when more replies have been counted than files were requested.
        if (loadedCount > totalCount) {
            return;
        }
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MainApp.PUBLIC_SP_NAME, MODE_PRIVATE);
        // Until AlreadyLogin is 1, the login dialog is shown and download waits; loginMode keeps
        // any text set earlier, or else takes the default prompt.
        if (sp.getInt("AlreadyLogin", 0) != 1) {
            if (loginMode == null) {
                loginMode = "请选择登录方式，登录后即可使用。";
            }
            new LoginDialog(this, loginMode, false).show();
            return;
        }
        download(fileName);
    }

    /** Waits until the splash has shown for 3 s, then DelayedRunnable (0) opens the Advert page. */
    public final void navigateAfterDelay() {
        // Shown 1200 ms ago gives an 1800 ms wait; shown 3500 ms ago gives -500, which is set to
        // 0; a clock moved back before startTime gives more than 3000, which is also set to 0.
        long delayMills = 3000L - (System.currentTimeMillis() - startTime);
        if (delayMills < 0 || delayMills > 3000L)
            delayMills = 0;
        waitAnimation.stopAnimation(0);
        // 执行结束后进入App首页
        new Handler().postDelayed(new DelayedRunnable(this, 0), delayMills);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 || requestCode == 13) {
            // The sign-in of the login dialog (12 WeChat, 13 Alipay) answers here; the callbacks
            // check its state, save it and go on, or show the dialog again.
            new SplashActivityCallbacks(this).onResult(resultCode == RESULT_OK ? OAuthErrCode.WechatAuth_Err_OK
                    : OAuthErrCode.WechatAuth_Err_Cancel, MainApp.settings.email);
            return;
        }
        // Apart from 12 and 13, only request code 3, the return from the unknown-sources setting,
        // is handled; every other code is ignored.
        if (requestCode != 3) {
            return;
        }
        // Below API 26 no grant is needed; otherwise the grant is checked again, and a refusal
        // exits the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
            installApk();
        } else {
            Toast.makeText(this, "授权失败，无法使用应用。", Toast.LENGTH_SHORT).show();
            MainApp.exitApp();
        }
    }

    /**
     * Copies asset paths recursively: a path that lists children is treated as a directory,
     * created under strDstPath and copied child by child, while a path with no children is opened
     * as a file. An existing destination file is never overwritten and yields false, so a second
     * run copies nothing.
     */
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
            // Once the asset stream is opened, the copy below writes it in 1024-byte chunks; a
            // failure midway returns false and may leave a partial file behind.
            file = new File(strDstPath);
            if (file.exists()) {
                return false;
            }
            is = getResources().getAssets().open(strSrcPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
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
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
        return true;
    }

    /**
     * Shows a toast only; nothing else in the start-up flow is touched.
     */
    public void onCancelled(String fileName) {
        Toast.makeText(this, "网络通信已取消", Toast.LENGTH_LONG).show();
    }
}
