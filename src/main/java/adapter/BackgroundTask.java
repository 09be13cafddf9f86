package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.appbar.AppBarLayout;
import com.cysaren.cz.columns.readrecord.AbdcMain;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.dorralin.hbGameLink;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.letter.LetterMain;
import com.cysaren.cz.columns.word.WordMain;

import async.ResultCallable;
import com.cysaren.app.utilitis.ResultCallback;
import behavior.ScrollingHeaderBehavior;
import app.sheet.state.DispatchTask;
import app.listeners.AppUtils;
import app.listeners.PermissionDialogClickListener;
import app.web.BackKeyListener;
import downloads.ResourceDownloader;
import app.game.ui.DialogViewHolder;
import launch.ActivityLauncher;
import launch.LaunchHelper;
import logging.LogUtil;
import payment.PayCallback;
import app.dorralin.audio.ActionHandler;
import app.dorralin.audio.WordItemState;
import remote.RemoteFile;
import app.dictation.TaskRunnable;
import app.permission.FocusUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One Runnable multiplexed by taskId. target, payload and extra are cast to different types in
 * each case, so the constructor arguments must match the chosen id. An id with no case falls to
 * default, which needs payload as ResultCallable and extra as Handler.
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
    public BackgroundTask(ResultCallable callable, Handler handler, ResultCallback callback) {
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
                try {
                    FileInputStream es = new FileInputStream((File) payload);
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
            case 1: // 支付任务
                PayCallback payTask = (PayCallback)payload;
                String ca = (String)extra;
                PayTask.a((PayTask)target, payTask, ca);
                break;

            case 2:// 播放音频文件
                AbdcMain abdcMain = (AbdcMain) target;
                try {
                // Same stop, reset, prepare and start sequence as case 0, on abdcPlayer.
                FileInputStream ces = new FileInputStream((File) payload);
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
                try {
                    // Same sequence as case 0, on WordMain's mediaPlayer.
                    FileInputStream es = new FileInputStream((File) payload);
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
                try {
                    // Same sequence as case 0. On failure, playMediaFile on the ActionHandler is
                    // called instead.
                    FileInputStream es = new FileInputStream((File) payload);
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

            case 6: // 下载压缩包
                    String dirPath = ((ResourceDownloader) target).targetDir;
                    File dir = new File(dirPath);

                    // The target directory is wiped and recreated, so earlier contents are lost
                    // before the download begins. mkdir creates only the last path element.
                    if (dir.exists()) {
                        FocusUtil.deletePath(dirPath);
                    }
                    dir.mkdir();
                    String url = ((RemoteFile) payload).url;
                String path = AppUtils.appendTwo(new StringBuilder(),((ResourceDownloader) target).targetDir, "/downloading.zip");
                DispatchTask callback = (DispatchTask) extra;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.connect();
                    // Only HTTP 200 counts as success. Any other code goes to the catch below.
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("Server returned HTTP " + connection.getResponseCode());
                    }
                    connection.getContentLength();
                    File zipFile = new File(path);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    try (InputStream inputStream = connection.getInputStream();
                         FileOutputStream outputStream = new FileOutputStream(zipFile)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                        // Called inside the try-with-resources, so it runs before both streams are
                        // closed.
                        callback.onUnzipSuccess();
                    }
                } catch (Throwable e) {
                    // Any failure is only logged and the downloader's downloading flag is reset. A
                    // partly written zip stays on disk.
                    LogUtil.logException(e);
                    ((ResourceDownloader) callback.downloader).downloading = false;
                }
                break;
            case 7:
                try {
                    // Prefer the Activity. Without one, ErrActNull2 is logged and
                    // mspContext.context is used. If that is null too, nothing starts.
                    if(((ActivityLauncher) target).activity !=null){
                        ((ActivityLauncher) target).activity.startActivity((Intent)payload);
                    }else{
                        FocusUtil.logEvent( ((ActivityLauncher) target).mspContext,"biz","ErrActNull2", "");
                        Context context = ((ActivityLauncher) target).mspContext.context;
                        if (context != null) {
                            context.startActivity((Intent)payload);
                        }
                    }
                } catch (Throwable t) {
                    FocusUtil.logError(((ActivityLauncher) target).mspContext, "biz", "ErrActEx2", t);
                    LaunchHelper.onStartFailed(((ActivityLauncher) target).mspContext, ((ActivityLauncher) target).activity, "startActivityEx");
                    // On failure, result becomes "scheme_failed" and a thread waiting on extra is
                    // woken. notify() must be called while holding extra's monitor, otherwise it
                    // throws IllegalMonitorStateException.
                    synchronized (extra) {
                        try {
                            ((ActivityLauncher) target).result = "scheme_failed";
                            extra.notify();
                        } catch (Throwable t2) {
                            FocusUtil.logError(((ActivityLauncher) target).mspContext, "biz", "BSAResultEx", t2);
                        }
                    }
                }
                break;
            case 8:
                // One animation step. While the scroller still has an offset, apply getCurrY and
                // repost this runnable for the next frame. When it is done, run the finishing
                // calls on the layout.
                if (((View)extra) != null) {
                    ScrollingHeaderBehavior headerBehavior = (ScrollingHeaderBehavior) target;
                    final OverScroller p = headerBehavior.scroller;
                    if (p != null) {
                        if (p.computeScrollOffset()) {
                            headerBehavior.setHeaderOffset((CoordinatorLayout) payload, (View) extra, headerBehavior.scroller.getCurrY(), Integer.MIN_VALUE, Integer.MAX_VALUE);
                            ((View) extra).postOnAnimation(this);
                        } else {
                            // Requires the ScrollingHeaderBehavior in target to be an
                            // AppBarLayout.BaseBehavior, and extra to be an AppBarLayout.
                            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) headerBehavior;
                            AppBarLayout abl = (AppBarLayout) ((View) extra);
                            baseBehavior.vzgnup8p3((CoordinatorLayout) payload, abl);
                            if (abl.ilI丨1) {
                                abl.奏骄闱概堂輭鈳錮(abl.棄夤(AppBarLayout.BaseBehavior.萊樊((CoordinatorLayout) payload)));
                            }
                        }
                    }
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

                // The dialog cannot be dismissed by touching outside it. Key events go to
                // BackKeyListener.
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setOnKeyListener(new BackKeyListener());

                // show() can throw, for example when the activity's window is already gone. The
                // error is only logged.
                try {
                    dialog1.show();
                } catch (Throwable throwable) {
                    LogUtil.logDebug("mspl", "showDialog ");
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
                    result = ((ResultCallable) payload).call();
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
