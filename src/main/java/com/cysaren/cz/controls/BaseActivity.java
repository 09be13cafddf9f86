/*
 * Base screen for the app's activities, handling server replies, runtime permission prompts, short
 * sound effects and the back key. onRequestResult unpacks a JSON array reply and passes the result
 * fields to onServerResponse, which subclasses override. requestPermissionsWithRationale starts a
 * permission flow whose outcome reaches a PermissionListener through onPermissionsGranted and
 * onPermissionsDenied, with results delivered by EasyPermissions from onRequestPermissionsResult.
 * onCreate registers the activity in MainApp.activities and creates five MediaPlayers; onDestroy
 * unregisters it and releases them. For MainActivity, the back key maps the fragment's current
 * page name to a parent navigation destination, and on the home page a second press asks for
 * confirmation before exiting.
 */
package com.cysaren.cz.controls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.base.app.util.HttpPostTask;
import lib.base.app.util.MessageDialog;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.MainApp;
import com.cysaren.cz.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BaseActivity extends AppCompatActivity implements HttpPostTask.Callback,EasyPermissions.PermissionCallbacks {

    /**
     * Number of permissions in the latest request, used by onPermissionsGranted to check that
     * every one of them was granted.
     */
    public int permissionCount;
    /**
     * Holds the app's own explanation dialog so its button handlers can dismiss it.
     */
    public AlertDialog rationaleDialog;
    /**
     * Explanation text chosen from the first missing permission and reused by the request and the
     * go-to-settings dialog; it keeps its earlier value when no known permission name matches.
     */
    public String rationaleMessage;
    /**
     * Back-press state on the home page: 0 or 1 means the next press shows the hint, 2 means it
     * opens the exit dialog.
     */
    public int exitPressCount;

    public MediaPlayer clickPlayer; //点击声音
    public MediaPlayer wrongPlayer; //错误声音
    public MediaPlayer rightPlayer; //正确声
    public MediaPlayer successPlayer; //成功声
    public MediaPlayer failPlayer; //失败声

    /**
     * Static, so it outlives the activity that set it; onDestroy clears it only if this activity
     * set it.
     */
    public static PermissionListener permissionListener;
    /**
     * The listener this instance registered, compared in onDestroy so that another activity's
     * newer listener is not cleared.
     */
    private PermissionListener requestedListener;

    /**
     * Results follow one convention here: a single PERMISSION_GRANTED entry means every permission
     * was granted, and an empty array means refused or cancelled.
     */
    public interface PermissionListener{
        void onPermissionResult(int requestId, @NonNull int[] results);
    }

    /**
     * Empty HttpPostTask hooks; subclasses override the ones they need.
     */
    @Override
    public void onRequestStart(String requestFor) {
    }

    @Override
    public void onRequestFinish(String requestFor) {
    }

    @Override
    public void onRequestProgress(String requestFor, int uploadProgress, int downloadProgress) {
    }

    @Override
    public void onRequestResult(HttpPostTask request, HttpPostTask.Response response) {
        // The body must be a JSON array laid out as [error code, message, result code, result
        // text, data array], for example [0,"ok",1,"done",[...]].
        if (response!=null && !TextUtils.isEmpty(response.body)){
            JSONArray resData;
            try {
                resData = new JSONArray(response.body);
            } catch (JSONException e) {
                // On MainActivity the fragment's popup is dismissed and set to null, because
                // onKeyDown swallows back presses while that popup is showing.
                Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
                if (getClass().getName().equals("com.cysaren.cz.MainActivity")) {
                    if (((MainActivity) BaseActivity.this).fragment.popupWindow != null) {
                        ((MainActivity) BaseActivity.this).fragment.popupWindow.dismiss();
                        ((MainActivity) BaseActivity.this).fragment.popupWindow = null;
                    }
                }
                return;
            }
            // optInt with default -1 treats a missing or non-numeric first element as an error.
            int err = resData.optInt(0,-1);
            String message = resData.optString(1,"");
            // Any non-zero error code shows the server message and stops without calling
            // onServerResponse.
            if (err != 0){
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                if (getClass().getName().equals("com.cysaren.cz.MainActivity")) {
                    if (((MainActivity) BaseActivity.this).fragment.popupWindow != null) {
                        ((MainActivity) BaseActivity.this).fragment.popupWindow.dismiss();
                        ((MainActivity) BaseActivity.this).fragment.popupWindow = null;
                    }
                }
                return;
            }
            int resCode = resData.optInt(2,0);
            String resText = resData.optString(3,"");
            JSONArray jsonArray = resData.optJSONArray(4);
            // The request's own message is kept unless it is empty, in which case the server
            // message from element 1 takes its place.
            if (response.message.equals("")){
                response.message = message;
            }
            // Tracing [0,"ok",1,"done",[...]]: resCode 1, resText "done", the array from element
            // 4, and "ok" when the request message was empty. The buffer argument is always null
            // on this path.
            onServerResponse(resCode,resText,jsonArray,response.message,null);
        }else{
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            if (getClass().getName().equals("com.cysaren.cz.MainActivity")) {
                if (((MainActivity) BaseActivity.this).fragment.popupWindow != null) {
                    ((MainActivity) BaseActivity.this).fragment.popupWindow.dismiss();
                    ((MainActivity) BaseActivity.this).fragment.popupWindow = null;
                }
            }
        }
    }

    /**
     * Hook that subclasses override to handle a successful reply; the base version ignores it.
     */
    public void onServerResponse(int resCode,String resText,JSONArray jsonArray,String message,byte[] buffer){

    }

    /**
     * Both listener fields are set before the check so that the immediate result and later
     * EasyPermissions callbacks reach the same listener.
     */
    public void requestPermissionsWithRationale(int requestId, PermissionListener listener,String... perms){
        permissionListener = listener;
        requestedListener = listener;
        permissionCount = perms.length;
        boolean hasPermission = true;
        String requestRationalePermission = "";
        // Stops at the first permission not yet granted, so the explanation text comes from that
        // permission alone, matched by substring in the order below.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(BaseActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                if (perm.contains("RECORD_AUDIO")) {
                    rationaleMessage = "系统需要麦克风权限，才能完成录音功能。" + "\r\n" + "麦克风权限用于录制、回放您的语音，并为您的语音进行测评。";
                } else if (perm.contains("REQUEST_INSTALL_PACKAGES")) {
                    rationaleMessage = "系统需要安装权限，才能自动下载安装软件更新包。您也可以在应用市场自行下载更新本APP。";
                } else if (perm.contains("CAMERA")) {
                    rationaleMessage = "系统需要摄像头权限，才能完成拍照。" + "\r\n" + "摄像头权限用于拍摄照片，完成照片图片的翻译。";
                }else if (perm.contains("WRITE_EXTERNAL_STORAGE")){
                    rationaleMessage = "系统需要存储权限，以存储图片。" + "\r\n" + "存储权限用于存储您拍摄和上传的图片。";
                }else if (perm.contains("READ_EXTERNAL_STORAGE")){
                    rationaleMessage = "系统需要存储权限，以读取相册图片。" + "\r\n" + "存储权限用于读取您相册的图片，以便完成图片翻译功能。";
                }
                break;
            }
        }
        // Everything already granted: the explanation text is cleared and the listener is called
        // at once with a single granted result, without any dialog.
        if (hasPermission) {
            rationaleMessage = "";
            if (this.permissionListener!=null){
                this.permissionListener.onPermissionResult(requestId, new int[]{PackageManager.PERMISSION_GRANTED});
            }
            return;
        }
        PermissionRequest.Builder builder;
        // With showRationale on, the code asks whether the system would show a rationale for any
        // of the permissions.
        if (MainApp.settings.showRationale) { //播放权限解释。
            // If some permission may show a system rationale, the whole list is requested below
            // with the rationale text.
            for (String perm : perms) {
                boolean rr = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                if (rr) {
                    requestRationalePermission = perm;
                    break;
                }
            }
            // When no permission needs a system rationale, the app shows its own dialog first;
            // agreeing starts the EasyPermissions request, and refusing reports an empty result to
            // the listener.
            if (TextUtils.isEmpty(requestRationalePermission)){
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
                builderDialog.setTitle(R.string.app_name);
                builderDialog.setMessage(rationaleMessage);
                builderDialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The whole perms list is requested again, including any that were already
                        // granted, and the same explanation text is attached.
                        EasyPermissions.requestPermissions(new PermissionRequest.Builder(BaseActivity.this, requestId, perms)
                                .setRationale(rationaleMessage)
                                .setPositiveButtonText("去授权")
                                .setNegativeButtonText("取消")
                                .build());
                        rationaleDialog.dismiss();
                    }
                });
                builderDialog.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (permissionListener != null) {
                            permissionListener.onPermissionResult(requestId, new int[0]);
                        }
                        rationaleDialog.dismiss();
                    }
                });
                rationaleDialog = builderDialog.create();
                rationaleDialog.show();
                // Returns so that the request below is not started while the app's own dialog is
                // waiting for an answer.
                return;
            }
            // When some permission would show a system rationale, the request goes straight to
            // EasyPermissions with the explanation text attached, skipping the app dialog.
            builder = new PermissionRequest.Builder(this, requestId, perms);
        } else {
            builder = new PermissionRequest.Builder(this, requestId, perms);
        }
        // Both branches build the same request; the button labels are shared by the rationale that
        // EasyPermissions may show.
        EasyPermissions.requestPermissions(builder.setRationale(rationaleMessage)
                .setPositiveButtonText("去授权")
                .setNegativeButtonText("取消")
                .build());
    }

    /**
     * EasyPermissions calls this with only the granted subset. Example: two requested and one
     * granted gives 1 < 2, so nothing is reported here and onPermissionsDenied handles the
     * outcome.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (perms.size() >= permissionCount && permissionListener!=null) {
            permissionListener.onPermissionResult(requestCode, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denied install-packages permission is reported straight away as refused, skipping the
        // settings dialog, but only when a listener is set; with no listener the loop carries on
        // to the checks below.
        for (int i=0; i<perms.size(); i++){ //特殊情况REQUEST_INSTALL_PACKAGES
            if (perms.get(i).contains("REQUEST_INSTALL_PACKAGES")){
                if (permissionListener!=null){
                    permissionListener.onPermissionResult(requestCode, new int[0]);
                    return;
                }
            }
        }
        // Permanently denied permissions can only be changed in system settings, so a dialog
        // pointing there is shown and no result is sent to the listener.
        if (EasyPermissions.somePermissionPermanentlyDenied(BaseActivity.this, perms)) {
            //如果用户永久拒绝权限，提示手动进入设置界面更改权限
            new AppSettingsDialog.Builder(BaseActivity.this)
                    .setTitle("需要手动设置权限")
                    .setRationale(rationaleMessage + "\r\n您已拒绝此权限 , 需要手动前往设置界面为应用进行授权。")
                    .setPositiveButton("前往设置界面")
                    .setNegativeButton("不使用该功能")
                    .build()
                    .show();
        } else {
            // An ordinary denial is reported as an empty result.
            if (permissionListener!=null) {
                permissionListener.onPermissionResult(requestCode, new int[0]);
            }
        }
    }

    /**
     * seekTo(0) restarts the clip on every call, even halfway through; nothing plays when sound is
     * disabled in settings or the player was released in onDestroy.
     */
    public void playClickSound() {
        if (clickPlayer!=null && MainApp.settings.soundEnabled){
            clickPlayer.seekTo(0);
            clickPlayer.start();
        }
    }

    public void playRightSound() {
        if (rightPlayer!=null && MainApp.settings.soundEnabled){
            rightPlayer.seekTo(0);
            rightPlayer.start();
        }
    }

    public void playWrongSound() {
        if (wrongPlayer!=null && MainApp.settings.soundEnabled){
            wrongPlayer.seekTo(0);
            wrongPlayer.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back-press counter starts fresh for each new activity instance.
        exitPressCount = 0;
        String className = this.getClass().getName();
        // Keyed by class name, so a new instance of the same class replaces the entry of an
        // earlier one.
        MainApp.activities.put(className,this);

        // Each player is created with no data source. Its error listener resets it and loads its
        // clip from the data folder under MainApp.filesDir, so the player can be used again after
        // an error.
        clickPlayer = new MediaPlayer();
        clickPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(MainApp.filesDir+"/data/click.mp3");
                    // A failed load is only logged, leaving the player reset and without a source.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion listener if one is set.
                return false;
            }
        });

        wrongPlayer = new MediaPlayer();
        wrongPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(MainApp.filesDir+"/data/wrong.mp3");
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        rightPlayer = new MediaPlayer();
        rightPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(MainApp.filesDir+"/data/right.mp3");
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        successPlayer = new MediaPlayer();
        successPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(MainApp.filesDir+"/data/sucess.mp3");
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        failPlayer = new MediaPlayer();
        failPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(MainApp.filesDir+"/data/fail.mp3");
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // values().remove drops the first map entry whose value is this activity, whatever its
        // key.
        MainApp.activities.values().remove(this);
        // Clears the shared static listener only when this activity set it, so a listener
        // registered by another activity stays in place.
        if (permissionListener == requestedListener) {
            permissionListener = null;
        }
        requestedListener = null;
        finish();
        super.onDestroy();

        // Each player is stopped if playing, then released and nulled so the play methods skip it
        // afterwards.
        if (clickPlayer!=null){
            if (clickPlayer.isPlaying()){
                clickPlayer.stop();
            }
            clickPlayer.release();
            clickPlayer = null;
        }
        if (wrongPlayer != null) {
            if (wrongPlayer.isPlaying()) {
                wrongPlayer.stop();
            }
            wrongPlayer.release();
            wrongPlayer = null;
        }
        if (rightPlayer != null) {
            if (rightPlayer.isPlaying()) {
                rightPlayer.stop();
            }
            rightPlayer.release();
            rightPlayer = null;
        }
        if (successPlayer != null) {
            if (successPlayer.isPlaying()) {
                successPlayer.stop();
            }
            successPlayer.release();
            successPlayer = null;
        }
        if (failPlayer != null) {
            if (failPlayer.isPlaying()) {
                failPlayer.stop();
            }
            failPlayer.release();
            failPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; other keys fall through and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String className = this.getClass().getName();
            // MainActivity goes on to page navigation, the splash and advert screens ignore back
            // by returning true, and any other activity gets the default behaviour.
            switch (className){
                case "com.cysaren.cz.MainActivity":
                    break;
                case "com.cysaren.cz.before.SplashActivity":
                case "com.cysaren.cz.before.Advert":
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
            MainActivity mainActivity = (MainActivity) BaseActivity.this;
            // While the fragment's popup is showing, back is consumed and no navigation happens.
            if (mainActivity.fragment.popupWindow != null && mainActivity.fragment.popupWindow.isShowing()){
                return true;
            }
            int pageid;
            playClickSound();
            // Maps the fragment's currentPage name to the destination that back should open;
            // unlisted pages go to home.
            switch (mainActivity.fragment.currentPage){
                default:
                    pageid = R.id.navigation_home;
                    break;
                case "HOME":
                    // first press shows a hint, the second asks for confirmation before exiting
                    if (exitPressCount == 0){
                        exitPressCount = 1;
                    }
                    if (exitPressCount == 1) {
                        Toast.makeText(BaseActivity.this, "再按一次返回键将退出程序。", Toast.LENGTH_LONG).show();
                        exitPressCount = 2;
                    }else if (exitPressCount == 2){
                        String exitMemo = "您将退出" + getString(R.string.app_name) + "。";
                        MessageDialog exitDialog = new MessageDialog(this, exitMemo, "确定要退出吗？", 9, new ExitCallback());
                        exitDialog.show();
                        exitPressCount = 0;
                    }
                    // Returns before navigate, so the home page never moves on its own.
                    return false;
                case "ExerciseStart":
                    pageid = R.id.navigation_exerciseunit;
                    break;
                case "ExerType1":
                case "ExerType2":
                case "ExerType3":
                case "ExerType5":
                case "ExerType6":
                case "ExerType7":
                case "ExerType8":
                case "ExerciseFinish":
                    // The destination depends on exerciseBookId: -200 leads to the exercise book
                    // page, any other value to the exercise start page.
                    if (mainActivity.exerciseBookId == -200){
                        pageid = R.id.navigation_exerbook;
                    }else{
                        pageid = R.id.navigation_exercisestart;
                    }
                    break;
                case "ListeningStart":
                    pageid = R.id.navigation_listeningunit;
                    break;
                case "SpokenMain":
                    pageid = R.id.navigation_spokenlist;
                    break;
                case "SpokenList":
                    pageid = R.id.navigation_spokenunit;
                    break;
                case "TextMain":
                    pageid = R.id.navigation_textunit;
                    break;
                case "VideoList":
                    // Navigates directly and returns, skipping the shared navigate call at the
                    // end.
                    mainActivity.navController.navigate(R.id.navigation_videounit);
                    return false;
                case "VideoMain":
                    // Goes back to the video list only when it holds more than one video;
                    // otherwise it goes to the unit page.
                    if (mainActivity.videoList.size()>1){
                        pageid = R.id.navigation_videolist;
                    }else{
                        pageid = R.id.navigation_videounit;
                    }
                    break;
                case "WordList":
                    pageid = R.id.navigation_wordunit;
                    break;
                case "WordMain":
                case "WordRead":
                    // With bookId equal to -100 back goes to the word book page, otherwise to the
                    // word list.
                    if (mainActivity.bookId == -100){
                        pageid = R.id.navigation_wordbook;
                    }else{
                        pageid = R.id.navigation_wordlist;
                    }
                    break;
                case "WordWrite":
                    if (mainActivity.bookId == -100){
                        pageid = R.id.navigation_wordbook;
                    }else{
                        pageid = R.id.navigation_wordlist;
                    }
                    break;
                case "FindPay":
                    mainActivity.navController.navigate(R.id.navigation_settings);
                    return false;
                case "PageList":
                    pageid = R.id.navigation_ddunit;
                    break;
                case "QcodePay":
                    pageid = R.id.navigation_gobuy;
                    break;
                case "TrackPage":
                    pageid = R.id.navigation_pagelist;
                    break;
                case "NoteMain":
                    // Same rule as for videos: the note list is shown only when it holds more than
                    // one note.
                    if (mainActivity.noteList.size()>1){
                        pageid = R.id.navigation_notelist;
                    }else{
                        pageid = R.id.navigation_noteunit;
                    }
                    break;
                case "NoteList":
                    pageid = R.id.navigation_noteunit;
                    break;
                case "About":
                case "License":
                case "Policy":
                case "Contact":
                    pageid = R.id.navigation_product;
                    break;
                case "GameLink":
                    pageid = R.id.navigation_gamelinkunit;
                    break;
                case "GameLinkUnit":
                    pageid = R.id.navigation_gamehome;
                    break;
                case "GameCross":
                    pageid = R.id.navigation_gamecrossunit;
                    break;
                case "GameCrossUnit":
                    pageid = R.id.navigation_gamehome;
                    break;
                case "ListeningFinish":
                case "ListeningMain":
                    pageid = R.id.navigation_listeningstart;
                    break;
            }
            // Every case that breaks out of the switch ends here with the chosen destination.
            mainActivity.navController.navigate(pageid);
        }
        return false;
    }

    /**
     * Handles the exit dialog built in onKeyDown; it reacts only to dialog id 9, the id that
     * dialog was given.
     */
    public class ExitCallback implements MessageDialog.OnButtonClickListener {
        @Override
        public void onButtonClick(int button, int dialogId, String text) {
            // Button 1 on dialog 9 calls MainApp.exitApp; any other button or dialog id does
            // nothing.
            if (dialogId == 9 && button == 1) {
                MainApp.exitApp();
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this activity as the receiver makes EasyPermissions call back
        // onPermissionsGranted and onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BaseActivity.this);
    }
}
