/*
 * Routes permission answers, loaded images, speech scores, playback events and download progress
 * from shared callback interfaces to the screen that needs them. Each interface method switches on
 * the kind fixed at construction, casts target to that kind's screen or listener, and then updates
 * its views and counters. The recording permission branches share one sequence: reset the record
 * icons, build the audio path from the user id and the current item, reuse or pick up the shared
 * recorder, register a TaskHolder, start the auto-stop timer and only then start recording. The
 * score branches skip their work once their screen is finishing or closed. The same object also
 * serves as a ViewModel factory that builds models by reflection.
 */
package app.dispatch;

import app.dispatch2.DispatchTask;

import adapter.ImageHolder;
import adapter.LetterCountdownTimer;
import adapter.LetterMainHolder;
import adapter.TaskHolder;

import app.listeners.AppUtils;
import app.listeners.PermissionDialogClickListener;
import app.listeners.SplashActivityCallbacks;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cysaren.cz.Advert;
import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.AppMarket;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.readrecord.RecordPermissionClickListener;
import com.cysaren.cz.columns.readrecord.AbdcRecordDialog;
import com.cysaren.cz.columns.danci.WordBook;
import com.cysaren.cz.columns.diandu.PlayPageClickListener;
import com.cysaren.cz.columns.diandu.PlayerListener;
import com.cysaren.cz.columns.diandu.trackFragment;
import com.cysaren.cz.columns.diandu.MenuClickListener;
import com.cysaren.cz.columns.diandu.SentencePlayDialog;
import com.cysaren.cz.columns.diandu.PlayCountdownTimer;
import com.cysaren.cz.columns.diandu.RecordClickListener;
import com.cysaren.cz.columns.exercise.exerBook;
import com.cysaren.cz.columns.exercise.exerStart;
import com.cysaren.cz.columns.exercise.exerType8;
import com.cysaren.cz.columns.exercise.RecordButtonClickListener;
import com.cysaren.cz.columns.ganhuo.FullScreenClass;
import com.cysaren.cz.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.cz.columns.letter.LetterMain;
import com.cysaren.cz.columns.letter.LetterWords;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.PermissionListener;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.OnResultCallback;
import com.cysaren.app.utilitis.BaseMainFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One listener type serves many callbacks. kind selects the behaviour and decides which class
 * target is cast to, so kind and target must match at construction or the casts throw.
 */
public final class EventDispatcher implements BitmapCallback, PermissionListener, BitmapListener, ViewModelProvider.Factory, OnResultCallback, PlayerListener {

    public static EventDispatcher sharedInstance;
    /**
     * Fixed at construction, and any value that a method's switch does not name falls into that
     * method's default branch.
     */
    public final int kind;
    /**
     * Cast differently per kind, and for several kinds the screen is reached through a listener's
     * field rather than being target itself.
     */
    public Object target;

