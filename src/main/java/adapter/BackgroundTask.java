package adapter;

import android.view.KeyEvent;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;


import com.cysaren.cz.columns.readrecord.AbdcMain;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.dorralin.hbGameLink;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.letter.LetterMain;
import com.cysaren.cz.columns.word.WordMain;

import java.util.concurrent.Callable;
import com.cysaren.app.utilitis.ResultCallback;
import app.sheet.state.DispatchTask;
import app.listeners.AppUtils;
import app.listeners.PermissionDialogClickListener;
import app.game.ui.DialogViewHolder;
import app.dorralin.audio.ActionHandler;
import app.dorralin.audio.WordItemState;
import app.dictation.TaskRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One Runnable multiplexed by taskId. target, payload and extra are cast to different types in
 * each case, so the constructor arguments must match the chosen id. An id with no case falls to
 * default, which needs payload as Callable and extra as Handler.
 */
public final class BackgroundTask implements Runnable {
    public final int taskId;

    public final Object target;   // 目标对象

    public final Object payload;   // 根据场景传递不同的数据

    public final Object extra;   // 根据场景传递不同的数据
    /**
     * 构造通用后台任务
     */
    public BackgroundTask(Object target, Object payload, Object extra, int taskId) {

        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * 执行 Callable 并通过 Handler 投递结果
     */
    public BackgroundTask(Callable callable, Handler handler, ResultCallback callback) {
        // Id 11 has no case of its own, so run() takes the default branch.
        this.taskId = 11;
        this.payload = callable;
        this.extra = handler;
        this.target = callback;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 0: // 播放音频文件
                LetterMain letterMain = (LetterMain) target;
                try (FileInputStream es = new FileInputStream((File) payload)) {
                    // Stop before reset so a clip still playing is cut off. Any failure, such as a
                    // missing file or a prepare error, falls back to restartPlayback on the
                    // DispatchTask in extra.
                    if (letterMain.audioPlayer.isPlaying()) {
                        letterMain.audioPlayer.stop();
                    }
                    letterMain.audioPlayer.reset();
                    letterMain.audioPlayer.setDataSource(es.getFD());
                    // prepare() blocks until the data source is ready.
                    letterMain.audioPlayer.prepare();
                    letterMain.audioPlayer.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ((DispatchTask) extra).restartPlayback();
                }
                break;

            case 2:// 播放音频文件
                AbdcMain abdcMain = (AbdcMain) target;
                try (FileInputStream ces = new FileInputStream((File) payload)) {
                // Same stop, reset, prepare and start sequence as case 0, on abdcPlayer.
                if (abdcMain.player.isPlaying()) {
                    abdcMain.player.stop();
                }
                abdcMain.player.reset();
                abdcMain.player.setDataSource(ces.getFD());
                abdcMain.player.prepare();
                abdcMain.player.start();
            } catch (Exception exception) {
                exception.printStackTrace();
                ((DispatchTask) extra).restartPlayback();
            }
                break;
            case 3:
                WordMain wordMain = (WordMain) target;
                try (FileInputStream es = new FileInputStream((File) payload)) {
                    // Same sequence as case 0, on WordMain's mediaPlayer.
                    if (wordMain.mediaPlayer.isPlaying()) {
                        wordMain.mediaPlayer.stop();
                    }
                    wordMain.mediaPlayer.reset();
                    wordMain.mediaPlayer.setDataSource(es.getFD());
                    wordMain.mediaPlayer.prepare();
                    wordMain.mediaPlayer.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ((DispatchTask) extra).restartPlayback();
                }
                break;

            case 4: // 重置状态并刷新布局
                    // State is reset to position 0 and not skipped before the layout is rebuilt
                    // from it.
                    WordItemState wordPressState = (WordItemState) payload;
                    wordPressState.position = 0;
                    wordPressState.skipped = false;
                    ((hbGameLink) target).renderItem((LinearLayout) extra);
                    break;
            case 5: // 播放音频文件
                hbWordMain hbMain = (hbWordMain) target;
                try (FileInputStream es = new FileInputStream((File) payload)) {
                    // Same sequence as case 0. On failure, playMediaFile on the ActionHandler is
                    // called instead.
                    if (hbMain.player.isPlaying()) {
                        hbMain.player.stop();
                    }
                    hbMain.player.reset();
                    hbMain.player.setDataSource(es.getFD());
                    hbMain.player.prepare();
                    hbMain.player.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ((ActionHandler)extra).playMediaFile();
                }
                break;

            case 9: // 显示安全警告对话框
                // payload must be an Activity. Both buttons share one listener created with id 2.
                AlertDialog.Builder builder = new AlertDialog.Builder((Activity)payload);

                final PermissionDialogClickListener clickListener = new PermissionDialogClickListener(2, this);
                if (!TextUtils.isEmpty(null)) {
                    builder.setPositiveButton(null, clickListener);
                }

                if (!TextUtils.isEmpty("\u786e\u5b9a")) {
                    builder.setNegativeButton("\u786e\u5b9a", clickListener);
                }

                builder.setTitle("\u5b89\u5168\u8b66\u544a");

                builder.setMessage("\u5b89\u5168\u8fde\u63a5\u8bc1\u4e66\u6821\u9a8c\u65e0\u6548\uff0c\u5c06\u65e0\u6cd5\u4fdd\u8bc1\u8bbf\u95ee\u6570\u636e\u7684\u5b89\u5168\u6027\uff0c\u8bf7\u5b89\u88c5\u652f\u4ed8\u5b9d\u540e\u91cd\u8bd5\u3002");
                final Dialog dialog1 = builder.create();

                // The dialog cannot be dismissed by touching outside it, and the back key (code 4)
                // is consumed so it cannot close it either.
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

                // show() can throw, for example when the activity's window is already gone. The
                // error is only logged.
                try {
                    dialog1.show();
                } catch (Throwable throwable) {
                    android.util.Log.d("mspl", "showDialog ");
                    StringWriter sw1 = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(sw1));
                    sw1.toString();
                }


                break;
            case 10:
                // Same reset-then-relayout as case 4, for DialogViewHolder and gameLink.
                final DialogViewHolder vhv1 = (DialogViewHolder) payload;
                vhv1.contentView =0;
                vhv1.callback =false;
                ((gameLink)target).bindCell((LinearLayout)extra);
                break;
            default:
                // 执行 Callable 并取得结果
                Object result = null;
                try {
                    // Any exception from call() leaves result null, and the result is still posted
                    // to the Handler's thread.
                    result = ((Callable) payload).call();
                } catch (Exception e) {
                    // 忽略异常，结果为 null
                }
                // 通过 Handler 投递结果
                Runnable uiTask = new TaskRunnable(this, result, 22);
                ((Handler) extra).post(uiTask);
                break;
        }
    }
}
