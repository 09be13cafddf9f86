/*
 * Base for the app's activities, adding a login-state check, shared sound effects, permission
 * requests, back-key rules and unpacking of server replies. onCreate sends the user back to
 * SplashActivity when MainApp's settings or ad manager are not ready. Otherwise it registers the
 * activity in MainApp.activityStack and prepares five MediaPlayers, which onDestroy releases.
 * requestPermissionsWithRationale keeps its listener in the static pendingPermissionCallback, and
 * both its granted path and handlePermissionDenied report to that listener. onResponse turns a
 * JSON-array reply into arguments for the overridable onDataLoaded.
 */
package com.cysaren.app.utilitis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;

import com.cysaren.cz.Advert;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.qcode.Qcodepay;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.permission.CompatUtils;
import app.listeners.AppUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * 活动基类
 */
public abstract class BaseActivity extends AppCompatActivity implements ResponseListener
{
    /**
     * Each player is created and prepared in onCreate and released and set to null in onDestroy;
     * the play methods skip a null player.
     */
    public MediaPlayer clickPlayer, wrongPlayer, rightPlayer, successPlayer, failPlayer;
    public int permissionCount; // 权限数量
    /**
     * Set from the first ungranted permission in a request, used again as the start of the
     * settings-guide text in handlePermissionDenied, and set to "" once every requested permission
     * is granted.
     */
    public String rationaleMessage; // 提示消息
    public AlertDialog permissionDialog;
    public BaseMainFragment fragment;
    public NavController navController;
    /**
     * Lets onResume do its server check once per resume; onPause clears it.
     */
    public boolean isResumed = false;
    /**
     * Back-press step on MainActivity's home screen: 0, then 1, then 2, after which the exit
     * confirmation opens and the count returns to 0.
     */
    public int backPressCount;
    /**
     * Cleared only on the restart path in onCreate, where no players were created and the activity
     * was never registered, so onDestroy skips its cleanup.
     */
    public boolean releaseOnDestroy = true; // 是否释放
    /**
     * Static, so it is shared by every activity, and each new request replaces the previous
     * listener.
     */
    public static PermissionListener pendingPermissionCallback; // 权限回调

