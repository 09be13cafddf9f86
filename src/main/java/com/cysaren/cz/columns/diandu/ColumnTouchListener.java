/*
 * Handles touches for many screens: the constructor's kind picks a branch of onTouch, and target
 * is cast to the screen object whose fields that branch reads and updates. Choice branches mark
 * the tapped option right or wrong, show the key answer and play a sound, and the word exercises
 * also keep a best score. Media branches consume touches depending on a state field, toggle
 * playback, or map swipes to brightness, volume and seeking and taps to the control bars. Game
 * branches track cell states, start a timer on first press and finish once every pair or slot is
 * done.
 */
package com.cysaren.cz.columns.diandu;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.CountdownTimer;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.exercise.exerType1;
import com.cysaren.cz.columns.exercise.exerType2;
import com.cysaren.cz.columns.exercise.exerType4;
import com.cysaren.cz.columns.games.gameCross;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.dorralin.hbGameLink;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.word.WordExercise1;
import com.cysaren.cz.columns.word.WordExercise2;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.AudioRecorder;
import com.cysaren.app.utilitis.CustomVideoView;

import app.permission.DeviceUtil;
import adapter.TaskHolder;
import app.game.ui.GridCellTag;
import app.game.ui.DialogViewHolder;
import app.dorralin.audio.WordItemState;
import app.data.ReadingProgress;
import app.data.ReaderState;
import com.cysaren.app.utilitis.MiscUtils;
import app.translate.listeners.TranslatePermissionCallback;

import java.io.File;

/**
 * Holds only the two final fields below. Everything that changes between events is stored on
 * target or on the touched view's tag, and the instance itself is passed as the first argument to
 * the timers that the game branches create.
 */
public final class ColumnTouchListener implements View.OnTouchListener {
    /**
     * Chooses the branch in onTouch. Values 0 to 16 have their own cases, and any other value,
     * negative ones included, falls to the default matching-game branch, which casts target to
     * gameLink.
     */
    public final int kind;
    /**
     * The object the chosen branch drives. Its runtime type must match the cast for kind, or the
     * first touch throws ClassCastException. Kind 12 expects a CustomVideoView rather than a
     * screen object.
     */
    public final Object target;

    /**
     * Stores the pair unchanged. Nothing ties kind to target's type here, so a mismatch only shows
     * up when a touch arrives.
     */
    public ColumnTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns whether this listener consumed the event: true keeps the view's own onTouchEvent,
     * and with it click handling, from running for that event, and false lets the view handle it
     * too. Kinds 12 and 14 always return false, and kinds 13, 16 and the default return false for
     * events they do not act on.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            // Every event goes to the target's gesture detector. Returning true on ACTION_DOWN is
            // what keeps the rest of the gesture coming to this view, since a view that rejects
            // the down event gets no later events of that gesture.
            case 0:
                ((trackFragment) target).gestureDetector.onTouchEvent(event);
                return true;
            // Single-answer text exercise. The options are TextViews in optionsLayout whose tags
            // hold their Integer positions, and referer holds the correct position as a decimal
            // string.
            case 1:
                exerType1 fragment0 = (exerType1) target;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Shows the pressed background only; the answer is judged when the finger
                    // lifts.
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // UP and CANCEL are treated alike, so a cancelled touch also counts as an
                    // answer. currentPosition goes up by one for each answer, right or wrong.
                    fragment0.currentPosition++;
                    TextView textView = (TextView) view;

