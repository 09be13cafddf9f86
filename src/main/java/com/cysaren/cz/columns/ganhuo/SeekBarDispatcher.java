/*
 * Routes seek bar events from ten player screens through one listener. The integer kind, fixed at
 * construction, picks the screen, and target is cast to that screen's class on every call. While
 * the thumb moves, onProgressChanged refreshes a time label, except kinds 5 and 7, which seek the
 * player directly from a percentage. For kinds 0 to 3, 6 and the default, onStartTrackingTouch
 * sets a flag on the target that onStopTrackingTouch requires and clears before seeking; the
 * release then aligns the current slide or list item with the new position. Kinds 4 and 8 stop
 * playback on touch and restart it from the released position, while kinds 5 and 7 cancel a
 * runnable on touch and re-post it 5 seconds after release.
 */
package com.cysaren.cz.columns.ganhuo;

import android.net.Uri;
import android.widget.SeekBar;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.listening.listeningMain;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;
import app.dispatch.EventDispatcher;

import java.io.File;
import java.util.Locale;

/**
 * Seek bar listener shared by several screens; {@code kind} selects which screen
 * {@code target} is and how seeking is handled there.
 */
public final class SeekBarDispatcher implements SeekBar.OnSeekBarChangeListener {

    /**
     * Selects the branch in every callback: 0 to 8 pick a specific screen class, and any other
     * value is treated as rhymeMain. It must agree with the runtime class of target, since each
     * branch casts target without a check and a mismatch throws ClassCastException.
     */
    public final int   kind;
    /**
     * Screen whose fields the listener reads and writes; it is held as Object and cast in each
     * branch according to kind.
     */
    public final Object target;

