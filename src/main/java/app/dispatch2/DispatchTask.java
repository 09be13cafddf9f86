/*
 * Runs one of many small UI and playback jobs, chosen by an integer kind fixed at construction and
 * applied to a payload cast to the type that kind expects. Kinds 10, 12, 13, 16 and 22 are polling
 * loops. Each run reads the current playback position, moves slide, exercise or sentence state
 * forward on the payload, and then posts this same instance on the payload's handler 27 ms later.
 * Every path through those kinds reaches such a repost. The other kinds fit text to its parent,
 * copy measured sizes into fields, dismiss a popup, reset recording controls, or chain an image
 * fade, a login request or a frame check. The payload's fields are state shared with the code that
 * posted the task, and every run reads and writes them in place.
 */
package app.dispatch2;

import adapter.TaskHolder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.DialogShowerTask;

import app.data.CategoryNode;
import com.cysaren.cz.columns.ganhuo.SlideItem;
import app.dispatch.EventDispatcher;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.diandu.trackFragment;
import com.cysaren.cz.columns.ganhuo.PageItem;
import com.cysaren.cz.columns.exercise.DragTouchListener;
import com.cysaren.cz.columns.exercise.exerType3;
import com.cysaren.cz.columns.exercise.exerType6;
import com.cysaren.cz.columns.exercise.exerUnit;
import com.cysaren.cz.columns.ganhuo.BitmapLoadCallback;
import com.cysaren.cz.columns.ganhuo.FullScreenClass;
import com.cysaren.cz.columns.ganhuo.GanhuoHolder;
import com.cysaren.cz.columns.ganhuo.GanhuoSeekHolder;
import com.cysaren.cz.columns.ganhuo.SlideLoadCallback;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.ganhuo.classMain;
import com.cysaren.cz.columns.dorralin.hbMain;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.PatternRecordClickListener;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.selectBook;
import com.cysaren.cz.columns.song.RecordButtonClickListener;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.textbook.RecordPermissionClickListener;
import com.cysaren.cz.columns.textbook.ResultListener;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.WordOnlineTouchListener;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.video.RecordClickListener;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.AutoSwitchImageView;
import com.cysaren.app.utilitis.BaseActivity;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.ImageSwitchListener;
import com.cysaren.app.utilitis.LoginResponseHandler;
import com.cysaren.app.utilitis.TimedAnimationDrawable;

import java.io.File;

/**
 * Posted task whose work is chosen by the kind given at construction;
 * the payload is the object the selected work acts on.
 */
public final class DispatchTask implements Runnable {
    /**
     * Values 4 to 27 select a case; any other value falls to the default case, which requires an
     * hbMain payload. The payload must have the exact type its case casts to, or run throws
     * ClassCastException.
     */
    public final int dispatchKind;
    /**
     * Held by reference, so each write in run changes the live object that the posting code also
     * uses.
     */
    public final Object dispatchPayload;

    /**
     * Stores both values without checks. A kind paired with the wrong payload type shows up only
     * when run executes and the cast fails.
     */
    public DispatchTask(int kind, Object payload) {
        this.dispatchKind = kind;
        this.dispatchPayload = payload;
    }