                    // The tag must be an Integer equal to the option's child index, because the
                    // loop below compares it with i to skip the tapped option.
                    fragment0.selectedIndex = (Integer) view.getTag();
                    String answer = fragment0.currentExercise.referer;
                    // Resets every option except the tapped one and gives the key mark to the
                    // option whose index equals referer. Example: with four options, referer "2"
                    // and option 1 tapped, options 0 and 3 get the empty shape and option 2 the
                    // key mark; if option 2 itself was tapped, no option gets the key mark.
                    for (int i = 0; i < fragment0.optionsLayout.getChildCount(); i++) {
                        if (i == fragment0.selectedIndex) {
                            continue;
                        }
                        TextView btn = (TextView) fragment0.optionsLayout.getChildAt(i);
                        btn.setBackgroundResource(R.drawable.gradual_blue);
                        Drawable drawable;
                        // 选出正确答案
                        if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(i))) {
                            drawable = fragment0.activity.getDrawable(R.drawable.shape_none);
                        } else {
                            drawable = fragment0.activity.getDrawable(R.drawable.ic_key_answer);
                        }
                        //前四个值分别是：左上右下。
                        if (drawable != null) {
                            // setCompoundDrawables draws with the bounds already on the drawable,
                            // so they must be set first. Here every untapped option gets a 24 dp
                            // square at the start of its text.
                            drawable.setBounds(0, 0, fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        // If getDrawable gave null, passing it removes the start drawable instead
                        // of drawing one.
                        btn.setCompoundDrawables(drawable, null, null, null);

                        btn.setCompoundDrawablePadding(0);
                    }

                    Drawable drawable;
                    // The tapped option is judged by the same string comparison, so an empty or
                    // null referer makes every choice wrong.
                    if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(fragment0.selectedIndex))) {
                        // correctCount rises only on a wrong choice, whereas currentPosition
                        // counts every choice. judgeImage shows level 0 after a wrong choice and
                        // level 1 after a right one.
                        fragment0.correctCount++;
                        fragment0.judgeImage.setImageLevel(0);
                        fragment0.activity.playWrongSound();
                        drawable = fragment0.activity.getDrawable(R.drawable.ic_wrong);
                    } else {
                        fragment0.judgeImage.setImageLevel(1);
                        fragment0.activity.playRightSound();
                        drawable = fragment0.activity.getDrawable(R.drawable.ic_right);
                    }
                    //前四个值分别是：左上右下。
                    if (drawable != null) {
                        // The result mark is a 16 dp square shifted 4 dp from the left edge.
                        // Example: if 4 dp resolves to 8 px and 16 dp to 32 px, the bounds are (8,
                        // 0, 40, 32).
                        drawable.setBounds(fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp4) + fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp16), fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }
                    textView.setCompoundDrawables(drawable, null, null, null);

                    // The 8 dp padding separates the result mark from the text, unlike the zero
                    // padding on the other options.
                    textView.setCompoundDrawablePadding(fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    // The tapped option ends on gradual_lblue while every other option was reset
                    // to gradual_blue, which keeps the answered choice distinct.
                    textView.setBackgroundResource(R.drawable.gradual_lblue);
                }
                // Consuming ACTION_DOWN is what lets the later UP or CANCEL reach this listener.
                return true;
            // Picture-choice exercise. Each option is an ImageView whose Integer tag indexes
            // imageNames. The tapped picture gets a right or wrong mark painted into its bitmap,
            // and the correct picture gets a key mark.
            case 2:
                exerType2 fragment1 = (exerType2) target;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_bluefull_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // choiceIndex counts every answer. correctIndex receives the tapped option's
                    // index, which the grid loop below uses to skip the tapped picture.
                    fragment1.choiceIndex++;
                    fragment1.correctIndex = (Integer) view.getTag();
                    view.setBackgroundResource(R.drawable.gradual_bluefull);
                    ImageView img = (ImageView) view;
                    // The same tag is read again as the index into imageNames. An index outside
                    // the array leaves bitmap null, which skips judging, sounds, marking and the
                    // grid refresh.
                    int index = (Integer) img.getTag();
                    Bitmap bitmap = null;
                    if (index >= 0 && index < fragment1.imageNames.length) {
                        // The path joins imageDirPath and the file name with no separator, so
                        // imageDirPath must end with one. decodeFile returns null when the file is
                        // missing or cannot be decoded.
                        bitmap = BitmapFactory.decodeFile(fragment1.imageDirPath + fragment1.imageNames[index]);
                    }

                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int width6 = fragment1.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                        int height6 = fragment1.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                        // width1 reduces to width / 6, since width6 cancels out. Example: if 120
                        // dp and 88 dp resolve to 240 and 176 px, a 480 by 352 bitmap gives width1
                        // = 480 / 240 * 40 = 80.
                        int width1 = (int) (width * 1.0 / (double) width6 * ((double) width6 / 6));
                        // height1 scales height by width6 / 6 over height6, so a bitmap shaped
                        // like the 120 by 88 box gets a square mark. Continuing the example: 352 /
                        // 176 * 40 = 80.
                        int height1 = (int) (height * 1.0 / (double) height6 * ((double) width6 / 6));

                        Bitmap bM = null;
                        String answer = fragment1.currentExercise.referer;
                        // "-1" is the fallback for a null referer. parseInt then gives -1, which
                        // matches no tapped index, so the choice counts as wrong.
                        String key = "-1";
                        if (answer != null) {
                            // The correct index is the text before the first '^', or the whole
                            // answer when it has none.
                            key = answer.indexOf("^") >= 0 ? answer.substring(0, answer.indexOf("^")) : answer;
                        }

                        // A key that is not a decimal integer makes parseInt throw
                        // NumberFormatException, so referer must begin with the index. Example:
                        // "3^x" gives key 3, and only the picture with tag 3 is judged right.
                        if (Integer.parseInt(key) == fragment1.correctIndex) {
                            fragment1.statusImage.setImageLevel(1);
                            fragment1.activity.playRightSound();
                            bM = MiscUtils.drawableToBitmap(fragment1.activity, R.drawable.ic_right, width1, height1, false);
                        } else {
                            fragment1.statusImage.setImageLevel(0);
                            fragment1.activity.playWrongSound();
                            bM = MiscUtils.drawableToBitmap(fragment1.activity, R.drawable.ic_wrong, width1, height1, false);
                            // pageIndex goes up only on a wrong choice, while choiceIndex counts
                            // all of them.
                            fragment1.pageIndex++;
                        }
                        if (bM != null) {
                            // Canvas needs a mutable bitmap, and decodeFile results are immutable
                            // by default, so a mutable ARGB_8888 copy is drawn on in that case.
                            bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.save();
                            Paint paint = new Paint();
                            // The mark sits 4 px in from the picture's top-left corner.
                            canvas.drawBitmap(bM, 4, 4, paint);
                        }
                        // The freshly decoded picture with its mark replaces whatever the
                        // ImageView showed before this tap.
                        img.setImageBitmap(bitmap);

                        // Redraws the other pictures, which also clears marks left by an earlier
                        // answer. The index i * 2 + j maps rows of two pictures to option numbers,
                        // so row 1, column 0 is option 2.
                        for (int i = 0; i < fragment1.questionsLayout.getChildCount(); i++) {
                            LinearLayout linearLayout = (LinearLayout) fragment1.questionsLayout.getChildAt(i);

                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                int index1 = i * 2 + j;
                                if (index1 == fragment1.correctIndex) {
                                    continue;
                                }

                                ImageView image = (ImageView) linearLayout.getChildAt(j);
                                // The correct picture gets the key mark at its top-left. If the
                                // tapped picture is the correct one, it was skipped above and no
                                // key mark is drawn.
                                if (index1 == Integer.parseInt(key)) {
                                    Bitmap bitmapA = null;
                                    // index is reused here for this picture's own tag, so the
                                    // tapped index read earlier is no longer available below.
                                    index = (Integer) image.getTag();
                                    if (index >= 0 && index < fragment1.imageNames.length) {
                                        bitmapA = BitmapFactory.decodeFile(fragment1.imageDirPath + fragment1.imageNames[index]);
                                    }

                                    if (bitmapA != null) {
                                        int width1a = bitmapA.getWidth();
                                        int height1a = bitmapA.getHeight();
                                        int width6a = fragment1.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                        int height6a = fragment1.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                                        // The key mark uses a quarter of width6 instead of a
                                        // sixth, so it is 1.5 times the size of the right or wrong
                                        // mark. Example: the same 480 by 352 picture gives 480 /
                                        // 240 * 60 = 120 by 352 / 176 * 60 = 120.
                                        int width1A = (int) (width1a * 1.0 / (double) width6a * ((double) width6a / 4));
                                        int height1A = (int) (height1a * 1.0 / (double) height6a * ((double) width6a / 4));
                                        Bitmap bMa = MiscUtils.drawableToBitmap(fragment1.activity, R.drawable.ic_key_answer, width1A, height1A, false);
                                        if (bMa != null) {
                                            bitmapA = bitmapA.isMutable() ? bitmapA : bitmapA.copy(Bitmap.Config.ARGB_8888, true);
                                            Canvas canvas = new Canvas(bitmapA);
                                            canvas.save();
                                            Paint paint = new Paint();
                                            canvas.drawBitmap(bMa, 0, 0, paint);
                                        }

                                        image.setImageBitmap(bitmapA);
                                    }
                                } else {
                                    // Other pictures are reloaded by URI when their file exists;
                                    // otherwise a 120 by 88 dp load-failure image fills the slot.
                                    File file = new File(fragment1.imageDirPath + fragment1.imageNames[index1]);
                                    if (file.exists()) {
                                        image.setImageURI(Uri.fromFile(file));
                                    } else {
                                        Bitmap bM_load = MiscUtils.drawableToBitmap(fragment1.activity, R.drawable.img_load_failure, fragment1.getResources().getDimensionPixelSize(R.dimen.App_size_dp120), fragment1.getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false);
                                        image.setImageBitmap(bM_load);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            // Same single-answer flow as kind 1 on exerType4's fields, plus a tip shown after each
            // answer.
            case 3:
                exerType4 fragment3 = (exerType4) target;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // tapCount counts every answer, while clickCount below rises only on a wrong
                    // one.
                    fragment3.tapCount++;
                    TextView textView = (TextView) view;

                    fragment3.selectIndex = (Integer) view.getTag();
                    String answer = fragment3.me.referer;
                    for (int i = 0; i < fragment3.itemsLayout.getChildCount(); i++) {
                        if (i == fragment3.selectIndex) {
                            continue;
                        }

                        TextView btn = (TextView) fragment3.itemsLayout.getChildAt(i);
                        btn.setBackgroundResource(R.drawable.gradual_blue);
                        Drawable drawable;
                        // 选出正确答案
                        if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(i))) {
                            drawable = fragment3.activity.getDrawable(R.drawable.shape_none);
                        } else {
                            drawable = fragment3.activity.getDrawable(R.drawable.ic_key_answer);
                        }
                        //前四个值分别是：左上右下。
                        if (drawable != null) {
                            drawable.setBounds(0, 0, fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        btn.setCompoundDrawables(drawable, null, null, null);

                        btn.setCompoundDrawablePadding(0);
                    }

                    Drawable drawable;
                    // Same test as kind 1: an empty referer judges every choice wrong. RightWrong
                    // shows level 0 for a wrong choice and level 1 for a right one.
                    if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(fragment3.selectIndex))) {
                        fragment3.clickCount++;
                        fragment3.RightWrong.setImageLevel(0);
                        fragment3.activity.playWrongSound();
                        drawable = fragment3.activity.getDrawable(R.drawable.ic_wrong);
                    } else {
                        fragment3.RightWrong.setImageLevel(1);
                        fragment3.activity.playRightSound();
                        drawable = fragment3.activity.getDrawable(R.drawable.ic_right);
                    }
                    //前四个值分别是：左上右下。
                    if (drawable != null) {
                        drawable.setBounds(fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp4) + fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16), fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }
                    textView.setCompoundDrawables(drawable, null, null, null);

                    textView.setCompoundDrawablePadding(fragment3.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    textView.setBackgroundResource(R.drawable.gradual_lblue);

                    // answer is reused for the cookie text. When that text is empty, the tips view
                    // keeps whatever it showed before.
                    answer = fragment3.me.cookie;
                    if (!TextUtils.isEmpty(answer)) {
                        fragment3.tipsView.setText(answer);
                    }
                }

                return true;
            case 4:
                // Returning true while playState is non-zero stops the view's own touch handling,
                // clicks included; at 0 the event passes through to the view.
                return ((patternFollow) target).playState != 0;
            case 5:
                // Same rule on songMain.playMode: any non-zero mode blocks the view's own
                // handling.
                return ((songMain) target).playMode != 0;
            case 6:
                // Blocks the view's own handling only when sectionFlag is exactly 1; every other
                // value lets touches through.
                return ((TextbookMain) target).sectionFlag == 1;
            // Swipe handling for the landscape player. fm.volume and fm.density hold the position
            // of the last handled step, and fm.maxVolume and fm.currentVolume keep the down
            // position, truncated to ints, for the tap test on ACTION_UP.
            case 7:
                float x = event.getX();
                float y = event.getY();
                int action = event.getAction();
                final FilmPlayOnActivity fm = (FilmPlayOnActivity) target;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Both anchors start at the down point, so the first move is measured from
                        // where the finger landed.
                        fm.volume = x;
                        fm.density = y;
                        fm.maxVolume = (int) x;
                        fm.currentVolume = (int) y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured from the last handled step, not from the down point,
                        // so each step applies only the new travel.
                        float distanceX = x - fm.volume;
                        float distanceY = y - fm.density;
                        // A move counts as vertical when both deltas pass fm.Verticalmargin and Y is
                        // larger, or when only Y passes it. It counts as horizontal when only X
                        // passes it, or when both pass and X is at least as large as Y. Equal
                        // deltas above the threshold therefore seek, and do not change brightness
                        // or volume.
                        float absDeltaX = Math.abs(distanceX);
                        float absDeltaY = Math.abs(distanceY);
                        // 检测是否是左右、上下滑动，而不是上下左右的滑动
                        if (absDeltaX > fm.Verticalmargin && absDeltaY > fm.Verticalmargin && absDeltaX < absDeltaY ||
                                absDeltaX < fm.Verticalmargin && absDeltaY > fm.Verticalmargin) {
                            // Touches left of half of fm.width drive brightness, and the
                            // rest drive volume.
                            if (x < fm.width / 2.0f) {
                                // A positive distanceY means the finger moved down, which lowers
                                // brightness. Example: 100 px on an fm.height of 1000 gives (int)
                                // (0.1 * 765) = 76 levels, so a third of the height spans the full
                                // 0 to 255 range.
                                if (distanceY > 0) {
                                    // 调节亮度减少
                                    int change = (int) (absDeltaY / fm.height * 255 * 3);
                                    // The base is the system setting, read again on each step, or
                                    // -1 when it is not found. setBrightness then clamps the
                                    // result to 1 through 255.
                                    int currentBrightness = Settings.System.getInt(fm.getContentResolver(), "screen_brightness", -1);
                                    setBrightness(fm, currentBrightness - change);
                                } else if (distanceY < 0) {
                                    // 调节亮度增加
                                    int change = (int) (absDeltaY / fm.height * 255 * 3);
                                    int currentBrightness = Settings.System.getInt(fm.getContentResolver(), "screen_brightness", -1);
                                    setBrightness(fm, currentBrightness + change);
                                }
                            } else {
                                // 调节音量
                                if (distanceY > 0) {
                                    // 调节音量减少
                                    int maxVolume = fm.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    int currentVolume = fm.am.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    // This uses the same scale as brightness, so a third of
                                    // fm.height sweeps the full range. Example: maxVolume 15
                                    // and 100 px with screenWidth 1000 give (int) 4.5 = 4 steps.
                                    // Small moves can round down to 0.
                                    int change = (int) (absDeltaY / fm.height * maxVolume * 3);
                                    // Clamped at 0 on the way down and at maxVolume on the way up,
                                    // so a long swipe cannot leave the stream's range.
                                    int newVolume = Math.max(currentVolume - change, 0);
                                    // Flag 0 asks for no system volume panel; the shareHelper
                                    // toast reports the level instead.
                                    fm.am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                                    // A percentage of the maximum, rounded down by integer
                                    // division. Example: 9 of 15 gives 60.
                                    int t = newVolume * 100 / maxVolume;
                                    fm.shareHelper.showVolumeToast(t);
                                } else if (distanceY < 0) {
                                    // 调节音量增加
                                    int maxVolume = fm.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    int currentVolume = fm.am.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    int change = (int) (absDeltaY / fm.height * maxVolume * 3);
                                    int newVolume = Math.min(currentVolume + change, maxVolume);
                                    fm.am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                                    int t = newVolume * 100 / maxVolume;
                                    fm.shareHelper.showVolumeToast(t);
                                }
                            }
                        } else if (absDeltaX > fm.Verticalmargin && absDeltaY > fm.Verticalmargin ||
                                absDeltaX > fm.Verticalmargin && absDeltaY < fm.Verticalmargin) {
                            if (distanceX > 0) {
                                int currentPosition = fm.videoView.getCurrentPosition();
                                // Horizontal travel across fm.width equals the whole clip.
                                // Example: 50 px with screenHeight 1000 on a 200000 ms clip seeks
                                // 10000 ms forward.
                                int newPosition = currentPosition + (int) (absDeltaX / fm.width * fm.videoView.getDuration());
                                fm.videoView.seekTo(newPosition);
                                // Progress is on a 0 to 100 scale. Example: 30000 ms of a 200000
                                // ms clip gives 15.
                                fm.seekBar.setProgress(newPosition * 100 / fm.videoView.getDuration());
                                fm.play_time.setText(FilmPlayOnActivity.time(newPosition));
                            } else if (distanceX < 0) {
                                int currentPosition = fm.videoView.getCurrentPosition();
                                int newPosition = currentPosition - (int) (absDeltaX / fm.width * fm.videoView.getDuration());
                                fm.videoView.seekTo(newPosition);
                                fm.seekBar.setProgress(newPosition * 100 / fm.videoView.getDuration());
                                fm.play_time.setText(FilmPlayOnActivity.time(newPosition));
                            }
                        } else {
                            // 移动距离不足, 不记录本次位置
                            return true;
                        }
                        // The anchor moves only after a handled step, so each step applies just
                        // the distance since the previous one. Below-threshold moves return early
                        // without moving it, which lets a slow drag add up until it passes
                        // fm.Verticalmargin.
                        fm.volume = x;
                        fm.density = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A gesture that ended more than fm.Verticalmargin from its down point is a
                        // drag, so it must not also count as a tap.
                        if (Math.abs(x - fm.maxVolume) > fm.Verticalmargin || Math.abs(y - fm.currentVolume) > fm.Verticalmargin) {
                            fm.isShowing = false; // 触摸非暂停区域
                        }
                        // Clears the step anchors and the down x for the next gesture.
                        fm.volume = 0;
                        fm.density = 0;
                        fm.maxVolume = 0;
                        // fm.isShowing is still true only for a tap, so only taps toggle the
                        // option bars.
                        if (fm.isShowing) {
                            FilmPlayOnActivity.toggleOptionBars(fm);
                        }
                        // Re-armed so the next gesture starts out counted as a tap.
                        fm.isShowing = true;
                        break;
                }
                // ACTION_CANCEL and other actions fall through without changes, and the next
                // ACTION_DOWN sets fresh anchors.
                return true;
            case 8:
                // Same rule as kind 4, on videoMain.playState.
                return ((videoMain) target).playState != 0;
            // Word exercise with text options. It marks options the same way as kind 1, then
            // compares a score built from the running counts with the best value stored on
            // currentWord.
            case 9:
                WordExercise1 fragment8 = (WordExercise1) target;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // answerStars1 counts every answer and answerStars2 every wrong one.
                    // Incrementing answerStars1 first keeps the score's divisor at least 1.
                    fragment8.answerStars1++;
                    TextView textView = (TextView) view;

                    fragment8.selectedIndex = (Integer) view.getTag();
                    String answer = fragment8.currentQuestion.answer;
                    // A null answer becomes empty so equals can be called on it. It then matches
                    // no option, and every choice is wrong.
                    if (answer == null) {
                        answer = "";
                    }
                    for (int i = 0; i < fragment8.itemsLayout.getChildCount(); i++) {
                        if (i == fragment8.selectedIndex) {
                            continue;
                        }
                        TextView btn = (TextView) fragment8.itemsLayout.getChildAt(i);
                        btn.setBackgroundResource(R.drawable.gradual_blue);
                        Drawable d;
                        // 选出正确答案
                        if (!answer.equals(String.valueOf(i))) {
                            d = fragment8.activity.getDrawable(R.drawable.shape_none);
                        } else {
                            d = fragment8.activity.getDrawable(R.drawable.ic_key_answer);
                        }
                        //前四个值分别是：左上右下。
                        if (d != null) {
                            d.setBounds(0, 0, fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        btn.setCompoundDrawablePadding(0);
                        btn.setCompoundDrawables(d, null, null, null);
                    }
                    Drawable d;
                    // This local answerStars is a bonus, 60 for a right choice and 0 for a wrong
                    // one, separate from the two counters.
                    int answerStars = 0;
                    if (answer.equals(String.valueOf(fragment8.selectedIndex))) {
                        fragment8.activity.playRightSound();
                        d = fragment8.activity.getDrawable(R.drawable.ic_right);
                        answerStars += 60;
                    } else {
                        fragment8.activity.playWrongSound();
                        d = fragment8.activity.getDrawable(R.drawable.ic_wrong);
                        fragment8.answerStars2++;
                    }
                    //前四个值分别是：左上右下。
                    if (d != null) {
                        d.setBounds(fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp4) + fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp16), fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }
                    textView.setCompoundDrawablePadding(fragment8.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    textView.setCompoundDrawables(d, null, null, null);
                    textView.setBackgroundResource(R.drawable.gradual_lblue);
                    // The share of right answers scaled to 40, plus the bonus, giving 0 to 100.
                    // Example: 3 answers with 1 wrong and this one right give 2 * 40 / 3 + 60 =
                    // 86.67. A wrong final answer keeps the score under 40.
                    double score = (fragment8.answerStars1 - fragment8.answerStars2) * 40.0 / fragment8.answerStars1 + answerStars;
                    //答题正确率
                    int correctRate = MiscUtils.getStarCount(score);
                    ReadingProgress currentWord = fragment8.currentWord;
                    // pageIndex picks which pair of fields holds the best result: startPos and
                    // endPos for 0, anchor and highlight for 1. Any other value stores and uploads
                    // nothing.
                    int learnType = currentWord.pageIndex;
                    if (learnType == 0) {
                        // Only a strictly higher value from getStarCount replaces the stored one,
                        // so repeating an equal result uploads nothing.
                        if (correctRate > currentWord.startPos) {
                            currentWord.startPos = correctRate;
                            currentWord.endPos = (int) Math.round(score * 10.0); //上传程序最高分
                            // The stored score is ten times the raw one, rounded. Example: 86.67
                            // is stored as 867. The record is uploaded before refreshProgress
                            // redraws from the updated fields.
                            fragment8.uploadStudyRecord();
                            fragment8.refreshProgress();
                        }
                    } else if (learnType == 1) {
                        if (correctRate > currentWord.anchor) {
                            currentWord.anchor = correctRate;
                            currentWord.highlight = (int) Math.round(score * 10.0); //上传程序最高分
                            fragment8.uploadStudyRecord();
                            fragment8.refreshProgress();
                        }
                    }
                }
                return true;
            // Picture version of kind 9 on WordExercise2. It marks pictures as kind 2 does and
            // scores as kind 9 does, but updates the stored best before drawing the marks.
            case 10:
                WordExercise2 fragment9 = (WordExercise2) target;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_bluefull_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // hintCount counts every answer and correctCount rises only on a wrong one.
                    // They play the roles of answerStars1 and answerStars2 in kind 9.
                    fragment9.hintCount++;
                    fragment9.selectedIndex = (Integer) view.getTag();
                    view.setBackgroundResource(R.drawable.gradual_bluefull);
                    ImageView img = (ImageView) view;
                    // The tapped picture is decoded without a null check, so its file must exist
                    // and decode, and selectedIndex must lie inside options.
                    Bitmap bitmap = BitmapFactory.decodeFile(fragment9.imageDir + fragment9.options[fragment9.selectedIndex]);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int width6 = fragment9.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                    int height6 = fragment9.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                    int width1 = (int) (width * 1.0 / (double) width6 * ((double) width6 / 6));
                    int height1 = (int) (height * 1.0 / (double) height6 * ((double) width6 / 6));

                    Bitmap bM = null;
                    String answer = fragment9.currentExercise.answer;
                    if (answer == null) {
                        answer = "";
                    }
                    // The answer must contain '^', with the correct index as the text before it.
                    // Example: "1^x" gives index 1. Without a '^', indexOf gives -1 and substring
                    // throws, and that includes a null answer turned empty.
                    answer = answer.substring(0, answer.indexOf("^"));
                    int answerStars = 0;
                    if (Integer.parseInt(answer) == fragment9.selectedIndex) {
                        fragment9.activity.playRightSound();
                        bM = MiscUtils.drawableToBitmap(fragment9.activity, R.drawable.ic_right, width1, height1, false);
                        answerStars += 60;
                    } else {
                        fragment9.activity.playWrongSound();
                        bM = MiscUtils.drawableToBitmap(fragment9.activity, R.drawable.ic_wrong, width1, height1, false);
                        fragment9.correctCount++;
                    }
                    // Same formula as kind 9. Example: 4 answers with 2 wrong and the last one
                    // right give 2 * 40 / 4 + 60 = 80.
                    double score = (fragment9.hintCount - fragment9.correctCount) * 40.0 / fragment9.hintCount + answerStars;
                    int correctRate = MiscUtils.getStarCount(score); //答题正确率
                    ReadingProgress currentWord = fragment9.progress;
                    int learnType = currentWord.pageIndex;
                    // Same field choice as kind 9, calling submitResult and updateScores in place
                    // of uploadStudyRecord and refreshProgress.
                    if (learnType == 0) {
                        if (correctRate > currentWord.startPos) {
                            currentWord.startPos = correctRate;
                            currentWord.endPos = (int) Math.round(score * 10.0); //上传程序最高分
                            fragment9.submitResult();
                            fragment9.updateScores();
                        }
                    } else if (learnType == 1) {
                        if (correctRate > currentWord.anchor) {
                            currentWord.anchor = correctRate;
                            currentWord.highlight = (int) Math.round(score * 10.0); //上传程序最高分
                            fragment9.submitResult();
                            fragment9.updateScores();
                        }
                    }
                    if (bM != null) {
                        // As in kind 2, a mutable copy is drawn on when the decoded bitmap is
                        // immutable, and the mark goes 4 px in from the top-left.
                        bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        canvas.drawBitmap(bM, 4, 4, paint);
                    }
                    img.setImageBitmap(bitmap);

                    for (int i = 0; i < fragment9.questionLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) fragment9.questionLayout.getChildAt(i);

                        for (int j = 0; j < linearLayout.getChildCount(); j++) {
                            // Same two-per-row grid walk as kind 2. It skips the tapped picture
                            // and gives the correct one a key mark based on a quarter of the base
                            // width.
                            int index = i * 2 + j;
                            if (index == fragment9.selectedIndex) {
                                continue;
                            }

                            ImageView image = (ImageView) linearLayout.getChildAt(j);
                            if (index == Integer.parseInt(answer)) {
                                // Also decoded without a null check, so the correct picture's file
                                // must decode too.
                                Bitmap bitmapA = BitmapFactory.decodeFile(fragment9.imageDir + fragment9.options[index]);
                                int width1a = bitmapA.getWidth();
                                int height1a = bitmapA.getHeight();

                                int width6a = fragment9.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                int height6a = fragment9.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                                int width1A = (int) (width1a * 1.0 / (double) width6a * ((double) width6a / 4));
                                int height1A = (int) (height1a * 1.0 / (double) height6a * ((double) width6a / 4));

                                Bitmap bMa = MiscUtils.drawableToBitmap(fragment9.activity, R.drawable.ic_key_answer, width1A, height1A, false);
                                if (bMa != null) {
                                    bitmapA = bitmapA.isMutable() ? bitmapA : bitmapA.copy(Bitmap.Config.ARGB_8888, true);
                                    Canvas canvas = new Canvas(bitmapA);
                                    Paint paint = new Paint();
                                    canvas.drawBitmap(bMa, 0, 0, paint);
                                }
                                image.setImageBitmap(bitmapA);
                            } else {
                                File file = new File(fragment9.imageDir + fragment9.options[index]);
                                if (file.exists()) {
                                    image.setImageURI(Uri.fromFile(file));
                                } else {
                                    Bitmap bM_load = MiscUtils.drawableToBitmap(fragment9.activity, R.drawable.img_load_failure, fragment9.getResources().getDimensionPixelSize(R.dimen.App_size_dp120), fragment9.getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false);
                                    image.setImageBitmap(bM_load);
                                }
                            }
                        }
                    }
                }
                return true;
            // Portrait player with the same swipe and tap logic as kind 7. scaleFactor and ratio
            // hold the last handled position, and savedState and volumeLevel the down position.
            // textPx is the threshold, shortSidePx scales horizontal moves and splits left from
            // right, and longSidePx scales vertical moves.
            case 11:
                float xa = event.getX();
                float ya = event.getY();
                int actiona = event.getAction();
                FilmPlayPortrait fplayPor = (FilmPlayPortrait) target;
                switch (actiona) {
                    case MotionEvent.ACTION_DOWN:
                        fplayPor.scaleFactor = xa;
                        fplayPor.ratio = ya;
                        fplayPor.savedState = (int) xa;
                        fplayPor.volumeLevel = (int) ya;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float distanceX = xa - fplayPor.scaleFactor;
                        float distanceY = ya - fplayPor.ratio;
                        float absDeltaX = Math.abs(distanceX);
                        float absDeltaY = Math.abs(distanceY);
                        // 检测是否是左右、上下滑动，而不是上下左右的滑动
                        if (absDeltaX > fplayPor.textPx && absDeltaY > fplayPor.textPx && absDeltaX < absDeltaY ||
                                absDeltaX < fplayPor.textPx && absDeltaY > fplayPor.textPx) {
                            // Example: with shortSidePx 1080, a touch at x 400 is in the left half
                            // and changes brightness, while one at x 700 changes volume.
                            if (xa < fplayPor.shortSidePx / 2.0f) {
                                if (distanceY > 0) {
                                    // 调节亮度减少
                                    int change = (int) (absDeltaY / fplayPor.longSidePx * 255 * 3);
                                    // Example: 160 px down with longSidePx 1600 gives (int) (0.1 *
                                    // 765) = 76, taken off the system brightness.
                                    int currentBrightness = Settings.System.getInt(fplayPor.getContentResolver(), "screen_brightness", -1);
                                    setBrightness(fplayPor, currentBrightness - change);
                                } else if (distanceY < 0) {
                                    // 调节亮度增加
                                    int change = (int) (absDeltaY / fplayPor.longSidePx * 255 * 3);
                                    int currentBrightness = Settings.System.getInt(fplayPor.getContentResolver(), "screen_brightness", -1);
                                    setBrightness(fplayPor, currentBrightness + change);
                                }
                            } else {
                                // 调节音量
                                if (distanceY > 0) {
                                    // 调节音量减少
                                    int maxVolume = fplayPor.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    int currentVolume = fplayPor.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    // Volume uses the same scale. Example: 160 px on a longSidePx
                                    // of 1600 with maxVolume 15 gives (int) 4.5 = 4 steps.
                                    int change = (int) (absDeltaY / fplayPor.longSidePx * maxVolume * 3);
                                    int newVolume = Math.max(currentVolume - change, 0);
                                    fplayPor.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                                    int t = newVolume * 100 / maxVolume;
                                    fplayPor.helper.showVolumeToast(t);
                                } else if (distanceY < 0) {
                                    // 调节音量增加
                                    int maxVolume = fplayPor.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    int currentVolume = fplayPor.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    int change = (int) (absDeltaY / fplayPor.longSidePx * maxVolume * 3);
                                    int newVolume = Math.min(currentVolume + change, maxVolume);
                                    fplayPor.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                                    int t = newVolume * 100 / maxVolume;
                                    fplayPor.helper.showVolumeToast(t);
                                }
                            }
                        } else if (absDeltaX > fplayPor.textPx && absDeltaY > fplayPor.textPx ||
                                absDeltaX > fplayPor.textPx && absDeltaY < fplayPor.textPx) {
                            if (distanceX > 0) {
                                int currentPosition = fplayPor.videoView.getCurrentPosition();
                                // A swipe across the full shortSidePx seeks by the whole duration.
                                // Example: 108 px with shortSidePx 1080 on a 60000 ms clip moves
                                // 6000 ms.
                                int newPosition = currentPosition + (int) (absDeltaX / fplayPor.shortSidePx * fplayPor.videoView.getDuration());
                                fplayPor.videoView.seekTo(newPosition);
                                fplayPor.seekBar.setProgress(newPosition * 100 / fplayPor.videoView.getDuration());
                                fplayPor.currentTimeView.setText(FilmPlayPortrait.formatTime(newPosition));
                            } else if (distanceX < 0) {
                                int currentPosition = fplayPor.videoView.getCurrentPosition();
                                int newPosition = currentPosition - (int) (absDeltaX / fplayPor.shortSidePx * fplayPor.videoView.getDuration());
                                fplayPor.videoView.seekTo(newPosition);
                                fplayPor.seekBar.setProgress(newPosition * 100 / fplayPor.videoView.getDuration());
                                fplayPor.currentTimeView.setText(FilmPlayPortrait.formatTime(newPosition));
                            }
                        } else {
                            // 移动距离不足, 不记录本次位置
                            return true;
                        }
                        // As in kind 7, the anchor moves only after a handled step, so slow drags
                        // add up until they pass textPx.
                        fplayPor.scaleFactor = xa;
                        fplayPor.ratio = ya;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(xa - fplayPor.savedState) > fplayPor.textPx || Math.abs(ya - fplayPor.volumeLevel) > fplayPor.textPx) {
                            fplayPor.isActive = false; // 触摸非暂停区域
                        }
                        // Clears the anchors and the down x. isActive, still true only for a tap,
                        // decides whether the controls toggle, and it is then re-armed for the
                        // next gesture.
                        fplayPor.scaleFactor = 0;
                        fplayPor.ratio = 0;
                        fplayPor.savedState = 0;
                        if (fplayPor.isActive) {
                            FilmPlayPortrait.toggleControls(fplayPor);
                        }
                        fplayPor.isActive = true;
                        break;
                }
                return true;
            case 12:
                CustomVideoView videoView = (CustomVideoView) target;
                // Pauses when playing and starts otherwise; the event's action is not read.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                // false leaves the event to the view's own handling as well.
                return false;
            // Word-pair matching game. Each cell is a LinearLayout whose tag is a WordItemState
            // and whose first child is the TextView that shows the pressed background.
            case 13: {
                WordItemState holder = (WordItemState) view.getTag();
                LinearLayout layoutItem = (LinearLayout) view;
                TextView textView = (TextView) layoutItem.getChildAt(0);

                int action_a = event.getAction();
                final hbGameLink hbGame = (hbGameLink) target;
                if (action_a == MotionEvent.ACTION_DOWN) {
                    // Only idle or pending cells react to a press. Matched cells have no listener
                    // left, and a cell in state 4 stays as it is.
                    if (holder.position == 0 || holder.position == 2) {
                        // 如果计时器没有启动，就启动它
                        if (hbGame.countDownTimer == null) {
                            // The timer is created on the first accepted press, from this listener
                            // and 20, and is kept on hbGame.countDownTimer. It is cancelled when
                            // the last pair is matched.
                            hbGame.countDownTimer = new ExerciseTimer(ColumnTouchListener.this, 20);
                            hbGame.countDownTimer.start();
                        }
                        holder.skipped = false;
                        // 标记为按下状态
                        holder.position = 1;
                        textView.setBackgroundResource(R.drawable.shape_gameitem_press);
                    }
                    // Returning true on every ACTION_DOWN keeps the rest of the gesture coming
                    // here, even when the cell ignored the press.
                    return true;
                }
                // Only an UP or CANCEL that ends a press on this cell goes on, so a cancelled
                // touch is handled like a lift.
                if (action_a != MotionEvent.ACTION_UP && action_a != MotionEvent.ACTION_CANCEL || holder.position != 1) {
                    return false;
                }
                // 如果没有待配对的方块，则将当前项设置为待配对状态
                if (hbGame.selectedItem == null) {
                    // With nothing pending, this cell becomes the pending one and is redrawn by
                    // renderItem from its new state.
                    holder.position = 2;
                    hbGame.selectedItem = holder;
                    // 渲染当前方块
                    hbGame.renderItem(view);
                } else if (hbGame.selectedItem == holder) {
                    // 取消 pending 状态
                    holder.position = 0;
                    hbGame.selectedItem = null;
                    // 更新当前方块状态
                    hbGame.renderItem(view);
                } else if (!hbGame.selectedItem.title.equals(holder.title) || !hbGame.selectedItem.name.equals(holder.name)) {
                    // 配对失败
                    hbGame.totalCount++;
                    // 将已点击方块的状态设为错误
                    WordItemState pending = hbGame.selectedItem;
                    // A pair matches only when both title and name are equal; here one of them
                    // differs, so both cells go to state 4 and are redrawn. totalCount counts
                    // every pair attempt, matched or not.
                    pending.position = 4;
                    hbGame.renderItem(pending.layout);
                    // 将当前方块的状态设置为错误
                    holder.position = 4;
                    // 更新当前方块状态
                    hbGame.renderItem(view);
                    // 重置pending状态
                    hbGame.selectedItem = null;
                    // Both outcomes clear pending before the time and rate are refreshed.
                    hbGame.updateStats();
                    hbGame.activity.playWrongSound();
                } else {
                    // 配对成功
                    hbGame.totalCount++;
                    // correctCount rises only here, so it equals the number of matched pairs.
                    hbGame.correctCount++;
                    // 将已点击方块的状态设为正确
                    WordItemState pending = hbGame.selectedItem;
                    pending.position = 3;
                    // 更新状态
                    hbGame.renderItem(pending.layout);
                    // 移除已点击方块的触摸监听器
                    hbGame.selectedItem.layout.setOnTouchListener(null);
                    // 将当前方块的状态设置为正确
                    holder.position = 3;
                    // 更新当前方块状态
                    hbGame.renderItem(view);
                    // 移除当前方块的触摸监听器
                    view.setOnTouchListener(null);
                    // 重置pending状态
                    hbGame.selectedItem = null;
                    // Runs before timeText and rateText are read below, so the dialog gets the
                    // values after this match.
                    hbGame.updateStats();
                    // 检查游戏是否完成
                    if (hbGame.correctCount < hbGame.matchedPairs) {
                        // Until correctCount reaches matchedPairs, each match plays the right
                        // sound. The final match plays the success sound instead and ends the
                        // game.
                        hbGame.activity.playRightSound();
                    } else {
                        hbGame.activity.playSuccessSound();
                        // 游戏完成
                        if (hbGame.countDownTimer != null) {
                            // Cancelling and clearing the timer stops the countdown once the board
                            // is done.
                            hbGame.countDownTimer.cancel();
                            hbGame.countDownTimer = null;
                        }
                        // The dialog shows the text currently on screen; no values are recomputed
                        // here.
                        String totalString = hbGame.timeText.getText().toString();
                        String rateString = hbGame.rateText.getText().toString();
                        // 显示完成对话框
                        TaskHolder dialog = new TaskHolder((android.content.Context) hbGame.activity, totalString, rateString, new TaggedCallbackHandler(28, hbGame));
                        // TaskHolder's extra field holds the Dialog and payload holds its content
                        // view. The dialog is shown only if both the dialog and its window exist.
                        Dialog dlg = (Dialog) dialog.extra;
                        if (dlg != null && dlg.getWindow() != null) {
                            dlg.getWindow().setContentView((View) dialog.payload);
                            // Width is 88 percent of MainApp.reserved with wrap-content height.
                            // setCancelable(false) keeps the back key and outside touches from
                            // closing it.
                            dlg.getWindow().setLayout((int) (MainApp.reserved * 0.88), LinearLayout.LayoutParams.WRAP_CONTENT);
                            dlg.setCancelable(false);
                            dlg.show();
                        }
                    }
                }
                // Consumed after any handled lift, whether the cell became pending, was cancelled,
                // or ended a pair.
                return true;
            }
            case 14: {
                // getActionMasked drops the pointer index bits, so events from a second finger
                // still compare cleanly with the action constants.
                int actionMasked = event.getActionMasked();
                TranslateFragment translate = (TranslateFragment) target;
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // 按下时申请录音权限
                    translate.activity.requestPermissionsWithRationale(9, new TranslatePermissionCallback(translate), "android.permission.RECORD_AUDIO");
                    // Returning false lets the view's own touch handling see the press too.
                    return false;
                }
                if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    // 抬起时停止录音
                    AudioRecorder recorder = translate.requestHolder;
                    // A null requestHolder means there is nothing to stop, and then nothing
                    // happens, including no call to showAdIfNeeded.
                    if (recorder != null) {
                        // An IllegalStateException from stop is logged, and the holder is still
                        // cleared below.
                        try {
                            recorder.stop();
                        } catch (IllegalStateException e) {
                            Log.e("TranslateFragment", "IllegalStateException", e);
                        }
                        // Clearing the field makes a second UP or CANCEL do nothing.
                        translate.requestHolder = null;
                        MainApp.application.showAdIfNeeded(translate.activity, 5);
                    }
                }
                return false;
            }
            case 15:
                return ((rhymeMain) target).playMode != 0;
            // Drag-and-drop fill game. Each tile and slot carries a GridCellTag: a tile's tag.view
            // is its floating drag view, a drag view's tag.view is its tile, and a slot's tag.view
            // is the drag view dropped into it. selectedView is the drag view being moved.
            case 16: {
                gameCross cross = (gameCross) target;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        //由于每次按下的view的区域不一样, 所以必须在所有选项区域中重新选择被按下的view
                        float x_down = event.getRawX();
                        float y_down = event.getRawY();
                        int[] location = new int[2];
                        TextView select = null;
                        for (int i = 0; i < cross.tileViews.size(); i++) {
                            TextView optionView = (TextView) cross.tileViews.get(i);
                            optionView.getLocationOnScreen(location);
                            float left = location[0];
                            float top = location[1];
                            float right = left + optionView.getWidth();
                            float bottom = top + optionView.getHeight();
                            if (x_down > left && x_down < right && y_down > top && y_down < bottom) {
                                select = optionView;
                                break;
                            }
                        }
                        if (select != null) {
                            // A hidden tile has already been dragged out, so it cannot be picked
                            // twice; a tile without a GridCellTag is ignored.
                            if (select.getVisibility() != View.INVISIBLE && select.getTag() instanceof GridCellTag) {
                                if (cross.timer == null) {
                                    if (DeviceUtil.minValue == -100) {
                                        ReaderState config = MainApp.adManager;
                                        double minTime = config.tapAction * 1000;
                                        // When DeviceUtil.minValue is -100, the countdown is
                                        // tapAction seconds scaled by (mPointerWeight / 100)
                                        // raised to DeviceUtil.numberB; otherwise an ExerciseTimer
                                        // with 25 is used. Example: tapAction 60, mPointerWeight
                                        // 90 and numberB 2 give 0.81 * 60000 = 48600 ms.
                                        int millis = (int) (Math.pow(config.mPointerWeight / 100.0, DeviceUtil.numberB) * minTime);
                                        cross.timer = new CountdownTimer(this, millis, millis, 13);
                                    } else {
                                        cross.timer = new ExerciseTimer(this, 25);
                                    }
                                    cross.timer.start();
                                }
                                // 用浮动的拖拽view替代被按下的选项
                                TextView dragView = ((GridCellTag) select.getTag()).view;
                                // The tile is hidden and its drag view shown in its place, so
                                // moving the finger moves the drag view, not the tile.
                                select.setVisibility(View.INVISIBLE);

                                ViewGroup parentView = (ViewGroup) select.getParent();
                                ViewGroup grandpaView = (ViewGroup) parentView.getParent();
                                // Adds the offsets of board and of the tile's grandparent and
                                // parent to place the drag view over the tile in board's parent
                                // coordinates. This relies on each tile sitting two levels below
                                // board.
                                float boxX = cross.board.getX() + grandpaView.getX() + parentView.getX();
                                float boxY = cross.board.getY() + grandpaView.getY() + parentView.getY();
                                dragView.setX(boxX + select.getX());
                                dragView.setY(boxY + select.getY());

                                dragView.setVisibility(View.VISIBLE);
                                // startX and startY are the raw positions the first ACTION_MOVE
                                // measures from.
                                cross.selectedView = dragView; //选中的view
                                cross.startX = event.getRawX();
                                cross.startY = event.getRawY();
                            }
                        } else {
                            // 没有按在选项上时, 检查是否按在已填入的格子上
                            for (int i = 0; i < cross.slotViews.size(); i++) {
                                TextView filledView = (TextView) cross.slotViews.get(i);
                                if (!(filledView.getTag() instanceof GridCellTag))
                                    continue;
                                GridCellTag tag = (GridCellTag) filledView.getTag();
                                // Both slot searches skip tag.state values of 0 or below. 1 marks
                                // an empty slot, 2 a fresh drop, 3 a right one and 4 a wrong one.
                                if (tag == null || tag.state <= 0)
                                    continue;
                                filledView.getLocationOnScreen(location);
                                float left = location[0];
                                float top = location[1];
                                float right = left + filledView.getWidth();
                                float bottom = top + filledView.getHeight();
                                if (x_down > left && x_down < right && y_down > top && y_down < bottom) {
                                    select = filledView;
                                    break;
                                }
                            }
                            // Pressing a filled slot pulls its drag view back out: the slot is
                            // emptied to state 1, and the drag view is placed over the slot and
                            // shown. Its tile stays hidden until the drop decides where it goes.
                            if (select != null && select.getVisibility() != View.INVISIBLE) {
                                GridCellTag tag = (GridCellTag) select.getTag();
                                if (tag != null) {
                                    TextView oldView = tag.view;
                                    // An empty slot has a null tag.view, so pressing it does
                                    // nothing.
                                    if (oldView != null) {
                                        GridCellTag oldTag = (GridCellTag) oldView.getTag();
                                        if (oldTag != null) {
                                            View tileView = oldTag.view;
                                            if (tileView != null) {
                                                // 把已填入的内容重新拖出
                                                tag.state = 1;
                                                tag.view = null;
                                                select.setText("");
                                                select.setBackgroundResource(R.drawable.shape_gameitem_select);

                                                ViewGroup parentView = (ViewGroup) select.getParent();
                                                ViewGroup grandpaView = (ViewGroup) parentView.getParent();
                                                // Same offset sum as for tiles, but starting from
                                                // slotBoard, so slots must also sit two levels below
                                                // it.
                                                float boxXa = cross.slotBoard.getX() + grandpaView.getX() + parentView.getX();
                                                float boxYa = cross.slotBoard.getY() + grandpaView.getY() + parentView.getY();
                                                oldView.setX(boxXa + select.getX());
                                                oldView.setY(boxYa + select.getY());

                                                oldView.setVisibility(View.VISIBLE);
                                                tileView.setVisibility(View.INVISIBLE);

                                                cross.selectedView = oldView;
                                                cross.startX = event.getRawX();
                                                cross.startY = event.getRawY();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // ACTION_DOWN is consumed even on a miss, so MOVE and UP keep arriving.
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (cross.selectedView != null) {
                            // Moves by the change since the last event. Example: startX 500 and
                            // raw x 520 give moveX -20, so the view moves 20 px right.
                            float moveX = cross.startX - event.getRawX();//getRawX是触摸位置相对于屏幕的坐标
                            float moveY = cross.startY - event.getRawY();
                            float xPosition = cross.selectedView.getX() - moveX;
                            float yPosition = cross.selectedView.getY() - moveY;

                            // Clamps the drag view into a containerWidth by containerHeight area
                            // that starts at 0.
                            if (yPosition < 0) { //有负值,坐标从 0 开始算起
                                yPosition = 0;
                            } else if (yPosition > cross.containerHeight - cross.selectedView.getHeight()) {
                                yPosition = cross.containerHeight - cross.selectedView.getHeight();
                            }
                            if (xPosition < 0) {
                                xPosition = 0;
                            } else if (xPosition > cross.containerWidth - cross.selectedView.getWidth()) {
                                xPosition = cross.containerWidth - cross.selectedView.getWidth();
                            }

                            cross.selectedView.setX(xPosition);
                            cross.selectedView.setY(yPosition);

                            // Resetting the start point makes the next move incremental.
                            cross.startX = event.getRawX();
                            cross.startY = event.getRawY();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP: {
                        // With no drag in progress, the lift breaks out and returns false.
                        if (cross.selectedView == null) {
                            break;
                        }
                        //需要遍历搜索, 确定抬起的时候的 view 是显示的框框
                        float x_up = event.getRawX();
                        float y_up = event.getRawY();
                        int[] location = new int[2];
                        TextView select = null;
                        // A drop counts on any slot with state above 0, including one already
                        // filled, right or wrong, which is then replaced.
                        for (int i = 0; i < cross.slotViews.size(); i++) {
                            TextView preView = (TextView) cross.slotViews.get(i);
                            if (!(preView.getTag() instanceof GridCellTag)) {
                                continue;
                            }
                            GridCellTag tag = (GridCellTag) preView.getTag();
                            if (tag == null || tag.state <= 0) {
                                continue;
                            }
                            preView.getLocationOnScreen(location);
                            float left = location[0];
                            float top = location[1];
                            float right = left + preView.getWidth();
                            float bottom = top + preView.getHeight();
                            if (x_up > left && x_up < right && y_up > top && y_up < bottom) {
                                select = preView;
                                break;
                            }
                        }
                        if (select == null) {
                            // 未落在格子上, 选项回到原处
                            ((GridCellTag) cross.selectedView.getTag()).view.setVisibility(View.VISIBLE);
                            // A drop outside every slot puts the tile back and hides the drag
                            // view.
                            cross.selectedView.setVisibility(View.INVISIBLE);
                            cross.selectedView = null;//标识无选择
                            return true;
                        }
                        //赋值保存选中的
                        GridCellTag tag = (GridCellTag) select.getTag();
                        if (tag == null) {
                            return true;
                        }
                        // If the slot already held a drag view, that view's tile is made visible
                        // again so its option can be reused.
                        View preView = tag.view;
                        if (preView != null) { // 恢复前面的 view
                            ((GridCellTag) preView.getTag()).view.setVisibility(View.VISIBLE);
                            preView.setVisibility(View.INVISIBLE);
                        }
                        //存储标签
                        tag.view = cross.selectedView; //选中的
                        // State 2 lasts only until the check below sets 3 or 4 before returning.
                        tag.state = 2; //选中

                        // The slot shows the dragged text, and it is this text that is compared
                        // with the slot's label.
                        select.setText(cross.selectedView.getText());
                        select.setBackgroundResource(R.drawable.shape_gameitem_select);

                        ((GridCellTag) cross.selectedView.getTag()).view.setVisibility(View.INVISIBLE);//保持隐藏
                        cross.selectedView.setVisibility(View.INVISIBLE);
                        cross.selectedView = null;//标识无选择
                        tag = (GridCellTag) select.getTag();
                        if (tag == null) {
                            return true;
                        }
                        //是否正确
                        cross.attemptCount++;
                        // attemptCount counts every drop on a slot; in the -100 mode
                        // DeviceUtil.tempLevel counts them too.
                        if (DeviceUtil.minValue == -100) {
                            DeviceUtil.tempLevel++;
                        }
                        // An exact string match with tag.label decides the result. Example:
                        // dragging "ab" onto a slot labelled "ab" gives state 3 and the right
                        // background.
                        if (select.getText().toString().equals(tag.label)) {
                            cross.activity.playRightSound();
                            tag.state = 3;
                            select.setBackgroundResource(R.drawable.shape_gameitem_right);
                        } else {
                            cross.activity.playWrongSound();
                            tag.state = 4;
                            select.setBackgroundResource(R.drawable.shape_gameitem_wrong);
                        }
                        //检测是否完成了所有题目
                        cross.correctCount = 0;
                        // correctCount is rebuilt from all slots rather than adjusted, so answers
                        // dragged out or overwritten are reflected. filledCount counts slots at
                        // state 2 or above.
                        int filledCount = 0;
                        for (Object filledView : cross.slotViews) {
                            tag = (GridCellTag) ((TextView) filledView).getTag();
                            if (tag == null)
                                continue;
                            if (tag.state < 2)
                                continue;
                            filledCount++;
                            if (tag.state == 3) {
                                cross.correctCount++;
                            }
                        }
                        if (DeviceUtil.minValue == -100) {
                            // In the -100 mode, DeviceUtil.cacheSize is set to baseCorrect plus
                            // this round's correct slots.
                            DeviceUtil.cacheSize = cross.baseCorrect + cross.correctCount;
                        }
                        cross.updateStats();
                        // The round ends once the filled slots reach totalPairs, and the argument
                        // is true when at least one of them is wrong. Example: totalPairs 5 with 4
                        // right gives finishRound(true).
                        if (filledCount >= cross.totalPairs) {
                            cross.finishRound(cross.correctCount < cross.totalPairs);
                        }
                        return true;
                    }
                    // A cancelled drag puts the tile back, just as a drop outside every slot does.
                    case MotionEvent.ACTION_CANCEL:
                        if (cross.selectedView != null) {
                            ((GridCellTag) cross.selectedView.getTag()).view.setVisibility(View.VISIBLE);
                            cross.selectedView.setVisibility(View.INVISIBLE);
                            cross.selectedView = null;//标识无选择
                            return true;
                        }
                        break;
                }
                // Cases and actions with nothing to do return false.
                return false;
            }
            // Runs for every kind not handled above. It follows the same press, pending and pair
            // flow as kind 13, but on gameLink: contentView is the state, title and message must
            // both match, and bindCell redraws a cell.
            default: {
                // The tag is a DialogViewHolder that uses the same state codes as kind 13: 0 idle, 1
                // pressed, 2 waiting, 3 matched, 4 mismatched.
                DialogViewHolder tag = (DialogViewHolder) view.getTag();
                LinearLayout group = (LinearLayout) view;
                TextView textView = (TextView) group.getChildAt(0);
                int linkAction = event.getAction();
                final gameLink link = (gameLink) target;
                if (linkAction == MotionEvent.ACTION_DOWN) {
                    // Only idle or pending cells accept a press, as in kind 13.
                    if (tag.contentView == 0 || tag.contentView == 2) {
                        // 如果计时器没有启动，就启动它
                        if (link.timer == null) {
                            if (DeviceUtil.minValue == -100) {
                                ReaderState config = MainApp.adManager;
                                double minTime = config.linkTapAction * 1000;
                                // Same timer choice as kind 16, using linkTapAction and
                                // linkPointerWeight, with 14 for the countdown and 26 for the
                                // ExerciseTimer. Example: linkTapAction 30, linkPointerWeight 80
                                // and numberB 1 give 0.8 * 30000 = 24000 ms.
                                int millis = (int) (Math.pow(config.linkPointerWeight / 100.0, DeviceUtil.numberB) * minTime);
                                link.timer = new CountdownTimer(this, millis, millis, 14);
                            } else {
                                link.timer = new ExerciseTimer(this, 26);
                            }
                            link.timer.start();
                        }
                        // tag.callback is cleared on each accepted press, as holder.skipped is in
                        // kind 13.
                        tag.callback = false;
                        tag.contentView = 1;
                        textView.setBackgroundResource(R.drawable.shape_gameitem_press);
                    }
                    return true;
                }
                if (linkAction != MotionEvent.ACTION_UP && linkAction != MotionEvent.ACTION_CANCEL || tag.contentView != 1) {
                    return false;
                }
                // pending is read once, and link.selectedCard keeps pointing to the same object
                // until it is cleared below.
                DialogViewHolder pending = link.selectedCard;
                if (pending == null) {
                    // 设为待配对状态
                    tag.contentView = 2;
                    link.selectedCard = tag;
                    link.bindCell(view);
                } else if (pending == tag) {
                    // 取消待配对状态
                    tag.contentView = 0;
                    link.selectedCard = null;
                    link.bindCell(view);
                } else if (pending.title.equals(tag.title) && link.selectedCard.message.equals(tag.message)) {
                    // 配对成功
                    link.totalCount++;
                    // totalCount counts every attempted pair and correctCount only matched ones.
                    // In the -100 mode, DeviceUtil.tempLevel counts attempts and
                    // DeviceUtil.cacheSize counts matches.
                    link.correctCount++;
                    if (DeviceUtil.minValue == -100) {
                        DeviceUtil.tempLevel++;
                        DeviceUtil.cacheSize++;
                    }
                    pending.contentView = 3;
                    link.bindCell(pending.layout);
                    // Matched cells lose their listener, so they cannot be pressed again.
                    link.selectedCard.layout.setOnTouchListener(null);
                    tag.contentView = 3;
                    link.bindCell(view);
                    view.setOnTouchListener(null);
                    link.selectedCard = null;
                    link.updateStats();
                    // When correctCount reaches pairCount, finishGame ends the round with false
                    // and no right sound is played here; earlier matches play the right sound.
                    if (link.correctCount >= link.pairCount) {
                        gameLink.finishGame(link, false);
                    } else {
                        link.activity.playRightSound();
                    }
                } else {
                    // 配对失败
                    link.totalCount++;
                    // A mismatch counts only as an attempt. Both cells go to state 4, which this
                    // listener no longer accepts presses from.
                    if (DeviceUtil.minValue == -100) {
                        DeviceUtil.tempLevel++;
                    }
                    pending.contentView = 4;
                    link.bindCell(pending.layout);
                    tag.contentView = 4;
                    link.bindCell(view);
                    link.selectedCard = null;
                    link.updateStats();
                    link.activity.playWrongSound();
                }
                return true;
            }
        }
    }

    /**
     * Sets the activity window's brightness, 0 to 255 (the range of the system setting the
     * gestures start from); values outside are held between 1 and 255.
     */
    private static void setBrightness(android.app.Activity activity, int brightness) {
        // The floor is 1 rather than 0, so a base of -1 from a missing setting, minus any change,
        // still becomes 1.
        int value = Math.max(1, Math.min(brightness, 255));
        android.view.WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // screenBrightness takes a fraction from 0 to 1. Example: 128 becomes 128 / 255, about
        // 0.502. Only this window's attribute changes; the system brightness setting is left as it
        // was.
        attributes.screenBrightness = value / 255.0f;
        // The attributes must be set back on the window for the change to take effect.
        activity.getWindow().setAttributes(attributes);
    }
}