    public SeekBarDispatcher(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for both user drags and programmatic progress updates; only kinds 5 and 7 look at
        // fromUser.
        switch (kind) {
            case 0: {
                FullScreenClass fsc = (FullScreenClass) target;
                // lessonType 0 plays through audioPlayer (see onStopTrackingTouch) and needs no
                // video check; for any other type the label is left alone until a video URI is set
                // and the view has finished preparing.
                if (fsc.lessonType != 0 && (fsc.videoView.videoUri == null || fsc.videoView.preparing)) {
                    return;
                }
                FullScreenClass.updateSeekBar(fsc, fsc.seekPosition, progress);
                break;
            }
            case 1: {
                classMain main = (classMain) target;
                if (main.lessonType != 0 && (main.videoView.videoUri == null || main.videoView.preparing)) {
                    return;
                }
                main.updateTimeLabels(main.duration, progress);
                break;
            }
            case 2: {
                patternFollow follow = (patternFollow) target;
                // The label follows the bar only when a video is loaded, prepared and playState is
                // 0; the same three checks gate both touch callbacks for this kind.
                if (follow.videoView.videoUri == null || follow.playState != 0 || follow.videoView.preparing) {
                    return;
                }
                follow.updateTimeText(follow.videoView.duration, progress);
                break;
            }
            case 3: {
                songMain main = (songMain) target;
                if (main.videoView.videoUri == null || main.playMode != 0 || main.videoView.preparing) {
                    return;
                }
                main.updateProgressUi(main.videoView.duration, progress);
                break;
            }
            case 4: {
                TextbookMain main = (TextbookMain) target;
                // The bar value is in milliseconds and is split into minutes, seconds and
                // milliseconds: 75250 gives totalSec 75, min 1, seconds 15 and ms 250, shown as
                // 1:15.250.
                int totalSec = progress / 1000;
                int min      = totalSec / 60;
                int ms       = progress % 1000;
                // Minutes are neither padded nor capped, so 3725000 ms shows as 62:05.000.
                String formatted = String.format(Locale.CHINESE, "%d:%02d.%03d", min, totalSec - min * 60, ms);
                main.progressText.setText(formatted);
                break;
            }
            case 5:
                // These kinds seek while the thumb moves instead of on release, so programmatic
                // updates are filtered out here; otherwise every setProgress call on the bar would
                // also issue a seek.
                if (fromUser) {
                    FilmPlayOnActivity act = (FilmPlayOnActivity) target;
                    // Progress here is a percentage of the video length. Multiplying before
                    // dividing keeps precision: duration 200000 ms at progress 25 gives 5000000 /
                    // 100 = 50000 ms, whereas dividing progress by 100 first would give 0.
                    int seekTo = (act.videoView.getDuration() * progress) / 100;
                    act.videoView.seekTo(seekTo);
                }
                break;
            case 6: {
                videoMain main = (videoMain) target;
                if (main.videoView.videoUri == null || main.playState != 0 || main.videoView.preparing) {
                    return;
                }
                main.updateSeekTime(main.videoView.duration, progress);
                break;
            }
            case 7:
                if (fromUser) {
                    FilmPlayPortrait portrait = (FilmPlayPortrait) target;
                    int seekTo = (portrait.videoView.getDuration() * progress) / 100;
                    portrait.videoView.seekTo(seekTo);
                }
                break;
            case 8: {
                listeningMain lm = (listeningMain) target;
                // Same millisecond formatting as kind 4, written to this screen's progressText.
                int totalSec = progress / 1000;
                int min      = totalSec / 60;
                int ms       = progress % 1000;
                String formatted = String.format(Locale.CHINESE, "%d:%02d.%03d", min, totalSec - min * 60, ms);
                lm.progressText.setText(formatted);
                break;
            }
            default: {
                rhymeMain rm = (rhymeMain) target;
                // Same readiness checks as kinds 3 and 6, applied to rhymeMain's video view and
                // playMode.
                if (rm.videoView.videoUri == null || rm.playMode != 0 || rm.videoView.preparing) {
                    return;
                }
                rm.updateSeekBar(rm.videoView.duration, progress);
                break;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Runs once when a drag begins. For kinds that use a flag, the flag set here is what
        // onStopTrackingTouch checks, so a drag that starts while the video is not ready is
        // ignored on release.
        switch (kind) {
            case 0: {
                FullScreenClass fsc = (FullScreenClass) target;
                // If this check fails the flag is not set, so the matching release does nothing
                // unless paused was already true.
                if (fsc.lessonType != 0 && (fsc.videoView.videoUri == null || fsc.videoView.preparing)) {
                    return;
                }
                // paused serves as the drag marker: onStopTrackingTouch does nothing for this kind
                // unless it is true, and clears it when it applies the seek.
                fsc.paused = true;
                break;
            }
            case 1: {
                classMain main = (classMain) target;
                if (main.lessonType != 0 && (main.videoView.videoUri == null || main.videoView.preparing)) {
                    return;
                }
                // isFullScreen is set as the drag marker that the kind 1 release handler requires
                // and clears when it applies the seek.
                main.isFullScreen = true;
                break;
            }
            case 2: {
                patternFollow follow = (patternFollow) target;
                if (follow.videoView.videoUri == null || follow.playState != 0 || follow.videoView.preparing) {
                    return;
                }
                // isFirstLoad is the drag marker checked and cleared by the kind 2 release
                // handler.
                follow.isFirstLoad = true;
                break;
            }
            case 3: {
                songMain main = (songMain) target;
                if (main.videoView.videoUri == null || main.playMode != 0 || main.videoView.preparing) {
                    return;
                }
                // hasPendingItem is the drag marker checked and cleared by the kind 3 release
                // handler.
                main.hasPendingItem = true;
                break;
            }
            case 4:
                ((TextbookMain) target).stopPlayback();
                break;
            case 5: {
                FilmPlayOnActivity act = (FilmPlayOnActivity) target;
                // Removes the pending runnable r so it cannot fire while the user drags; it is
                // posted again 5000 ms after release.
                act.handler.removeCallbacks(act.r);
                break;
            }
            case 6: {
                videoMain main = (videoMain) target;
                if (main.videoView.videoUri == null || main.playState != 0 || main.videoView.preparing) {
                    return;
                }
                // studiedFlag is the drag marker checked and cleared by the kind 6 release
                // handler.
                main.studiedFlag = true;
                break;
            }
            case 7: {
                FilmPlayPortrait portrait = (FilmPlayPortrait) target;
                // Removes hideRunnable so it cannot fire during the drag; the release posts it
                // again with a 5000 ms delay.
                portrait.uiHandler.removeCallbacks(portrait.hideRunnable);
                break;
            }
            case 8:
                // Same role as kind 4: playback stops here and is restarted by the release
                // handler.
                listeningMain.stopPlayback((listeningMain) target);
                break;
            default: {
                rhymeMain rm = (rhymeMain) target;
                if (rm.videoView.videoUri == null || rm.playMode != 0 || rm.videoView.preparing) {
                    return;
                }
                // pendingSetup is the drag marker checked and cleared by the default release
                // handler.
                rm.pendingSetup = true;
                break;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                FullScreenClass fsc = (FullScreenClass) target;
                // Only a drag whose start passed the readiness check sets paused, so releases from
                // rejected drags stop here.
                if (!fsc.paused) {
                    return;
                }
                // Bar value in milliseconds, used directly as the player position.
                int seekTo = seekBar.getProgress();
                if (fsc.lessonType == 0) {
                    fsc.paused = false;
                    fsc.playButton.setImageResource(R.drawable.ic_pause_accent);
                    fsc.playButton.setTag(0);
                    // Seeks before start so playback resumes from the released position rather
                    // than the old one.
                    fsc.audioPlayer.seekTo(seekTo);
                    fsc.audioPlayer.start();

                    // Last slide starting at or before the seek position
                    SlideItem matchedSlide = null;
                    if (fsc.slideList != null) {
                        // The scan relies on slideList being sorted by ascending time. With times
                        // 0, 10000 and 20000 and seekTo 15000, the slide at 10000 is matched,
                        // slideIndex becomes 2 and currentSlideTime 20000. If seekTo is past every
                        // slide, the last slide matches and slideIndex and currentSlideTime keep
                        // their old values; if it is before the first slide, nothing matches and
                        // the image is unchanged.
                        for (int i = 0; i < fsc.slideList.size(); i++) {
                            SlideItem slide = (SlideItem) fsc.slideList.get(i);
                            if (slide.time > seekTo) {
                                fsc.slideIndex = i;
                                fsc.currentSlideTime = slide.time;
                                break;
                            }
                            matchedSlide = slide;
                        }
                    }
                    if (matchedSlide != null) {
                        String imgPath = fsc.basePath + matchedSlide.imageName;
                        // The image is reloaded only when the path changes, so seeking within the
                        // same slide leaves the view untouched. currentSlidePath is updated before
                        // the load starts, so a later seek to the same slide makes no new request
                        // even while a download is still running.
                        if (fsc.currentSlidePath == null || !fsc.currentSlidePath.equals(imgPath)) {
                            fsc.currentSlidePath = fsc.basePath + matchedSlide.imageName;
                            File slideFile = new File(fsc.currentSlidePath);
                            if (slideFile.exists()) {
                                fsc.slideImageView.setImageURI(Uri.fromFile(slideFile));
                            } else {
                                // With no local copy, an ImageLoadTask on
                                // ErrorBookRequest.cachedExecutor is given the slide's imageUrl
                                // and the local path, with an EventDispatcher tagged 28 wrapping
                                // this listener as its callback.
                                new ImageLoadTask(new EventDispatcher(28, this))
                                        .executeOnExecutor(ErrorBookRequest.cachedExecutor,
                                                matchedSlide.imageUrl, fsc.currentSlidePath);
                            }
                        }
                    }
                    // Passes the last exercise index and the seek position; exerciseList must be
                    // non-null here, or size() throws.
                    fsc.findNextExercise(fsc.exerciseList.size() - 1, seekTo);
                } else {
                    // Video lessons are checked again at release; if the video is not ready, the
                    // method returns with paused still true.
                    if (fsc.videoView.videoUri == null || fsc.videoView.preparing) {
                        return;
                    }
                    fsc.paused = false;
                    fsc.playButton.setImageResource(R.drawable.ic_pause_accent);
                    fsc.playButton.setTag(0);
                    fsc.videoView.seekTo(seekTo);
                    // Uses the position the video reports after seekTo, not the requested value.
                    fsc.findNextExercise(fsc.exerciseList.size() - 1, fsc.videoView.getCurrentPosition());
                }
                break;
            }
            case 1: {
                classMain main = (classMain) target;
                if (!main.isFullScreen) {
                    return;
                }
                int seekTo = seekBar.getProgress();
                if (main.lessonType == 0) {
                    main.isFullScreen = false;
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.audioPlayer.seekTo(seekTo);
                    main.audioPlayer.start();

                    // Last slide starting at or before the seek position
                    SlideItem matchedSlide = null;
                    if (main.slides != null) {
                        for (int i = 0; i < main.slides.size(); i++) {
                            SlideItem slide = (SlideItem) main.slides.get(i);
                            if (slide.time > seekTo) {
                                main.playIndex = i;
                                main.currentSlideTime = slide.time;
                                break;
                            }
                            matchedSlide = slide;
                        }
                    }
                    if (matchedSlide != null) {
                        String imgPath = main.lessonDir + matchedSlide.imageName;
                        if (main.slideImagePath == null || !main.slideImagePath.equals(imgPath)) {
                            main.slideImagePath = main.lessonDir + matchedSlide.imageName;
                            File slideFile = new File(main.slideImagePath);
                            if (slideFile.exists()) {
                                main.slideImageView.setImageURI(Uri.fromFile(slideFile));
                            } else {
                                // Same fallback as kind 0, with a TaggedCallbackHandler tagged 2
                                // as the callback.
                                new ImageLoadTask(new TaggedCallbackHandler(2, this))
                                        .executeOnExecutor(ErrorBookRequest.cachedExecutor,
                                                matchedSlide.imageUrl, main.slideImagePath);
                            }
                        }
                    }
                    // Searches indices 0 to slideItems.size() - 1 for the seek position;
                    // slideItems is a different list from slides, which drove the image lookup
                    // above.
                    main.findSlideForTime(0, main.slideItems.size() - 1, seekTo);
                } else {
                    if (main.videoView.videoUri == null || main.videoView.preparing) {
                        return;
                    }
                    main.isFullScreen = false;
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.videoView.seekTo(seekTo);
                    main.findSlideForTime(0, main.slideItems.size() - 1, main.videoView.getCurrentPosition());
                }
                break;
            }
            case 2: {
                patternFollow follow = (patternFollow) target;
                // Requires the drag marker from onStartTrackingTouch and applies the readiness
                // checks again at release.
                if (!follow.isFirstLoad || follow.videoView.videoUri == null || follow.playState != 0 || follow.videoView.preparing) {
                    return;
                }
                // Cleared first, so a second release without a new touch start is ignored.
                follow.isFirstLoad = false;
                int seekTo = seekBar.getProgress();
                // With no items, only the play icon and the seek are updated.
                if (follow.itemCount > 0) {
                    // First item whose end time lies after the seek position
                    PatternInfo matched = null;
                    int matchedIndex = -1;
                    for (int i = 0; i < follow.itemCount; i++) {
                        PatternInfo item = (PatternInfo) follow.listOfItems.get(i);
                        // The score field holds the item's end time in seconds, and a value under
                        // 0.001 means the item runs to the video's duration. With ends of 3.5 s,
                        // 7.2 s and 0, the limits are 3500, 7200 and duration, so seekTo 5000
                        // selects index 1. A seek past every end matches nothing and the selection
                        // stays as it was.
                        int end = item.score < 0.001
                                ? follow.videoView.duration
                                : (int) (item.score * 1000.0);
                        if (seekTo < end) {
                            matched      = item;
                            matchedIndex = i;
                            break;
                        }
                    }
                    follow.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
                    follow.ibtnPlayPause.setTag(0);
                    follow.videoView.seekTo(seekTo);
                    // The list selection changes only when the seek lands in a different item from
                    // the one shown.
                    if (matched != null && matchedIndex != follow.currentDisplayIndex) {
                        follow.isPlaying = true;
                        // The old index is range-checked before use, so a negative or too-large
                        // value just skips unmarking the old item.
                        if (follow.currentDisplayIndex >= 0 && follow.currentDisplayIndex < follow.itemCount) {
                            PatternInfo old = (PatternInfo) follow.listOfItems.get(follow.currentDisplayIndex);
                            if (old != null && old.finished) {
                                old.finished = false;
                            }
                        }
                        follow.currentDisplayIndex = matchedIndex;
                        matched.finished = true;
                        // Scrolls the chosen row to the top, then invalidates the adapter so the
                        // rows are redrawn with the new selectedPosition.
                        follow.itemListView.setSelectionFromTop(matchedIndex, 0);
                        follow.itemAdapter.selectedPosition = follow.currentDisplayIndex;
                        follow.itemAdapter.notifyDataSetInvalidated();
                        // In record mode the item's own view is refreshed as well.
                        if (follow.isRecordMode) {
                            follow.updateItemView(matched);
                        }
                    }
                } else {
                    follow.ibtnPlayPause.setImageResource(R.drawable.ic_pause);
                    follow.ibtnPlayPause.setTag(0);
                    follow.videoView.seekTo(seekTo);
                }
                break;
            }
            case 3: {
                songMain main = (songMain) target;
                if (!main.hasPendingItem || main.videoView.videoUri == null || main.playMode != 0 || main.videoView.preparing) {
                    return;
                }
                main.hasPendingItem = false;
                int seekTo = seekBar.getProgress();
                // Same item search as kind 2, using each SongItem's endTime and selected flag in
                // place of score and finished.
                if (main.itemCount > 0) {
                    SongItem matched = null;
                    int matchedIndex = -1;
                    for (int i = 0; i < main.itemCount; i++) {
                        SongItem item = (SongItem) main.items.get(i);
                        int end = item.endTime < 0.001
                                ? main.videoView.duration
                                : (int) (item.endTime * 1000.0);
                        if (seekTo < end) {
                            matched      = item;
                            matchedIndex = i;
                            break;
                        }
                    }
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.videoView.seekTo(seekTo);
                    if (matched != null && matchedIndex != main.currentIndex) {
                        // seekPending records that the seek moved to a different item, set before
                        // the selection is updated.
                        main.seekPending = true;
                        if (main.currentIndex >= 0 && main.currentIndex < main.itemCount) {
                            SongItem old = (SongItem) main.items.get(main.currentIndex);
                            if (old != null && old.selected) {
                                old.selected = false;
                            }
                        }
                        main.currentIndex = matchedIndex;
                        matched.selected = true;
                        main.trackList.setSelectionFromTop(matchedIndex, 0);
                        main.adapter.selectedPosition = main.currentIndex;
                        main.adapter.notifyDataSetInvalidated();
                        if (main.scoreMode) {
                            main.showItemDetail(matched);
                        }
                    }
                } else {
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.videoView.seekTo(seekTo);
                }
                break;
            }
            case 4: {
                // The bar covers one clip, so its value is an offset from startMs. With startMs
                // 30000, remainingMs 20000 and a release at 5000, the player seeks to 35000 and
                // startPlayback receives 15000.
                int seekTo  = seekBar.getProgress();
                TextbookMain lp = (TextbookMain) target;
                lp.mediaPlayer.seekTo(lp.startMs + seekTo);
                lp.startPlayback(lp.remainingMs - seekTo);
                break;
            }
            case 5: {
                FilmPlayOnActivity act = (FilmPlayOnActivity) target;
                // Re-posts the runnable removed at touch start, 5000 ms after release.
                act.handler.postDelayed(act.r, 5000L);
                break;
            }
            case 6: {
                videoMain main = (videoMain) target;
                if (!main.studiedFlag || main.videoView.videoUri == null || main.playState != 0 || main.videoView.preparing) {
                    return;
                }
                main.studiedFlag = false;
                int seekTo = seekBar.getProgress();
                // Same search as kind 2; each VideoItem's duration field is read as the item's end
                // time in seconds.
                if (main.itemCount > 0) {
                    VideoItem matched = null;
                    int matchedIndex = -1;
                    for (int i = 0; i < main.itemCount; i++) {
                        VideoItem item = (VideoItem) main.trackList.get(i);
                        int end = item.duration < 0.001
                                ? main.videoView.duration
                                : (int) (item.duration * 1000.0);
                        if (seekTo < end) {
                            matched      = item;
                            matchedIndex = i;
                            break;
                        }
                    }
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.videoView.seekTo(seekTo);
                    if (matched != null && matchedIndex != main.playingIndex) {
                        // trackChanged records that the seek moved to a different item.
                        main.trackChanged = true;
                        if (main.playingIndex >= 0 && main.playingIndex < main.itemCount) {
                            VideoItem old = (VideoItem) main.trackList.get(main.playingIndex);
                            if (old != null && old.playing) {
                                old.playing = false;
                            }
                        }
                        main.playingIndex = matchedIndex;
                        matched.playing = true;
                        main.trackListView.setSelectionFromTop(matchedIndex, 0);
                        main.adapter.selectedPosition = main.playingIndex;
                        main.adapter.notifyDataSetInvalidated();
                        if (main.recordMode) {
                            main.showSentence(matched);
                        }
                    }
                } else {
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.videoView.seekTo(seekTo);
                }
                break;
            }
            case 7: {
                FilmPlayPortrait portrait = (FilmPlayPortrait) target;
                // Re-posts hideRunnable, removed at touch start, 5000 ms after release.
                portrait.uiHandler.postDelayed(portrait.hideRunnable, 5000L);
                break;
            }
            case 8: {
                int seekTo   = seekBar.getProgress();
                listeningMain lm = (listeningMain) target;
                // Same offset arithmetic as kind 4: lastIndex is the base added to the bar value,
                // and pendingIndex minus the bar value is passed to startPlayback.
                lm.mediaPlayer.seekTo(lm.lastIndex + seekTo);
                listeningMain.startPlayback(lm, lm.pendingIndex - seekTo);
                break;
            }
            default: {
                rhymeMain rm = (rhymeMain) target;
                if (!rm.pendingSetup || rm.videoView.videoUri == null || rm.playMode != 0 || rm.videoView.preparing) {
                    return;
                }
                rm.pendingSetup = false;
                int seekTo = seekBar.getProgress();
                // Same search and selection update as kind 3, applied to rhymeMain's items,
                // listView and showResult.
                if (rm.itemCount > 0) {
                    SongItem matched = null;
                    int matchedIndex = -1;
                    for (int i = 0; i < rm.itemCount; i++) {
                        SongItem item = (SongItem) rm.items.get(i);
                        // The end of each item is its endTime in seconds, so an endTime
                        // under 0.001 means the item runs to the end of the video.
                        int end = item.endTime < 0.001
                                ? rm.videoView.duration
                                : (int) (item.endTime * 1000.0);
                        if (seekTo < end) {
                            matched      = item;
                            matchedIndex = i;
                            break;
                        }
                    }
                    rm.playButton.setImageResource(R.drawable.ic_pause);
                    rm.playButton.setTag(0);
                    rm.videoView.seekTo(seekTo);
                    if (matched != null && matchedIndex != rm.currentIndex) {
                        // seekPending records that the seek moved to a different item, as in kind
                        // 3.
                        rm.seekPending = true;
                        if (rm.currentIndex >= 0 && rm.currentIndex < rm.itemCount) {
                            SongItem old = (SongItem) rm.items.get(rm.currentIndex);
                            if (old != null && old.selected) {
                                old.selected = false;
                            }
                        }
                        rm.currentIndex = matchedIndex;
                        matched.selected = true;
                        rm.listView.setSelectionFromTop(matchedIndex, 0);
                        rm.adapter.selectedPosition = rm.currentIndex;
                        rm.adapter.notifyDataSetInvalidated();
                        if (rm.showResult) {
                            rm.showItemDetail(matched);
                        }
                    }
                } else {
                    rm.playButton.setImageResource(R.drawable.ic_pause);
                    rm.playButton.setTag(0);
                    rm.videoView.seekTo(seekTo);
                }
                break;
            }
        }
    }
}
