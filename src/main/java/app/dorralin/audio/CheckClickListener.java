package app.dorralin.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.PageEventCallback;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.app.utilitis.ProgressCallback;
import com.cysaren.cz.aliapi.Alipayresult;
import com.cysaren.cz.application.MainApp;

import java.io.File;

import app.settings.SettingsClickListener;
import app.settings.UpdateDialogClickListener;

/**
 * Shared dialog and permission callback; kind selects the owner it acts on.
 * 1: the microphone asked by a picture-book row (DorralinAudioAdapter): granted records the row.
 * 18: the after-payment dialog of an Alipayresult (PageEventCallback): button 1 opens the app
 * market to rate the app and marks the return to Advert for when the user comes back; any other
 * button returns now.
 * 24: the download permission asked by UpdateDialogClickListener (PermissionListener): granted
 * starts the local download of the update on its settings screen.
 * 25: the confirm dialogs of SettingsClickListener (ProgressCallback): OK on type 6 logs out
 * (clears the stored data and closes the app), OK on type 10 clears the downloaded material.
 */
public final class CheckClickListener implements PageEventCallback, PermissionListener, ProgressCallback {
    public final int kind;
    public final Object target;

    public CheckClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPositionChanged(int position) {
        Alipayresult result = (Alipayresult) target;
        if (position == 1) {
            MiscUtils.setShouldGoAdvert(result, 1);
            MiscUtils.openAppMarket(result);
            return;
        }
        result.scheduleReturn(1000);
    }

    @Override
    public void onRefresh() {
        ((Alipayresult) target).scheduleReturn(1000);
    }

    @Override
    public void onResult(int[] grantResults, int requestCode) {
        if (kind == 1) {
            // 1: the microphone for a picture-book row (RecordClickListener): granted records it.
            DorralinAudioAdapter adapter = (DorralinAudioAdapter) target;
            if (grantResults.length > 0 && grantResults[0] == 0) {
                adapter.recordSelected();
            } else {
                Toast.makeText(adapter.main.activity, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        UpdateDialogClickListener listener = (UpdateDialogClickListener) target;
        if (grantResults.length > 0 && grantResults[0] == 0) {
            listener.owner.host.startLocalDownload();
        } else {
            Toast.makeText(listener.owner.host.activity, "您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
        }
    }

    /** which is the TipDialog button (1 OK, 0 cancel, 2 close) and type the dialog's type. */
    @Override
    public void onProgress(int which, int type) {
        if (which != 1) return;
        SettingsClickListener listener = (SettingsClickListener) target;
        Context context = listener.host.activity.getApplicationContext();
        if (type == 6) {
            SharedPreferences.Editor editor = context.getSharedPreferences(MainApp.PUBLIC_SP_NAME, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            MiscUtils.clearDirectory(MainApp.filesDirPath);
            MainApp.exitApp();
        } else if (type == 10) {
            MiscUtils.clearDirectory(MainApp.videoCacheDir);
            File[] files = new File(MainApp.filesDirPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && file.getName().startsWith("book")) {
                        MiscUtils.deleteRecursively(file);
                    }
                }
            }
            Toast.makeText(context, "缓存已清除。", Toast.LENGTH_SHORT).show();
        }
    }
}
