package app.listeners;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;

import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.FileReadyCallback;
import com.cysaren.app.utilitis.RefreshTarget;
import app.dialog.AuthCallback;
import app.reveal.LoginDialog;
import app.dispatch.EventDispatcher;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

/**
 * Callbacks of the splash screen: asset loading, installer download and authorization.
 */
public final class SplashActivityCallbacks implements RefreshTarget, AuthCallback, BitmapListener, BitmapCallback, FileReadyCallback {
    public final SplashActivity activity;

    public SplashActivityCallbacks(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmap(final Bitmap bitmap) {
        SplashActivity active = activity;
        // onBitmap and onStepDone share one counter. finishLoading runs once their combined count
        // reaches totalCount, and runs again on every callback after that.
        int next = active.loadedCount + 1;
        active.loadedCount = next;
        if (next >= active.totalCount) {
            active.finishLoading();
        }
    }

    @Override
    public void onStepDone(String data) {
        SplashActivity active = activity;
        int next = active.loadedCount + 1;
        active.loadedCount = next;
        if (next >= active.totalCount) {
            active.finishLoading();
        }
    }

    public void onProgressUpdate(Integer... progress) {
        // Progress updates are ignored.
    }

    @Override
    public void onFileReady(String path, long downloadId) {
        SplashActivity thisActivity = activity;
        // Progress and path are recorded for every download, but only apkDownloadId goes on to
        // install.
        thisActivity.progressBar.setProgress(100);
        thisActivity.apkPath = path;
        if (downloadId != SplashActivity.apkDownloadId) {
            return;
        }
        // The install permission is requested only on API 26–29 and only when not already granted.
        // Every other case installs straight away.
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 30
                && !thisActivity.getPackageManager().canRequestPackageInstalls()) {
            String perm = "android.permission.REQUEST_INSTALL_PACKAGES";
            String perm2 = "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION";
            thisActivity.requestPermissionsWithRationale(2,
                    new EventDispatcher(8, this), perm2, perm);
        } else {
            thisActivity.installApk();
        }
    }

    @Override
    public void onResult(OAuthErrCode errCode, String checkMode) {
        SplashActivity thisActivity = activity;
        // On any error the login dialog is shown again with the same loginMode.
        if (errCode != OAuthErrCode.WechatAuth_Err_OK) {
            // Authorization failed: show the login dialog.
            new LoginDialog(thisActivity, thisActivity.loginMode, false).show();
            Toast.makeText(thisActivity, "未正常扫码授权，请重试。", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without the "FakeLogin" flag a successful authorization stops here, without saving
        // AlreadyLogin or going to main.
        if (!MainApp.settings.email.contains("FakeLogin")) {
            return;
        }
        SharedPreferences.Editor editor = thisActivity.getApplicationContext()
                .getSharedPreferences("WSQSBXGNYYFiles", 0).edit();
        editor.putInt("AlreadyLogin", 1);
        editor.apply();
        Toast.makeText(thisActivity, "授权登录成功。", Toast.LENGTH_LONG).show();
        thisActivity.navigateAfterDelay();
    }

    /** The notice dialog was closed: the app ends. */
    @Override
    public void refresh() {
        MainApp.exitApp();
    }

    public void resetUserData() {
        // Zeroes mode, UserID and UserIndex in the same preferences file as onResult before
        // logging in again.
        MainApp.settings.timeout = 0;
        SplashActivity ctx = activity;
        SharedPreferences.Editor editor = ctx.getApplicationContext()
                .getSharedPreferences("WSQSBXGNYYFiles", 0).edit();
        editor.putInt("UserID", 0);
        editor.putInt("UserIndex", 0);
        editor.apply();
        new ErrorBookRequest(ctx).login(String.valueOf(1), "0");
    }
}