    /**
     * 请求权限
     *
     * @param requestCode        请求编号
     * @param listener           监听方法
     * @param permissions        要请求的权限
     */
    public final void requestPermissionsWithRationale(int requestCode, PermissionListener listener, String... permissions)
    {
        // Stored before any check, so both the all-granted path below and a later denial report to
        // this listener.
        pendingPermissionCallback = listener; // 获得回调
        permissionCount = permissions.length; // 组长度
        for (String permission : permissions)
        {
            // Only reached while every earlier permission was granted, because the loop returns at
            // the first ungranted one.
            if (permission == null)
                throw new IllegalArgumentException("permission is null");
            // Asks whether this process, by its own pid and uid, holds the permission.
            final boolean granted = (checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            if (!granted) // 第一个未授予的权限决定后续处理
            {
                // Only audio and install permissions set a message; for any other permission the
                // field keeps the value it already had.
                if (permission.contains("RECORD_AUDIO")) {
                    rationaleMessage = "系统需要麦克风权限，才能完成录音功能。\r\n" +
                            "麦克风权限用于录制、回放您的语音，并为您的语音进行测评。";
                } else if (permission.contains("REQUEST_INSTALL_PACKAGES")) {
                    rationaleMessage = "系统需要安装权限，才能自动下载安装软件更新包。您也可以在应用市场自行下载更新本APP。";
                }

                // When MainApp.isAdBlocked is false, the library request for the whole array is
                // used at once, without checking for rationale.
                if (!MainApp.isAdBlocked) {
                    PermissionHelper helper = PermissionHelper.newInstance(this); // 权限帮助类
                    String message = rationaleMessage;
                    // The string resource is used only when the field is null; an empty string is
                    // passed through as the rationale.
                    if(message == null) message = helper.getContext().getString(R.string.rationale_ask);
                    PermissionRequest config = new PermissionRequest.Builder(this, requestCode, permissions)
                            .setRationale(message).setPositiveButtonText("去授权").setNegativeButtonText("取消").build();
                    CompatUtils.requestPermissions(config); // 请求权限
                    return;
                }

                // Finds the first permission the system says needs a rationale. Below Android M
                // the flag stays false, so strPermission stays "" and the custom dialog further
                // down is shown.
                boolean shouldRationale = false;
                String strPermission = "";
                for(String s : permissions) { // 获取那个权限需要申请描述
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        shouldRationale = shouldShowRequestPermissionRationale(s);
                    if(shouldRationale) {
                        strPermission = s;
                        break;
                    }
                }
                if(!TextUtils.isEmpty(strPermission)) {

                    // The whole array is requested with the rationale, so every permission counts.
                    String[] newPermissions = permissions;
                    PermissionHelper helper = PermissionHelper.newInstance(this); // 权限帮助类
                    String message = rationaleMessage;
                    if(message == null) message = helper.getContext().getString(R.string.rationale_ask);
                    PermissionRequest config = new PermissionRequest.Builder(this, requestCode, newPermissions)
                            .setRationale(message).setPositiveButtonText("去授权").setNegativeButtonText("取消").build();
                    CompatUtils.requestPermissions(config); // 请求权限
                    return;
                }

                // Own dialog titled with the app name: "同意" hands the request code and the whole
                // array to PermissionDialogListener, while "拒绝" hands only the request code to
                // ConfirmClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(rationaleMessage);
                builder.setPositiveButton("同意", new PermissionDialogListener(this,
                        requestCode, permissions)); // 回调方法
                builder.setNegativeButton("拒绝", new ConfirmClickListener(this, requestCode)); // 回调方法
                permissionDialog = builder.create();
                permissionDialog.show();
                return;
            }
        }

        // Reached only when no permission was ungranted, including an empty array. The callback
        // always gets a one-element array holding PERMISSION_GRANTED, however many permissions
        // were asked for.
        rationaleMessage = "";
        // 已允许
        if(pendingPermissionCallback != null)
            pendingPermissionCallback.onResult(new int[]{PackageManager.PERMISSION_GRANTED}, requestCode); // 成功回调
    }

    // 被拒绝的权限
    public final void handlePermissionDenied(int requestCode, List<String> deniedPermissions)
    {
        // A denied install permission reports an empty result at once and skips the settings
        // guide. If no callback is set, the loop simply goes on.
        for(int i = 0; i < deniedPermissions.size(); ++i) {
            if (deniedPermissions.get(i).contains("REQUEST_INSTALL_PACKAGES"))
            {
                if(pendingPermissionCallback != null) {
                    pendingPermissionCallback.onResult(new int[0], requestCode);
                    return;
                }
            }
        }

        String htmlMessage;
        String title;
        String positiveBtnText;
        String negativeBtnText;
        int rationaleRequestCode;

        // True when the library says no rationale should be shown for at least one denied
        // permission; in that case the user is sent to the settings guide instead of the callback.
        boolean hasOnceDenied = false;
        PermissionHelper helper = PermissionHelper.newInstance(this);
        for(String permission : deniedPermissions) {
            if (!helper.shouldShowRequestPermissionRationale(permission)) {
                // 被拒绝后不再提醒
                hasOnceDenied = true;
                break;
            }
        }
        if(hasOnceDenied) {
            // AppUtils.appendTwo builds the text from rationaleMessage and the fixed note about
            // granting the permission by hand in settings.
            htmlMessage = AppUtils.appendTwo(new StringBuilder(), rationaleMessage, "\r\n您已拒绝此权限 , 需要手动前往设置界面为应用进行授权。");
            htmlMessage = TextUtils.isEmpty(htmlMessage) ? this.getString(R.string.rationale_ask_again) : htmlMessage;
            title = "需要手动设置权限";
            title = TextUtils.isEmpty(title) ? this.getString(R.string.title_settings_dialog) : title;
            positiveBtnText = "前往设置界面";
            positiveBtnText = TextUtils.isEmpty(positiveBtnText) ? this.getString(android.R.string.ok) : positiveBtnText;
            negativeBtnText = "不使用该功能";
            negativeBtnText = TextUtils.isEmpty(negativeBtnText) ? this.getString(android.R.string.cancel) : negativeBtnText;
            // The same code is set on the dialog and passed to startActivityForResult, so the
            // returned result can be matched to this guide.
            rationaleRequestCode = 16061;
            AppSettingsDialog settingsDialog = new AppSettingsDialog.Builder(this)
                    .setRationale(htmlMessage).setTitle(title).setPositiveButton(positiveBtnText)
                    .setNegativeButton(negativeBtnText).setRequestCode(rationaleRequestCode).build();
            // 打开设置引导界面
            Context context = this;
            Intent intent = new Intent(context, AppSettingsDialogHolderActivity.class);
            // The built dialog travels to AppSettingsDialogHolderActivity as the
            // "extra_app_settings" extra.
            intent.putExtra("extra_app_settings", settingsDialog);
            Activity activity = this;
            // The intent starts only when the activity is alive. Otherwise nothing is started and
            // no listener is called.
            if (!activity.isFinishing() && !activity.isDestroyed())
                activity.startActivityForResult(intent, rationaleRequestCode);
            // Returns without calling pendingPermissionCallback, which is left set.
            return;
        }
        // 权限被拒绝后需要操作的最终逻辑
        if(pendingPermissionCallback != null)
            pendingPermissionCallback.onResult(new int[0], requestCode);
    }

    /**
     * Rewinds to 0 before start so that quick repeated taps play from the beginning. Nothing plays
     * when sound is turned off in MainApp.settings or the player was released; the three methods
     * below follow the same rule.
     */
    public final void playClickSound()
    {
        if (clickPlayer != null && MainApp.settings.openAudio)
        {
            clickPlayer.seekTo(0);
            clickPlayer.start();
        }
    }

    public final void playWrongSound()
    {
        if (wrongPlayer != null && MainApp.settings.openAudio)
        {
            wrongPlayer.seekTo(0);
            wrongPlayer.start();
        }
    }

    public final void playRightSound()
    {
        if (rightPlayer != null && MainApp.settings.openAudio)
        {
            rightPlayer.seekTo(0);
            rightPlayer.start();
        }
    }
    public final void playSuccessSound()
    {
        if (successPlayer != null && MainApp.settings.openAudio)
        {
            successPlayer.seekTo(0);
            successPlayer.start();
        }
    }

    // 无需处理
    @Override
    public final void onReset() {}

    /**
     * SplashActivity and Advert are exempt from the readiness check. Any other activity needs
     * non-null settings, a userId above 0 and a non-null ad manager; otherwise it finishes, closes
     * all activities, re-initialises settings and opens SplashActivity, without creating players
     * or registering itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(this instanceof SplashActivity) && !(this instanceof Advert)) {
            if (MainApp.settings == null || MainApp.settings.userId <= 0
                    || MainApp.adManager == null) {
                finish();

                // 重新初始化并打开启动页
                MainApp applicationInstance = (MainApp)getApplication();
                MainApp.finishAllActivities();
                applicationInstance.initSettings();

                Intent intentLaunch = new Intent(applicationInstance.getApplicationContext(), SplashActivity.class);
                startActivity(intentLaunch);
                releaseOnDestroy = false;
                return;
            }
        }

        // Keyed by class name, so a second instance of the same class replaces the first entry.
        MainApp.activityStack.put(this.getClass().getName(), this);

        backPressCount = 0;
        // Each player gets its own SoundErrorListener with a different argument.
        clickPlayer = new MediaPlayer();
        clickPlayer.setOnErrorListener(new com.cysaren.cz.columns.ganhuo.SoundErrorListener(2));
        wrongPlayer = new MediaPlayer();
        wrongPlayer.setOnErrorListener(new com.cysaren.cz.columns.ganhuo.SoundErrorListener(3));
        rightPlayer = new MediaPlayer();
        rightPlayer.setOnErrorListener(new com.cysaren.cz.columns.ganhuo.SoundErrorListener(4));
        successPlayer = new MediaPlayer();
        successPlayer.setOnErrorListener(new com.cysaren.cz.columns.ganhuo.SoundErrorListener(5));
        failPlayer = new MediaPlayer();
        failPlayer.setOnErrorListener(new com.cysaren.cz.columns.ganhuo.SoundErrorListener(6));

        // A single try covers all five files, so an IOException on one leaves it and every later
        // player created but unprepared.
        try
        {
            clickPlayer.setDataSource(MainApp.filesDirPath + "/click.mp3");
            clickPlayer.prepare();
            // The volume is set after prepare; wrong and fail play at 0.1, the others at 0.3.
            clickPlayer.setVolume(0.3f, 0.3f);
            wrongPlayer.setDataSource(MainApp.filesDirPath + "/wrong.mp3");
            wrongPlayer.prepare();
            wrongPlayer.setVolume(0.1f, 0.1f);
            rightPlayer.setDataSource(MainApp.filesDirPath + "/right.mp3");
            rightPlayer.prepare();
            rightPlayer.setVolume(0.3f, 0.3f);
            successPlayer.setDataSource(MainApp.filesDirPath + "/sucess.mp3");
            successPlayer.prepare();
            successPlayer.setVolume(0.3f, 0.3f);
            failPlayer.setDataSource(MainApp.filesDirPath + "/fail.mp3");
            failPlayer.prepare();
            failPlayer.setVolume(0.1f, 0.1f);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (releaseOnDestroy)
        {
            // values().remove deletes the entry whose value is this instance, so an entry already
            // replaced by a newer instance of the same class stays.
            MainApp.activityStack.values().remove(this);
            if (clickPlayer != null)
            {
                // Stops only a playing player, then releases it and sets it to null so that later
                // play calls skip it.
                if (clickPlayer.isPlaying())
                    clickPlayer.stop();
                clickPlayer.release();
                clickPlayer = null;
            }
            if (wrongPlayer != null)
            {
                if (wrongPlayer.isPlaying())
                    wrongPlayer.stop();
                wrongPlayer.release();
                wrongPlayer = null;
            }
            if (rightPlayer != null)
            {
                if (rightPlayer.isPlaying())
                    rightPlayer.stop();
                rightPlayer.release();
                rightPlayer = null;
            }
            if (successPlayer != null)
            {
                if (successPlayer.isPlaying())
                    successPlayer.stop();
                successPlayer.release();
                successPlayer = null;
            }
            if (failPlayer != null)
            {
                if (failPlayer.isPlaying())
                    failPlayer.stop();
                failPlayer.release();
                failPlayer = null;
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On MainActivity an open popup consumes the back key. On the home screen the first press
        // only sets the count to 1, the second shows a toast, and the third opens the exit
        // confirmation. Elsewhere the key goes to onSupportNavigateUp. Qcodepay keeps the default
        // handling, and any other activity finishes and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (this instanceof MainActivity)
            {
                MainActivity activityMain = (MainActivity)this;
                if (activityMain.fragment.popupWindow != null && activityMain.fragment.popupWindow.isShowing())
                    return true;
                playClickSound();
                if ("HOME".equals(activityMain.fragment.imagePath))
                {
                    if (backPressCount == 0)
                    {
                        backPressCount = 1;
                        return false;
                    }

                    if (backPressCount == 1)
                    {
                        Toast.makeText(this, "再按一次返回键将退出程序。", Toast.LENGTH_LONG).show();
                        backPressCount = 2;
                        return false;
                    }

                    if (backPressCount == 2)
                    {
                        activityMain.showExitConfirm();
                        backPressCount = 0;
                    }
                }
                else
                {
                    return onSupportNavigateUp();
                }

                return false;
            }
            else if (this instanceof Qcodepay)
                return super.onKeyDown(keyCode, event);
            else
            {
                finish();
                return true;
            }
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag lets the next onResume run the device check again.
        isResumed = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // After the framework call, results are handed to CompatUtils together with this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CompatUtils.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A second onResume with no onPause in between does nothing.
        if(isResumed)
            return;

        isResumed = true;
        if (!(this instanceof SplashActivity) && !(this instanceof Advert))
        {
            // The user index is read from private preferences (default 0) and sent with the
            // literal 152 to fetchLastDevice; the reply goes to a LoginResponseHandler created
            // with 0 and this activity.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", Context.MODE_PRIVATE);
            int userIndex = sp.getInt("UserIndex", 0);
            ErrorBookRequest request = new ErrorBookRequest(new LoginResponseHandler(0, this));
            request.fetchLastDevice(String.valueOf(152), String.valueOf(userIndex));
        }
    }

    // 由子类处理服务器返回的数据
    public void onDataLoaded(int status, String message, JSONArray result, String returnCode)
    {

    }

    /**
     * onResponse: 回调 处理返回数据
     *
     * @param response 返回的数据体
     */
    @Override
    public final void onResponse(ResponseData response)
    {
        // Each failure shows a toast and returns: an empty body, the literal "wxappid error", JSON
        // that fails to parse, or a status other than 0.
        JSONArray array;
        if (TextUtils.isEmpty(response.body))
        {
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (response.body.equals("wxappid error")) {
                Toast.makeText(this, "暂时无法使用微信，请尝试其他方式。", Toast.LENGTH_LONG).show();
                return;
            }
            array = new JSONArray(response.body);
        }
        catch (JSONException e) {
            Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing status becomes -1, so it counts as failure.
        int status = array.optInt(0, -1);
        String message = array.optString(1, "");
        if (status != 0)
        {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Example: for [0,"ok",3,"A1",[…]] and an empty response.message, onDataLoaded gets 3,
        // "A1", the nested array and "ok", in that order. A missing element 4 gives null.
        int method = array.optInt(2, 0);
        String returnCode = array.optString(3, "");
        if (response.message.equals(""))
            response.message = message;
        onDataLoaded(method, returnCode, array.optJSONArray(4), response.message);
    }
}