    @Override
    public void run() {
        // Each case casts the payload as its first step, so a mismatched kind and payload fails
        // there before any field is changed.
        switch (dispatchKind) {
            case 4:
                ((app.data.DownloadTask) dispatchPayload).priority = 0;
                break;
            case 5: {
                Dictionary dictionary = (Dictionary) dispatchPayload;
                TextView textView = dictionary.textView;
                LinearLayout linear = (LinearLayout) textView.getParent();
                // Width left for the text is the parent LinearLayout's width minus its own
                // horizontal padding and the text view's padding. This needs a finished layout.
                // Before layout getWidth returns 0, so any nonempty text measures wider than the
                // space and the loop below shrinks it to its smallest step.
                float availW = linear.getWidth() - linear.getPaddingLeft()
                        - linear.getPaddingRight()
                        - textView.getPaddingLeft()
                        - textView.getPaddingRight();
                float textSize = textView.getTextSize();
                // Shrink the text in 2px steps until it fits the available width.
                do {
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes are raw pixels. Each pass
                    // applies a size and then lowers textSize, and the condition measures with the
                    // size just applied. Example: from 30 px the loop tries 30, 28, 26 and so on.
                    // It stops at the first size whose text fits, or after applying 4 px, because
                    // textSize is then 2 and fails the > 2 test.
                    textView.setTextSize(0, textSize);
                    textSize -= 2.0f;
                } while (textSize > 2.0f && textView.getPaint().measureText(
                        textView.getText().toString()) > availW);
                break;
            }
            case 6: {
                trackFragment track = (trackFragment) dispatchPayload;
                TextView tv2 = track.titleView;
                track.getClass();
                RelativeLayout parent2 = (RelativeLayout) tv2.getParent();
                // Fits the text the same way as kind 5, but the parent is a RelativeLayout and
                // twice the pixel size of App_size_dp44 is also subtracted. Example: a 720 px
                // parent with no padding and a 132 px dimension leaves 456 px.
                float availW = parent2.getWidth() - parent2.getPaddingLeft()
                        - parent2.getPaddingRight()
                        - tv2.getPaddingLeft()
                        - tv2.getPaddingRight()
                        - (track.getResources().getDimensionPixelSize(
                                R.dimen.App_size_dp44) * 2);
                float textSize = tv2.getTextSize();
                // Shrink the text in 2px steps until it fits the available width.
                do {
                    tv2.setTextSize(0, textSize);
                    textSize -= 2.0f;
                } while (textSize > 2.0f && tv2.getPaint().measureText(tv2.getText().toString()) > availW);
                break;
            }
            case 7: {
                exerType3 exer = (exerType3) dispatchPayload;
                // Copies the drag layout's height into exerState and its width into statusCode.
                // Both become 0 if this runs before the layout has been measured.
                exer.exerState = exer.dragLayout.getHeight();
                exer.statusCode = exer.dragLayout.getWidth();
                break;
            }
            case 8: {
                DragTouchListener listener = (DragTouchListener) dispatchPayload;
                exerType6 type6 = listener.owner;
                // Same as kind 7 for the exerType6 that owns the listener: height goes to
                // blankCount and width to totalBlanks.
                type6.blankCount = type6.dragLayout.getHeight();
                type6.totalBlanks = type6.dragLayout.getWidth();
                break;
            }
            case 9: {
                exerUnit unit = (exerUnit) dispatchPayload;
                PopupWindow pw = unit.popupWindow;
                // The popup is cleared after it is dismissed. A second run therefore finds null
                // and does nothing, instead of dismissing twice.
                if (pw != null) {
                    pw.dismiss();
                    unit.popupWindow = null;
                }
                break;
            }
            case 10: {
                // Polled every 27 ms while the lesson plays.
                FullScreenClass fs = (FullScreenClass) dispatchPayload;
                // curPos is the playback position. It comes from the audio player when lessonType
                // is 0 and from the video view for any other type. Only type 0 shows timed slides.
                int curPos;
                if (fs.lessonType == 0) {
                    // While prepared or paused is set, the tick only reposts itself. Slides,
                    // exercises and the seek bar stay unchanged until both flags are clear.
                    if (fs.prepared || fs.paused) {
                        fs.handler.postDelayed(this, 27);
                        break;
                    }
                    curPos = fs.audioPlayer.getCurrentPosition();
                    // A slide changes only after playback passes currentSlideTime. With no slide
                    // list, this step is skipped and only exercises and the seek bar are handled.
                    if (curPos > fs.currentSlideTime && fs.slideList != null) {
                        SlideItem sr = (SlideItem) fs.slideList.get(fs.slideIndex);
                        // The path check stops the last slide from reloading every 27 ms. At the
                        // end slideIndex stops advancing, so the time test keeps passing, but the
                        // path no longer differs.
                        if (fs.currentSlidePath == null
                                || !fs.currentSlidePath.equals(fs.basePath + sr.imageName)) {
                            fs.currentSlidePath = fs.basePath + sr.imageName;
                            File slideFile = new File(fs.currentSlidePath);
                            // A slide file already on disk is shown at once. Otherwise
                            // ImageLoadTask runs on the shared cached executor with the image URL
                            // and the target path, and is built with an EventDispatcher of kind 29
                            // that wraps this task.
                            if (slideFile.exists()) {
                                fs.slideImageView.setImageURI(Uri.fromFile(slideFile));
                            } else {
                                new ImageLoadTask(
                                        new EventDispatcher(29, this)).executeOnExecutor(
                                        ErrorBookRequest.cachedExecutor,
                                        sr.imageUrl, fs.currentSlidePath);
                            }
                            // Advances only while a later slide exists, and then loads that
                            // slide's start as the next threshold. Example: with 3 slides at
                            // slideIndex 2, the index stays 2 and currentSlideTime keeps the last
                            // slide's time.
                            if (fs.slideIndex + 1 < fs.slideList.size()) {
                                fs.slideIndex++;
                                fs.currentSlideTime = ((SlideItem) fs.slideList.get(fs.slideIndex)).time;
                            }
                        }
                    }
                } else {
                    CustomVideoView vv = fs.videoView;
                    if (vv.seeking || fs.prepared
                            || vv.buffering || fs.paused) {
                        fs.handler.postDelayed(this, 27);
                        break;
                    }
                    curPos = vv.getCurrentPosition();
                }

                // A negative index does not open an exercise. It only moves to the next index and
                // loads that item's time. Example: index -1 becomes 0 and nextExerciseTime
                // takes exerciseList.get(0).time.
                if (curPos > fs.nextExerciseTime && fs.exerciseList != null) {
                    int idx = fs.nextExerciseIndex;
                    if (idx >= 0) {
                        // helper acts as a gate. While a question holder exists, no second one is
                        // made, even though the time test keeps passing on every tick. Playback is
                        // paused before the holder runs, and for video the position is first
                        // stored in pausedPosition.
                        if (fs.helper == null
                                && idx < fs.exerciseList.size()) {
                            if (fs.lessonType == 0) {
                                fs.audioPlayer.pause();
                            } else {
                                fs.pausedPosition = fs.videoView.getCurrentPosition();
                                fs.videoView.pause();
                            }
                            PageItem question =
                                    (PageItem) fs.exerciseList.get(fs.nextExerciseIndex);
                            SlideLoadCallback slideCb =
                                    new SlideLoadCallback(fs);
                            // The holder receives the full-screen object, the question at
                            // nextExerciseIndex, a SlideLoadCallback bound to fs, and the flag 1.
                            // Kind 12 passes its Context and 0 in these places.
                            fs.helper = new GanhuoHolder(
                                    fs, question, slideCb, 1);
                            fs.helper.execute();
                        }
                    } else if ((fs.nextExerciseIndex = idx + 1) < fs.exerciseList.size()) {
                        int next = fs.nextExerciseIndex;
                        // idx was negative, so next is at most 0. A time is loaded only when the
                        // index lands exactly on 0. Example: from -2 the index becomes -1, no time
                        // is loaded, and the next tick whose position still passes the old time
                        // steps it to 0.
                        if (next >= 0) {
                            fs.nextExerciseTime = ((PageItem) fs.exerciseList.get(next)).time;
                        }
                    }
                }
                // Runs on every tick that got past the hold checks. It passes the saved
                // seekPosition and the current position to the seek bar update.
                FullScreenClass.updateSeekBar(
                        fs, fs.seekPosition, curPos);
                // Reposting this instance keeps the poll alive. Each branch of this kind reposts
                // before it leaves.
                fs.handler.postDelayed(this, 27);
                break;
            }
            case 11: {
                GanhuoSeekHolder seekHolder =
                        (GanhuoSeekHolder) dispatchPayload;
                GanhuoHolder hd = seekHolder.holder;
                // Stores the holder view's laid-out height and width. Both are 0 if this runs
                // before layout.
                hd.height = hd.view.getHeight();
                hd.width = hd.view.getWidth();
                break;
            }
            case 12: {
                // Polled every 27 ms while the lesson plays.
                classMain player = (classMain) dispatchPayload;
                // Polls a classMain the way kind 10 polls FullScreenClass. Here playPending or
                // isFullScreen holds the tick, and slides come from slides, playIndex and
                // lessonDir.
                int curPos;
                if (player.lessonType == 0) {
                    if (player.playPending || player.isFullScreen) {
                        player.handler.postDelayed(this, 27);
                        break;
                    }
                    curPos = player.audioPlayer.getCurrentPosition();
                    if (curPos > player.currentSlideTime && player.slides != null) {
                        SlideItem sr = (SlideItem) player.slides.get(player.playIndex);
                        if (player.slideImagePath == null
                                || !player.slideImagePath.equals(
                                player.lessonDir + sr.imageName)) {
                            player.slideImagePath = player.lessonDir + sr.imageName;
                            File slideFile = new File(player.slideImagePath);
                            if (slideFile.exists()) {
                                player.slideImageView.setImageURI(Uri.fromFile(slideFile));
                            } else {
                                // A missing slide image is fetched the same way as in kind 10, but
                                // the task passed in is a TaggedCallbackHandler with tag 3.
                                new ImageLoadTask(
                                        new TaggedCallbackHandler(
                                                3, this)).executeOnExecutor(
                                        ErrorBookRequest.cachedExecutor,
                                        sr.imageUrl, player.slideImagePath);
                            }
                            if (player.playIndex + 1 < player.slides.size()) {
                                player.playIndex++;
                                player.currentSlideTime = ((SlideItem) player.slides.get(player.playIndex)).time;
                            }
                        }
                    }
                } else {
                    CustomVideoView vv = player.videoView;
                    if (vv.seeking || player.playPending
                            || vv.buffering || player.isFullScreen) {
                        player.handler.postDelayed(this, 27);
                        break;
                    }
                    curPos = vv.getCurrentPosition();
                }

                // As in kind 10, a negative currentSlideIndex only steps the index and loads that
                // item's time. A non-null currentSlide blocks a second holder.
                if (curPos > player.currentSlideItemTime && player.slideItems != null) {
                    int idx = player.currentSlideIndex;
                    if (idx >= 0) {
                        // currentSlide acts as the gate against a second holder. The video
                        // position is kept in savedPosition before pausing.
                        if (player.currentSlide == null
                                && idx < player.slideItems.size()) {
                            if (player.lessonType == 0) {
                                player.audioPlayer.pause();
                            } else {
                                player.savedPosition = player.videoView.getCurrentPosition();
                                player.videoView.pause();
                            }
                            PageItem question =
                                    (PageItem) player.slideItems.get(player.currentSlideIndex);
                            BitmapLoadCallback slideCb =
                                    new BitmapLoadCallback(player);
                            // The holder is built from the player's Context rather than the player
                            // itself, with flag 0 and a BitmapLoadCallback bound to the player.
                            player.currentSlide = new GanhuoHolder(
                                    player.getContext(), question, slideCb, 0);
                            player.currentSlide.execute();
                        }
                    } else {
                        idx++;
                        player.currentSlideIndex = idx;
                        // The stepped index is stored even when it reaches the list size. As in
                        // kind 10, only a step that lands on 0 loads a new time.
                        if (idx < player.slideItems.size()) {
                            int next = player.currentSlideIndex;
                            if (next >= 0) {
                                player.currentSlideItemTime = ((PageItem) player.slideItems.get(next)).time;
                            }
                        }
                    }
                }
                // The time labels get the lesson duration and the current position on each tick
                // past the hold checks.
                player.updateTimeLabels(
                        player.duration, curPos);
                player.handler.postDelayed(this, 27);
                break;
            }
            case 13: {
                patternFollow pf = (patternFollow) dispatchPayload;
                // Any of these conditions holds the tick. The loop then only reposts, and the time
                // text is not updated.
                if (pf.playState != 0 || pf.isPaused
                        || pf.videoView.seeking
                        || pf.videoView.released
                        || pf.videoView.buffering
                        || pf.isFirstLoad) {
                    pf.mainHandler.postDelayed(this, 27);
                    break;
                }
                int curPos = pf.videoView.getCurrentPosition();
                // With no items there is nothing to match, so only the time text moves forward.
                if (pf.itemCount <= 0) {
                    pf.updateTimeText(pf.videoView.duration, curPos);
                    pf.mainHandler.postDelayed(this, 27);
                    break;
                }
                int targetIdx = -1;
                // While isPlaying is set, the loop finds the first item whose end is still ahead
                // of curPos. The end is score seconds times 1000, and a score under 0.001 stands
                // for the video's full duration. Example: scores 2.5, 5.0 and 0 with curPos 3000
                // give ends of 2500, 5000 and the duration, so targetIdx is 1.
                if (pf.isPlaying) {
                    int idx = 0;
                    while (true) {
                        if (idx >= pf.itemCount) {
                            break;
                        }
                        if (curPos < (
                                ((PatternInfo) pf.listOfItems.get(idx)).score < 0.001
                                        ? pf.videoView.duration
                                        : (int) (((PatternInfo) pf.listOfItems.get(idx)).score * 1000.0))) {
                            targetIdx = idx;
                            break;
                        }
                        idx++;
                    }
                    // Once the displayed index equals the item that contains the position,
                    // isPlaying is cleared and later ticks use the forward scan below. Until then
                    // no item is started.
                    if (pf.currentDisplayIndex == targetIdx) {
                        pf.isPlaying = false;
                        Log.i("Video", "Pos:" + curPos + "Want:" + pf.currentDisplayIndex
                                + "#####NOW:" + targetIdx + "#######");
                    }
                    pf.updateTimeText(pf.videoView.duration, curPos);
                    pf.mainHandler.postDelayed(this, 27);
                    break;
                }
                // Find the last item after the current one whose start has been reached.
                int startIdx = pf.currentDisplayIndex + 1;
                int candidateIdx = -1;
                PatternInfo candidate = null;
                if (startIdx < pf.itemCount) {
                    int scan = startIdx;
                    PatternInfo hit = null;
                    int bestIdx = -1;
                    // rating is read as an item's start in seconds. The scan keeps the last entry
                    // at or before curPos and stops at the first later one. Example:
                    // currentDisplayIndex 0, ratings 0, 2, 4 and 6, and curPos 4500: items 1 and 2
                    // are reached, the scan stops at 3, and item 2 is picked, skipping item 1.
                    while (true) {
                        PatternInfo entry = (PatternInfo) pf.listOfItems.get(scan);
                        if (curPos < entry.rating * 1000.0) {
                            candidateIdx = bestIdx;
                            candidate = hit;
                            break;
                        } else {
                            bestIdx = scan;
                            hit = entry;
                        }
                        scan++;
                        if (scan >= pf.itemCount) {
                            candidateIdx = bestIdx;
                            candidate = hit;
                            break;
                        }
                    }
                }
                // A reached item other than the shown one is played if no item is active or
                // readTextContinue is set. Otherwise the video pauses, the button shows the play
                // icon with tag 1, and isPaused is set, which holds later ticks at the first
                // check.
                if (candidate != null && candidateIdx != pf.currentDisplayIndex) {
                    if (!pf.isItemPlaying || pf.readTextContinue) {
                        Log.i("Video", "POS:" + curPos + "GO:" + candidateIdx
                                + "###################");
                        patternFollow.playItem(pf, candidateIdx);
                    } else {
                        pf.isItemPlaying = false;
                        pf.isPaused = true;
                        pf.ibtnPlayPause.setImageResource(R.drawable.ic_bottom_play);
                        pf.ibtnPlayPause.setTag(Integer.valueOf(1));
                        pf.videoView.pause();
                    }
                }
                pf.updateTimeText(pf.videoView.duration, curPos);
                pf.mainHandler.postDelayed(this, 27);
                break;
            }
            case 14: {
                DialogShowerTask transitionHolder = (DialogShowerTask) dispatchPayload;
                PatternRecordClickListener recordListener = (PatternRecordClickListener) transitionHolder.owner;
                // Puts delayMillis into the time text as both total and position, then sets the
                // record label text and gives the record icon image level 1.
                int recLen = recordListener.follow.delayMillis;
                recordListener.follow.updateTimeText(recLen, recLen);
                ((PatternRecordClickListener) transitionHolder.owner).follow.recordText.setText("点击录音");
                ((PatternRecordClickListener) transitionHolder.owner).follow.recordIcon.setImageLevel(1);
                break;
            }
            case 15:
                // Give all text views of each row the height of the tallest one.
                for (int idx15 = 0; idx15 < ((selectBook) dispatchPayload).baseLayout.getChildCount(); idx15++) {
                    LinearLayout row = (LinearLayout) ((selectBook) dispatchPayload).baseLayout.getChildAt(idx15);
                    int maxHeight = 0;
                    // The first pass finds the tallest TextView in the row. Children that are not
                    // TextViews are skipped in both passes.
                    for (int k = 0; k < row.getChildCount(); k++) {
                        if (row.getChildAt(k) instanceof TextView) {
                            TextView tv = (TextView) row.getChildAt(k);
                            if (tv.getHeight() > maxHeight) {
                                maxHeight = tv.getHeight();
                            }
                        }
                    }
                    for (int k = 0; k < row.getChildCount(); k++) {
                        if (row.getChildAt(k) instanceof TextView) {
                            TextView tv = (TextView) row.getChildAt(k);
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                            // Only views shorter than the tallest are changed. Both the layout
                            // params and setHeight get the new height. Heights come from the last
                            // layout, so if this runs before measuring, every height is 0 and
                            // nothing changes.
                            if (maxHeight > tv.getHeight()) {
                                lp.height = maxHeight;
                                tv.setLayoutParams(lp);
                                tv.setHeight(maxHeight);
                            }
                        }
                    }
                    // With baseline alignment off, the LinearLayout no longer shifts children
                    // vertically to line up their text baselines, so the equalized views stay
                    // top-aligned.
                    row.setBaselineAligned(false);
                }
                break;
            case 16: {
                songMain sm = (songMain) dispatchPayload;
                // Any of these conditions holds the tick and only reposts it. pendingScore is
                // among them, and the pause path below sets it.
                if (sm.playMode != 0 || sm.pendingScore
                        || sm.videoView.seeking
                        || sm.videoView.released
                        || sm.videoView.buffering
                        || sm.hasPendingItem
                        || sm.resultPending) {
                    sm.handler.postDelayed(this, 27);
                    break;
                }
                int curPos = sm.videoView.getCurrentPosition();
                if (sm.itemCount <= 0) {
                    sm.updateProgressUi(sm.videoView.duration, curPos);
                    sm.handler.postDelayed(this, 27);
                    break;
                }
                // Same scheme as kind 13, reading SongItem.endTime as the upper bound and
                // startTime as the start.
                int targetIdx = -1;
                SongItem candidate = null;
                // seekPending does what isPlaying does in kind 13. Each item's end is endTime
                // seconds times 1000, and an endTime under 0.001 stands for the full duration.
                if (sm.seekPending) {
                    int idx = 0;
                    while (true) {
                        if (idx >= sm.itemCount) {
                            break;
                        }
                        if (curPos < (
                                ((SongItem) sm.items.get(idx)).endTime < 0.001
                                        ? sm.videoView.duration
                                        : (int) (((SongItem) sm.items.get(idx)).endTime * 1000.0))) {
                            targetIdx = idx;
                            break;
                        }
                        idx++;
                    }
                    if (sm.currentIndex == targetIdx) {
                        sm.seekPending = false;
                        Log.i("Video", "Pos:" + curPos + "Want:" + sm.currentIndex
                                + "#####NOW:" + targetIdx + "#######");
                    }
                    sm.updateProgressUi(sm.videoView.duration, curPos);
                    sm.handler.postDelayed(this, 27);
                    break;
                }
                // Find the last item after the current one whose start has been reached.
                int startIdx = sm.currentIndex + 1;
                int candidateIdx = -1;
                if (startIdx < sm.itemCount) {
                    int scan = startIdx;
                    SongItem hit = null;
                    int bestIdx = -1;
                    while (true) {
                        SongItem entry = (SongItem) sm.items.get(scan);
                        // startTime is the item's start in seconds. The scan picks the last
                        // reached item after currentIndex, in the same way as kind 13.
                        if (curPos < entry.startTime * 1000.0) {
                            candidateIdx = bestIdx;
                            candidate = hit;
                            break;
                        } else {
                            bestIdx = scan;
                            hit = entry;
                        }
                        scan++;
                        if (scan >= sm.itemCount) {
                            candidateIdx = bestIdx;
                            candidate = hit;
                            break;
                        }
                    }
                }
                // If an item is still active and readTextContinue is off, the video pauses and
                // pendingScore is set, so the following ticks stop at the first check.
                if (candidate != null && candidateIdx != sm.currentIndex) {
                    if (!sm.itemActive || sm.readTextContinue) {
                        Log.i("Video", "POS:" + curPos + "GO:" + candidateIdx
                                + "###################");
                        songMain.playItem(sm, candidateIdx);
                    } else {
                        sm.itemActive = false;
                        sm.pendingScore = true;
                        sm.playButton.setImageResource(R.drawable.ic_bottom_play);
                        sm.playButton.setTag(Integer.valueOf(1));
                        sm.videoView.pause();
                    }
                }
                sm.updateProgressUi(sm.videoView.duration, curPos);
                sm.handler.postDelayed(this, 27);
                break;
            }
            case 17: {
                DialogShowerTask helper17 = (DialogShowerTask) dispatchPayload;
                songMain sm17 = ((RecordButtonClickListener) helper17.owner).main;
                // Nothing is touched once the song screen is stopped. Otherwise pauseDelay is
                // given as both total and position before the record label and icon level 1 are
                // reset.
                if (!sm17.stopped) {
                    int recLen = sm17.pauseDelay;
                    sm17.updateProgressUi(recLen, recLen);
                    RecordButtonClickListener rcbl17 =
                            (RecordButtonClickListener) helper17.owner;
                    rcbl17.main.recordText.setText("点击录音");
                    rcbl17.main.recordIcon.setImageLevel(1);
                }
                break;
            }
            case 18: {
                ResultListener listener =
                        (ResultListener) dispatchPayload;
                PopupWindow window = listener.textbook.popupWindow;
                // As in kind 9, the field is cleared after dismissing, so a repeated run does
                // nothing.
                if (window != null) {
                    window.dismiss();
                    listener.textbook.popupWindow = null;
                }
                break;
            }
            case 19: {
                TaskHolder holder = (TaskHolder) dispatchPayload;
                TextbookMain textbookMain = ((RecordPermissionClickListener) holder.owner).main;
                // When the screen is not stopped, the progress label copies the end-time label and
                // the seek bar moves to remainingMs.
                if (!textbookMain.stopped) {
                    textbookMain.progressText.setText(textbookMain.endTimeText.getText());
                    textbookMain.audioSeekBar.setProgress(textbookMain.remainingMs);
                }
                break;
            }
            case 20: {
                WordOnlineTouchListener listener =
                        (WordOnlineTouchListener) dispatchPayload;
                DtWordOnline online = listener.online;
                // Plays the word after curr from its start.
                online.bi = 0;
                // The word index is curr.amount plus 1, and bi has been set to 0 beforehand.
                DtWordOnline.playWord(
                        online, online.curr.amount + 1, true);
                break;
            }
            case 21: {
                FilmPlayOnActivity film =
                        (FilmPlayOnActivity) dispatchPayload;
                FilmPlayOnActivity.toggleOptionBars(film);
                break;
            }
            case 22: {
                videoMain vmain = (videoMain) dispatchPayload;
                // Any of these conditions holds the tick. recordDone is one of them and is set by
                // the pause path below.
                if (vmain.playState != 0 || vmain.recordDone
                        || vmain.videoView.seeking
                        || vmain.videoView.released
                        || vmain.videoView.buffering
                        || vmain.studiedFlag
                        || vmain.resultHandled) {
                    vmain.handler.postDelayed(this, 27);
                    break;
                }
                int curPos = vmain.videoView.getCurrentPosition();
                if (vmain.itemCount <= 0) {
                    vmain.updateSeekTime(vmain.videoView.duration, curPos);
                    vmain.handler.postDelayed(this, 27);
                    break;
                }
                int targetIdx = -1;
                VideoItem candidate = null;
                // trackChanged works like isPlaying in kind 13. Each VideoItem's end is its
                // duration in seconds times 1000, and a duration under 0.001 stands for the whole
                // video.
                if (vmain.trackChanged) {
                    int idx = 0;
                    while (true) {
                        if (idx >= vmain.itemCount) {
                            break;
                        }
                        if (curPos < (
                                vmain.trackList.get(idx).duration < 0.001
                                        ? vmain.videoView.duration
                                        : (int) (vmain.trackList.get(idx).duration * 1000.0))) {
                            targetIdx = idx;
                            break;
                        }
                        idx++;
                    }
                    if (vmain.playingIndex == targetIdx) {
                        vmain.trackChanged = false;
                        Log.i("Video", "Pos:" + curPos + "Want:" + vmain.playingIndex
                                + "#####NOW:" + targetIdx + "#######");
                    }
                    vmain.updateSeekTime(vmain.videoView.duration, curPos);
                    vmain.handler.postDelayed(this, 27);
                    break;
                }
                // Find the last sentence after the current one whose start has been reached.
                int startIdx = vmain.playingIndex + 1;
                int candidateIdx = -1;
                if (startIdx < vmain.itemCount) {
                    int scan = startIdx;
                    VideoItem hit = null;
                    int bestIdx = -1;
                    while (true) {
                        VideoItem entry = vmain.trackList.get(scan);
                        // score is read here as a sentence's start in seconds. The scan picks the
                        // last sentence reached after playingIndex.
                        if (curPos < entry.score * 1000.0) {
                            candidateIdx = bestIdx;
                            candidate = hit;
                            break;
                        } else {
                            bestIdx = scan;
                            hit = entry;
                        }
                        scan++;
                        if (scan >= vmain.itemCount) {
                            candidateIdx = bestIdx;
                            candidate = hit;
                            break;
                        }
                    }
                }
                // A reached sentence is selected if none is active or continueReading is set.
                // Otherwise the video pauses and recordDone holds later ticks.
                if (candidate != null && candidateIdx != vmain.playingIndex) {
                    if (!vmain.itemActive || vmain.continueReading) {
                        Log.i("Video", "POS:" + curPos + "GO:" + candidateIdx
                                + "###################");
                        videoMain.selectTrack(vmain, candidateIdx);
                    } else {
                        vmain.itemActive = false;
                        vmain.recordDone = true;
                        vmain.playButton.setImageResource(R.drawable.ic_bottom_play);
                        vmain.playButton.setTag(Integer.valueOf(1));
                        vmain.videoView.pause();
                    }
                }
                vmain.updateSeekTime(vmain.videoView.duration, curPos);
                vmain.handler.postDelayed(this, 27);
                break;
            }
            case 23: {
                DialogShowerTask helper23 = (DialogShowerTask) dispatchPayload;
                RecordClickListener rcwl23 =
                        (RecordClickListener) helper23.owner;
                videoMain vmain23 = rcwl23.main;
                // sentenceEndTime is passed as both total and position before the record label and
                // icon level 1 are reset.
                int endTime = vmain23.sentenceEndTime;
                vmain23.updateSeekTime(endTime, endTime);
                ((RecordClickListener) helper23.owner).main.recordText.setText("点击录音");
                ((RecordClickListener) helper23.owner).main.recordIcon.setImageLevel(1);
                break;
            }
            case 24: {
                FilmPlayPortrait film =
                        (FilmPlayPortrait) dispatchPayload;
                FilmPlayPortrait.toggleControls(film);
                break;
            }
            case 25: {
                AutoSwitchImageView imageView = (AutoSwitchImageView) dispatchPayload;
                // Stop after the last image unless the order is random or looping.
                if (!imageView.randomOrder
                        && imageView.currentIndex == imageView.imageIds.length - 1
                        && !imageView.switchEnabled) {
                    // View.removeCallbacks drops any pending post of this task on the image view,
                    // which ends the cycle at the last image.
                    imageView.removeCallbacks(this);
                    break;
                }
                // Fades the current image from opaque to clear over 830 ms. fillAfter keeps it
                // clear after the animation ends. An ImageSwitchListener built with the view and
                // this task is attached as the animation listener.
                AlphaAnimation animation =
                        new AlphaAnimation(1.0f, 0.0f);
                animation.setFillAfter(true);
                animation.setDuration(830L);
                imageView.startAnimation(animation);
                animation.setAnimationListener(
                        new ImageSwitchListener(imageView, this));
                break;
            }
            case 26: {
                BaseMainFragment fragment =
                        (BaseMainFragment) dispatchPayload;
                if (fragment.getActivity() != null) {
                    if (fragment.getActivity() instanceof BaseActivity) {
                        BaseActivity activity =
                                (BaseActivity) fragment.getActivity();
                        // isResumed is read and then set to true. On a BaseActivity, only the
                        // first run after the flag was false goes on to the request, and later
                        // runs stop here. An activity that is not a BaseActivity skips this gate,
                        // so it requests on every run.
                        boolean resumed = activity.isResumed;
                        activity.isResumed = true;
                        if (resumed) {
                            break;
                        }
                    }
                    android.content.SharedPreferences prefs =
                            fragment.getActivity().getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);
                    // UserIndex falls back to 0 when it is absent. It is sent as a string together
                    // with the fixed value 152 to fetchLastDevice, on a request built with a
                    // LoginResponseHandler of kind 1 that wraps this task.
                    int userIndex = prefs.getInt("UserIndex", 0);
                    new ErrorBookRequest(new LoginResponseHandler(
                            1, this)).fetchLastDevice(String.valueOf(152), String.valueOf(userIndex));
                }
                break;
            }
            case 27: {
                TimedAnimationDrawable drawable = (TimedAnimationDrawable) dispatchPayload;
                Drawable lastFrameDrawable = drawable.getFrame(drawable.getNumberOfFrames() - 1);
                Drawable currentDrawable = drawable.getCurrent();
                // The frame shown now is compared with the last frame by reference. Before the
                // last frame shows, delayMillis is set to 100 and stopRunnable is posted on the
                // drawable's handler 100 ms later. Once the last frame shows, the animation is
                // stopped.
                if (lastFrameDrawable != currentDrawable) {
                    drawable.delayMillis = 100;
                    drawable.handler.postDelayed(drawable.stopRunnable, 100);
                } else {
                    TimedAnimationDrawable.stopAnimation(drawable);
                }
                break;
            }
            default: {
                // The entry at pageIndex is cast to CategoryNode. A null entry, or one without
                // parentRef, plays nothing.
                hbMain main = (hbMain) dispatchPayload;
                CategoryNode cat = (CategoryNode) main.pageItems.get(main.pageIndex);
                if (cat != null
                        && cat.parentRef != null) {
                    cat.parentRef.playCurrent();
                }
                break;
            }
        }
    }
}