    /**
     * Nothing checks that kind and target agree, so a mismatch surfaces only as a
     * ClassCastException at the first callback.
     */
    public EventDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }


    private final void reserveSlotA(Integer... parameters) {}
    private final void reserveSlotB(Integer... parameters) {}
    private final void reserveSlotC(Integer... parameters) {}
    private final void reserveSlotD(Integer... parameters) {}
    private final void reserveSlotE(Integer... parameters) {}

    /**
     * 最后一个点之后的部分不超过23个字符时返回该部分，否则返回"*"加上名字的最后22个字符
     */
    public static String shortenClassName(String name) {
        int len = name.length();
        int index = name.lastIndexOf('.');
        // len - index - 1 is the length after the last dot, and with no dot index is -1, so the
        // whole name is measured.
        if (len - index - 1 > 23) {
            // Keeps the last 22 characters after the star, so the result is 23 long and a
            // 30-character simple name loses its first 8.
            return "*" + name.substring(len - 23 + 1);
        }
        // For "a.b.Foo", index is 3 and "Foo" is returned.
        return name.substring(index + 1);
    }

    /**
     * Writes the menu's choices into the fragment reached through the MenuClickListener target.
     * When audioLevel is non-zero, originalSound is written every time, while speed and text mode
     * are compared with the fragment's current values first.
     */
    public void applyPlaybackSettings(int audioLevel, int speed, int showText, boolean originalSound) {
        // An audioLevel of 0 applies none of the settings.
        if (audioLevel != 0) {
            trackFragment fragment = ((MenuClickListener) target).fragment;
            fragment.originalSound = originalSound;
            if (speed != fragment.speed) {
                // Speed changes take effect only on API 23 or later. Below that, speed is forced
                // back to 10 and the user is told.
                if (Build.VERSION.SDK_INT >= 23) {
                    fragment.speed = speed;
                } else {
                    fragment.speed = 10;
                    Toast.makeText(fragment.getContext(), "您的安卓版本过低，无法设置语速。", Toast.LENGTH_SHORT).show();
                }
            }
            if (showText != fragment.showTextMode) {
                fragment.showTextMode = showText;
            }
        }
    }

    @Override
    public ViewModel create(Class modelClass) {
        // AndroidViewModel subclasses need a public constructor taking Application, and target
        // must be that Application. Other models need a public no-argument constructor.
        if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
            try {
                // getConstructor finds only public constructors, so a non-public Application
                // constructor ends in NoSuchMethodException.
                return (ViewModel) modelClass.getConstructor(Application.class).newInstance((Application) target);
            } catch (NoSuchMethodException e) {
                // Every reflection failure is wrapped the same way, with the model class named in
                // the message and the cause kept.
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }

        try {
            // Class.newInstance passes on any exception the constructor throws, checked ones
            // included, without wrapping it.
            return (ViewModel) modelClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }

    /**
     * Each branch acts only on its own request code (9, the code LetterMainHolder uses for
     * RECORD_AUDIO, or 2 for kind 8) and ignores any other.
     */
    @Override
    public void onResult(int[] grantResults, int requestCode) {
        switch (kind) {
            case 3:
                if (requestCode == 9) {
                    int firstVal = grantResults.length;
                    LetterMainHolder holder = (LetterMainHolder) target;
                    final LetterMain letterMain = holder.letterMain;
                    // An empty grant array, which Android delivers when the request is
                    // interrupted, counts as a denial, and only the first entry is read because a
                    // single permission was asked for.
                    if (firstVal > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        letterMain.playRecordImage.setImageLevel(0);
                        letterMain.recordImage.setImageResource(R.drawable.ic_record_u);
                        // The suffix joins the user id and the current word, so user 42 on word 7
                        // gives "42_7".
                        String fileSuffix = MainApp.settings.userId + "_" + letterMain.currentWord.lastPage;
                        // The file is stored under filesDirPath + "/book", the book id, "/audio/"
                        // and the suffix keyPrefix_wordId. The same layout is used in the other
                        // branches.
                        String path = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", fileSuffix);
                        // Constants.shared is assigned lazily only when no task is set, so an
                        // existing task is reused.
                        if (letterMain.wordTask == null) {
                            letterMain.wordTask = Constants.shared;
                        }
                        // The last TaskHolder argument differs per caller: 0 here, 6 for the
                        // record dialog and 10 for the exercise.
                        letterMain.wordTask.download(path, new TaskHolder(holder, path, fileSuffix, 0));
                        // lastIndex is scaled by 1000: 5 gives 5000. The timer starts before the
                        // task itself is started.
                        letterMain.flipTimer = new LetterCountdownTimer(letterMain, letterMain.lastIndex * 1000);
                        letterMain.flipTimer.start();
                        letterMain.wordTask.start();
                    } else {
                        Toast.makeText(letterMain.getContext(), "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            // Request code 2 follows the install step of an update, where a grant installs at once
            // and a denial opens a dialog whose 设置 and 取消 buttons are handled by the splash
            // activity's listener.
            case 8:
                if (requestCode == 2) {
                    int firstVal = grantResults.length;
                    SplashActivityCallbacks callbacks = (SplashActivityCallbacks) target;
                    if (firstVal > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.activity.installApk();
                    } else {
                        final SplashActivity splashActivity = callbacks.activity;
                        int requestCode2 = 3;
                        AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                        builder.setPositiveButton("设置", new PermissionDialogClickListener(0, splashActivity));
                        builder.setNegativeButton("取消", new PermissionDialogClickListener(1, splashActivity));
                        splashActivity.permissionDialog = builder.create();
                        splashActivity.permissionDialog.show();
                    }
                }
                return;
            // Follows the same sequence as kind 3, but the file suffix uses the record's quantity
            // and the timer length comes from the dialog's autoCloseSeconds.
            case 19:
                if (requestCode == 9) {
                    int firstVal = grantResults.length;
                    RecordPermissionClickListener listener = (RecordPermissionClickListener) target;
                    AbdcRecordDialog dialog = listener.dialog;
                    if (firstVal > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        dialog.playRecordIcon.setImageLevel(0);
                        dialog.recordIcon.setImageResource(R.drawable.ic_record_u);
                        String fileSuffix = MainApp.settings.userId + "_" + dialog.record.quantity;
                        String path = AppUtils.appendIntParts(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/", fileSuffix);
                        if (dialog.recorder == null) {
                            dialog.recorder = Constants.shared;
                        }
                        dialog.recorder.download(path, new TaskHolder(listener, path, fileSuffix, 6));
                        dialog.countdownTimer = new CountdownTimer(dialog, dialog.autoCloseSeconds * 1000);
                        dialog.countdownTimer.start();
                        dialog.recorder.start();
                    } else {
                        Toast.makeText(dialog.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            case 22:
                if (requestCode == 9) {
                    int firstVal = grantResults.length;
                    trackFragment pageFragment = ((RecordClickListener) target).fragment;
                    if (firstVal > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Granting permission switches the page into play mode 10 and then asks
                        // the user to pick an entry.
                        trackFragment.setPlayMode(pageFragment, 10);
                        MiscUtils.showMessageDialog(pageFragment.getContext(), "请点击选择要读的词条。");
                    } else {
                        Toast.makeText(pageFragment.getContext(), "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            // Covers every kind not named above, so target must then be an exercise
            // RecordButtonClickListener, which mirrors kind 3 with the exercise fields.
            default:
                if (requestCode == 9) {
                    int firstVal = grantResults.length;
                    RecordButtonClickListener listener = (RecordButtonClickListener) target;
                    exerType8 exercise = listener.fragment;
                    if (firstVal > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        exercise.playRecordIcon.setImageLevel(0);
                        exercise.recordIcon.setImageResource(R.drawable.ic_record_u);
                        // The progress value of the current exercise serves as the item id in the
                        // file name, so user 42 and progress 3 give "42_3".
                        int exerciseId = exercise.currentExercise.progress;
                        String fileSuffix = MainApp.settings.userId + "_" + exerciseId;
                        String path = AppUtils.appendIntParts(new StringBuilder()
                                .append(MainApp.filesDirPath)
                                .append("/book"), MainApp.adManager.bookId, "/audio/", fileSuffix);
                        if (exercise.recorder == null) {
                            exercise.recorder = Constants.shared;
                        }
                        exercise.recorder.download(path, new TaskHolder(listener, path, fileSuffix, 10));
                        exercise.autoStopTimer = new CountdownTimer(exercise, exercise.countdownSeconds * 1000);
                        exercise.autoStopTimer.start();
                        exercise.recorder.start();
                    } else {
                        Toast.makeText(exercise.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // The bitmap goes to the view of whatever target the kind names. Kinds 28 and the default
        // reach FullScreenClass through an intermediate holder's target.
        switch (kind) {
            case 2:
                ((LetterMain) target).wordImage.setImageBitmap(bitmap);
                return;
            case 4:
                ((ImageHolder) target).image.setImageBitmap(bitmap);
                return;
            // Kind 7 ignores the bitmap and only moves the advert on.
            case 7:
                int captureId = Advert.DEFAULT_VALUE;
                ((Advert) target).navigateNext();
                return;
            case 28:
                ((FullScreenClass) (((SeekBarDispatcher) target).target)).slideImageView.setImageBitmap(bitmap);
                return;
            // Any kind other than 2, 4, 7 and 28 must carry a DispatchTask target whose
            // dispatchPayload is the FullScreenClass.
            default:
                ((FullScreenClass) (((DispatchTask) target).dispatchPayload)).slideImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * errorId 0 is treated as a scored result, and score arrives as text, which the branches parse
     * or show as given.
     */
    @Override
    public void onResult(int errorId, String score, int rating, String comment) {
        switch (kind) {
            // The record dialog branch never looks at errorId, so a failed evaluation still shows
            // its score text and comment.
            case 18:
                AbdcRecordDialog recordDialog = (AbdcRecordDialog) target;
                // Results that arrive after the screen is finishing or the dialog was cancelled
                // are dropped, so views are not updated after the user has left.
                if (!recordDialog.activity.isFinishing() && !recordDialog.dismissed) {
                    Locale locale = Locale.CHINESE;
                    String scoreLabel = "得分：".concat(score);
                    recordDialog.scoreView.setText(scoreLabel);
                    recordDialog.commentView.setText(comment);
                    // Set on every accepted result, whether or not it was scored.
                    recordDialog.recordPending = true;
                    // The record controls return to their ready state only when recordFailed is
                    // set, and otherwise they keep their current look.
                    if (recordDialog.recordFailed) {
                        // With autoCloseSeconds 10 the hint reads 点击录音，10秒后自动结束.
                        String hint = String.format(locale, "点击录音，%d秒后自动结束", recordDialog.autoCloseSeconds);
                        recordDialog.recordText.setText(hint);
                        recordDialog.recordIcon.setImageResource(R.drawable.ic_record);
                        AbdcRecordDialog.applyLevelIfCached(recordDialog.playRecordIcon);
                    }
                }
                return;
            case 20:
                // The sentence dialog branch updates the score view for every result, but the
                // streak logic runs only when errorId is 0.
                SentencePlayDialog playDialog = (SentencePlayDialog) target;
                Dialog dialog = playDialog.dialog;
                // Nothing is updated unless the dialog and its window still exist.
                if (dialog != null && dialog.getWindow() != null) {
                    // animateLayout is the tip view that appears after a run of high scores.
                    final View tipView = playDialog.animateLayout;
                    // The spinner is hidden and the record button gets its idle image before the
                    // score text is set, for every result.
                    playDialog.scoreProgress.setVisibility(View.GONE);
                    playDialog.recordButton.setImageResource(R.drawable.ic_record);
                    // The score shows in bold blue, followed by a dash and the comment, and
                    // Html.fromHtml turns the tags into spans.
                    String html = "得分：<font color=\"blue\"><b>" + score + "</b></font>——" + comment;
                    Spanned htmlSpanned = Html.fromHtml(html);
                    playDialog.scoreView.setText(htmlSpanned);
                    if (errorId == 0) {
                        // The pattern accepts an optional sign followed by digits and dots, such
                        // as "96" or "96.5", while text such as "N/A" fails and resets the streak.
                        Pattern pattern = Pattern.compile("^[-+]?[.\\d]*$");
                        Matcher matcher = pattern.matcher(score);
                        // currentPage counts consecutive scores above 95 and drops to 0 on any
                        // lower or non-numeric score. Scores of 96, 98 and 97 show the tip on the
                        // third result, and the count restarts.
                        if (matcher.matches() && Double.parseDouble(score) > 95) {
                            // The streak counter is kept on the page fragment rather than on the
                            // dialog.
                            playDialog.fragment.currentPage += 1;
                        } else {
                            playDialog.fragment.currentPage = 0;
                        }
                        if (playDialog.fragment.currentPage >= 3) {
                            playDialog.fragment.currentPage = 0;
                            tipView.setVisibility(View.VISIBLE);
                            new PlayCountdownTimer(playDialog).start();
                        } else {
                            tipView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        tipView.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            // Any kind other than 18 and 20 lands here and needs an exerType8 target.
            default:
                exerType8 exercise = (exerType8) target;
                // A late result, arriving after the activity is finishing or the exercise has
                // stopped, changes nothing, recordCount included.
                if (!exercise.activity.isFinishing() && !exercise.stopped) {
                    if (errorId == 0) {
                        // The score is scaled by ten and truncated: "8.57" stores 85.
                        exercise.currentExercise.timeout = (int) (10.0 * Double.parseDouble(score));
                        // The raw rating is kept as priority, beside the scaled score held in
                        // timeout.
                        exercise.currentExercise.priority = rating;
                        // Shields 1 to 5 light up only when rating reaches their position, so
                        // rating 0 shows all empty and 5 shows all full.
                        if (rating >= 1) {
                            exercise.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exercise.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (rating >= 2) {
                            exercise.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exercise.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (rating >= 3) {
                            exercise.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exercise.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (rating >= 4) {
                            exercise.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exercise.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (rating >= 5) {
                            exercise.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            exercise.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        exercise.shieldLayout.setVisibility(View.VISIBLE);
                        // A rating of 3 or more marks the exercise as done through image level 1.
                        if (rating >= 3) {
                            exercise.ifDoIcon.setImageLevel(1);
                        } else {
                            exercise.ifDoIcon.setImageLevel(0);
                        }
                    } else {
                        // A failed evaluation hides the shields but leaves the score and rating
                        // stored by an earlier success in place.
                        exercise.shieldLayout.setVisibility(View.INVISIBLE);
                    }
                    // These run for failed evaluations too, so every attempt counts toward the
                    // limit of three.
                    exercise.isAudioReady = true;
                    exercise.recordCount += 1;
                    exercise.commentText.setVisibility(View.VISIBLE);
                    exercise.scoreProgress.setVisibility(View.INVISIBLE);
                    Locale tipLocale = Locale.CHINESE;
                    String tipScoreLabel = "得分：".concat(score);
                    exercise.scoreText.setText(tipScoreLabel);
                    exercise.commentText.setText(comment);
                    // The hint and icon reset only after submission with an answer present. From
                    // the third recording on, the hint reports that attempts are used up.
                    if (exercise.hasSubmitted && exercise.currentExercise.answer != null) {
                        if (exercise.recordCount >= 3) { // 限制练习次数
                            exercise.recordHint.setText("您的录音机会已用完。");
                        } else {
                            String tipHint = String.format(tipLocale, "点击录音，%d秒后自动结束", exercise.countdownSeconds);
                            exercise.recordHint.setText(tipHint);
                        }
                        exercise.recordIcon.setImageResource(R.drawable.ic_record);
                        BaseMainFragment.setImageLevelIfCached(exercise.playRecordIcon);
                    }
                }
        }
    }

    @Override
    public void onAllPlayed() {
        // Once every sentence of the page has been heard, the page is marked done in its fragment.
        trackFragment.markPageDone(((PlayPageClickListener) target).fragment);
    }

    @Override
    public void onPlayFinished() {
        // When playing finishes, the fragment returns to play mode 0.
        trackFragment.setPlayMode(((PlayPageClickListener) target).fragment, 0);
    }

    @Override
    public void onStepDone(String param) {
        // Each call counts one finished load. The loading popup is dismissed once, then nulled, so
        // later ticks do not dismiss it again.
        switch (kind) {
            // With taskCount 4, the fourth call dismisses the popup and refreshes the word list,
            // and a fifth finds popupWindow null and only moves the bar.
            case 5: {
                LetterWords lw = (LetterWords) target;
                ++lw.loadedCount;
                lw.loadingBar.setProgress(lw.loadedCount);
                if (lw.loadedCount >= lw.taskCount && lw.popupWindow != null) {
                    lw.popupWindow.dismiss();
                    lw.popupWindow = null;
                    lw.wordAdapter.notifyDataSetChanged();
                }
                return;
            }
            // Works like kind 5 for the word book, counting loadedfiles against fileCount and
            // refreshing its adapter once.
            case 6: {
                WordBook book = (WordBook) target;
                ++book.loadedfiles;
                book.pbLoading.setProgress(book.loadedfiles);
                if (book.loadedfiles >= book.fileCount && book.popupWindow != null) {
                    book.popupWindow.dismiss();
                    book.popupWindow = null;
                    book.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 17: {
                AppMarket market = (AppMarket) target;
                // Once the count is reached, the adapter is refreshed on every tick, whether or
                // not the popup is already gone.
                if (++market.completedCount >= market.pendingCount) {
                    if (market.popupWindow != null) {
                        market.popupWindow.dismiss();
                        market.popupWindow = null;
                    }
                    market.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 24: {
                exerBook book = (exerBook) target;
                ++book.m_file_done;
                book.m_progress.setProgress(book.m_file_done);
                // Completion is handed to finishLoading once m_file_done reaches m_exer_count_total.
                if (book.m_file_done >= book.m_exer_count_total) {
                    book.finishLoading();
                }
                return;
            }
            // When the downloads finish before both list flags are true, no call here completes,
            // and finishLoading runs on a later call once all three conditions hold.
            default: {
                exerStart start = (exerStart) target;
                ++start.completedDownloads;
                start.progressBar.setProgress(start.completedDownloads);
                // The exercise start also waits for both list flags, so downloads finishing first
                // do not trigger completion early.
                if (start.completedDownloads >= start.pendingDownloads && start.exerListLoaded && start.lastExerLoaded) {
                    start.finishLoading();
                }
            }
        }
    }

    public void flagUpdate(Integer... booleans) {
        int currentKind = kind;
    }
}
