/*
 * Receives the results of the translation screen's permission and picture-source prompts. onResult
 * handles the microphone permission for request 9 and starts recording into a random 8-character
 * file name under the fragment's temp directory. onProgress turns the TipDialog choice for request
 * 11 into a camera or storage permission request, and both requests report back through
 * ActionHandler 6.
 */
package app.translate.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.dorralin.audio.ActionHandler;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.app.utilitis.MiscUtils;

import app.listeners.AppUtils;

public final class TranslatePermissionCallback implements PermissionListener, ProgressCallback {
    public final TranslateFragment fragment;

    public TranslatePermissionCallback(TranslateFragment f) {
        fragment = f;
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onResult(int[] grantResults, int requestCode) {
        // Results for any other request code are ignored here.
        if (requestCode != 9) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The 1/0 flag passed on is 1 when the input language is anything other than Chinese
            // (code 1), including auto.
            boolean notChinese = (fragment.inputLanguage != 1);
            fragment.lastSaveTime = System.currentTimeMillis();
            // When the fragment has no recorder yet, the shared one from Constants is used.
            if (fragment.requestHolder == null) fragment.requestHolder = Constants.shared;
            String temp = MiscUtils.generateRandomString(8);
            fragment.requestHolder.record(AppUtils.appendTwo(new StringBuilder(),fragment.tempDir,temp), new RecordingCompletionHandler(this,temp,notChinese?1:0));
            fragment.requestHolder.start();
        } else {
            Toast.makeText(fragment.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 图片来源选择回调：1 为拍照，0 为从存储中选择
     */
    @Override
    public void onProgress(int progress, int requestCode) {
        // A progress value other than 1 or 0 requests no permission.
        if (requestCode == 11) {
            if (progress == 1) {
                String[] permissions={Manifest.permission.CAMERA};
                fragment.activity.requestPermissionsWithRationale(7, new ActionHandler(6,this),permissions);
            }else if(progress == 0) {
                String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE};
                fragment.activity.requestPermissionsWithRationale(14, new ActionHandler(6,this),permissions);
            }
        }
    }
}
