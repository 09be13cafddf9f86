/*
 * Routes a MediaPlayer's playback-completed callback to one of many screens, holders or views. The
 * int given at construction picks a switch branch, which casts the stored target to the matching
 * type and resets that screen's play controls, icons or list state. Most branches first check the
 * target's stopped flag or finishing state, so a screen that has stopped is left untouched. Kind
 * and target must agree: a mismatch is only found when playback ends, as a ClassCastException. Any
 * kind outside 0 to 28 falls to the default branch, so its target must be a PhoneticYulan.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.AudioPlayClickListener;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.danci.WordBook;
import com.cysaren.cz.columns.diandu.SentencePlayDialog;
import com.cysaren.cz.columns.exercise.exerType11;
import com.cysaren.cz.columns.exercise.exerType2;
import com.cysaren.cz.columns.exercise.exerType7;
import com.cysaren.cz.columns.exercise.exerType8;
import com.cysaren.cz.columns.ganhuo.GanhuoHolder;
import com.cysaren.cz.columns.dorralin.hbWordMain;
import com.cysaren.cz.columns.dorralin.hbWordWrite;
import com.cysaren.cz.columns.letter.LetterInduction;
import com.cysaren.cz.columns.phonetic.PhoneticRead;
import com.cysaren.cz.columns.phonetic.PhoneticYulan;
import com.cysaren.cz.columns.pindu.PDMain;
import com.cysaren.cz.columns.readrecord.AbdcHolder;
import com.cysaren.cz.columns.readrecord.AbdcMain;
import com.cysaren.cz.columns.textbook.TextbookHolder;
import com.cysaren.cz.columns.video.FilmPlayOnActivity;
import com.cysaren.cz.columns.word.WordExercise2;
import com.cysaren.cz.columns.word.WordList;
import com.cysaren.cz.columns.word.WordWrite;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;

import app.dorralin.audio.DorralinAudioAdapter;
import app.reveal.LoginDialog;

import java.io.File;
import java.util.Locale;

/**
 * Playback completion listener shared by many pages; {@code kind} selects which page is updated.
 */
public final class CompletionDispatcher2 implements MediaPlayer.OnCompletionListener {
    /**
     * Selects the branch in onCompletion. Values 0 to 28 each have their own case, and every other
     * value, negatives included, uses the default branch.
     */
    public final int kind;
    /**
     * Object that the chosen branch casts and updates. Its runtime type must match kind, because
     * the cast happens only inside onCompletion.
     */
    public final Object target;

    public CompletionDispatcher2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0:
                LetterInduction page = (LetterInduction)this.target;
                // When the page has stopped, the media controller is not shown again after the
                // video ends.
                if (!page.stopped) {
                    page.mediaController.show();
                }
                break;
            case 1:
                WordBook wordBook = (WordBook)this.target;
                if (wordBook.coverImage != null) {
                    // The shared BaseMainFragment helper is applied only when the cover view
                    // exists. A null cover leaves this branch with no effect.
                    BaseMainFragment.setImageLevelIfCached(wordBook.coverImage);
                }
                break;
            case 2:
                Dictionary dictionary = (Dictionary)this.target;
                if (!dictionary.stopped) {
                    // Swaps the video view back for the poster image and play button, so the page
                    // returns to its look before playback.
                    dictionary.posterImage.setVisibility(View.VISIBLE);
                    dictionary.videoView.setVisibility(View.GONE);
                    dictionary.playButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // Here the target is the click listener rather than the page. The page is reached
                // through the listener's owner field.
                Dictionary dictPage = ((AudioPlayClickListener)this.target).owner;
                if (!dictPage.stopped) {
                    if (dictPage.animation != null) {
                        // Selecting frame 0 before stopping leaves the animation on its first
                        // frame, not on whatever frame was showing when the audio ended.
                        dictPage.animation.selectDrawable(0);
                        dictPage.animation.stop();
                    }
                }
                break;
            case 4:
                AbdcMain readPage = (AbdcMain)this.target;
                if (!readPage.stopped) {
                    if (mediaPlayer != null && readPage.rootView != null) {
                        // lastIndex is used as a view id. findViewById yields null when no such
                        // view exists, and the instanceof test rejects null as well as views that
                        // are not images.
                        View icon = readPage.rootView.findViewById(readPage.lastIndex);
                        if (icon instanceof ImageView) {
                            ((ImageView)icon).setImageLevel(1);
                        }
                    }
                    // Restart runs whenever the helper exists, even if the icon above was not
                    // found.
                    if (readPage.playbackHelper != null) {
                        readPage.playbackHelper.restartPlayback();
                    }
                }
                break;
            case 5:
                AbdcHolder holder = (AbdcHolder)this.target;
                // The lookup result is null-checked below, but the cast throws if the view stored
                // under lastPlayId is not an ImageView.
                ImageView holderIcon = (ImageView)holder.view.findViewById(holder.lastPlayId);
                // the icon's tag holds a file path; mark it only when that file has content
                if (holderIcon != null && holderIcon.isEnabled()) {
                    String holderTag = (String)holderIcon.getTag();
                    // Tags shorter than three characters never reach the file lookup. For example,
                    // a tag of "ab" is skipped.
                    if (holderTag != null && holderTag.length() >= 3) {
                        File holderFile = new File(holderTag);
                        // A missing path, a directory or an empty file of length 0 leaves the icon
                        // level unchanged.
                        if (holderFile.exists() && holderFile.isFile() && holderFile.length() > 0L) {
                            holderIcon.setImageLevel(1);
                        }
                    }
                }
                break;
            case 6:
                SentencePlayDialog sentenceDialog = (SentencePlayDialog)this.target;
                // Only state 3 is reset. The null checks skip the reset when the dialog or its
                // window is absent.
                if (sentenceDialog.dialog != null && sentenceDialog.dialog.getWindow() != null && sentenceDialog.state == 3) {
                    // The recorder is released and state returns to 0 before the buttons are
                    // redrawn, so the stored state and the icons agree once the branch ends.
                    sentenceDialog.recorder.release();
                    sentenceDialog.state = 0;
                    sentenceDialog.recordButton.setImageResource(R.drawable.ic_record);
                    sentenceDialog.playButton.setImageResource(R.drawable.ic_icon_audio1);
                    sentenceDialog.recordPlayButton.setImageResource(R.drawable.ic_playrecord);
                    sentenceDialog.stopButton.setImageResource(R.drawable.ic_stop_u);
                    // Locale.CHINESE fixes how the number is formatted. countdown supplies the
                    // seconds in the prompt, so a countdown of 30 puts 30 into the text.
                    String countdownText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", sentenceDialog.countdown);
                    sentenceDialog.recordTextView.setText(countdownText);
                }
                break;
            case 7:
                exerType11 exType11Page = (exerType11)this.target;
                if (!exType11Page.stopped && exType11Page.audioButton != null) {
                    exType11Page.audioButton.setImageResource(R.drawable.ic_playdd);
                }
                break;
            case 8:
                exerType2 exType2Page = (exerType2)this.target;
                if (!exType2Page.stopped && exType2Page.audioButton != null) {
                    BaseMainFragment.setImageLevelIfCached(exType2Page.audioButton);
                }
                break;
            case 9:
                exerType7 exType7Page = (exerType7)this.target;
                if (!exType7Page.stopped && exType7Page.audioButton != null) {
                    BaseMainFragment.setImageLevelIfCached(exType7Page.audioButton);
                }
                break;
            case 10:
                exerType8 exType8Page = (exerType8)this.target;
                // Leaves early when the host activity is finishing or the page has stopped, so no
                // views are touched during teardown.
                if (exType8Page.activity.isFinishing() || exType8Page.stopped) {
                    break;
                }
                if (exType8Page.mediaPlayer != null) {
                    // Reset returns the player to its idle state and playCount restarts at 0. If
                    // the player field is null, nothing in this branch runs.
                    exType8Page.mediaPlayer.reset();
                    exType8Page.playCount = 0;
                    exType8Page.recordIcon.setImageResource(R.drawable.ic_record);
                    // retryCount is compared against view ids. The audio id restores the audio
                    // button, and any of the three play-record ids restores the play-record icon.
                    // Any other value restores neither at this point.
                    if (exType8Page.retryCount == R.id.ivAudio0) {
                        BaseMainFragment.setImageLevelIfCached(exType8Page.audioButton);
                    } else if (exType8Page.retryCount == R.id.ivPlayrecord || exType8Page.retryCount == R.id.rlPlayRecord || exType8Page.retryCount == R.id.tvPlayrecordText) {
                        BaseMainFragment.setImageLevelIfCached(exType8Page.playRecordIcon);
                    }
                    // hasSubmitted is set before the isAudioReady check, so it becomes true even
                    // when the rest of the branch is skipped.
                    exType8Page.hasSubmitted = true;
                    if (!exType8Page.isAudioReady) {
                        break;
                    }
                    // With 3 or more recordings the hint says no chances are left. Below 3 it
                    // shows the countdown prompt, so a recordCount of 2 still gets the prompt.
                    if (exType8Page.recordCount >= 3) {
                        exType8Page.recordHint.setText("您的录音机会已用完。");
                    } else {
                        String st = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", exType8Page.countdownSeconds);
                        exType8Page.recordHint.setText(st);
                    }
                    exType8Page.recordIcon.setImageResource(R.drawable.ic_record);
                    // Restores the play-record icon whatever value retryCount held.
                    BaseMainFragment.setImageLevelIfCached(exType8Page.playRecordIcon);
                }
                break;
            case 11:
                GanhuoHolder gHolder = (GanhuoHolder)this.target;
                // Same file-path tag check as case 5, but the icon comes straight from the holder
                // instead of a view lookup.
                ImageView ganhuoIcon = gHolder.audioIcon;
                if (ganhuoIcon != null && ganhuoIcon.isEnabled()) {
                    String ganhuoTag = (String)ganhuoIcon.getTag();
                    if (ganhuoTag != null && ganhuoTag.length() >= 3) {
                        File ganhuoFile = new File(ganhuoTag);
                        if (ganhuoFile.exists() && ganhuoFile.isFile() && ganhuoFile.length() > 0L) {
                            ganhuoIcon.setImageLevel(1);
                        }
                    }
                }
                break;
            // The target here is the ImageView itself. Its tag is reset to 0 together with the
            // play drawable.
            case 12:
                ((ImageView)this.target).setTag(0);
                ((ImageView)this.target).setImageResource(R.drawable.ic_playdd);
                break;
            case 13:
                // A non-null player is required before the view stored under playingViewId is
                // looked up and reset.
                if (mediaPlayer != null) {
                    TextbookHolder textbookHolder = (TextbookHolder)this.target;
                    View textbookIcon = textbookHolder.rootView.findViewById(textbookHolder.playingViewId);
                    if (textbookIcon instanceof ImageView) {
                        TextbookHolder.resetPlayIcon((ImageView)textbookIcon);
                    }
                }
                break;
            case 14:
                // The dialog's holder, extra and primary fields are cast here to an image view, a
                // CustomVideoView and a text view. The video is hidden and the other two are
                // shown.
                LoginDialog dialog = (LoginDialog)this.target;
                ((ImageView)dialog.holder).setVisibility(View.VISIBLE);
                ((CustomVideoView)dialog.extra).setVisibility(View.GONE);
                ((TextView)dialog.primary).setVisibility(View.VISIBLE);
                break;
            case 15:
                DtTextOnline dtTextPage = (DtTextOnline)this.target;
                // Clearing settled on the current item and then notifying the adapter redraws the
                // list with the cleared flag. A null current item means nothing changes.
                if (!dtTextPage.stopped) {
                    if (dtTextPage.currentItem != null) {
                        dtTextPage.currentItem.settled = false;
                        dtTextPage.textAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 16:
                // Cases 16 to 18 repeat case 15 for the other dictation pages. Each clears settled
                // or paid on whichever item is playing, then refreshes that page's adapter.
                DtTextPaper dtTextPage2 = (DtTextPaper)this.target;
                if (!dtTextPage2.stopped) {
                    if (dtTextPage2.currentItem != null) {
                        dtTextPage2.currentItem.settled = false;
                        dtTextPage2.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 17:
                DtWordOnline dtWordPage = (DtWordOnline)this.target;
                if (!dtWordPage.stopped) {
                    if (dtWordPage.curr != null) {
                        dtWordPage.curr.paid = false;
                        dtWordPage.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 18:
                DtWordPaper dtWordPage2 = (DtWordPaper)this.target;
                if (!dtWordPage2.stopped) {
                    if (dtWordPage2.playingWord != null) {
                        dtWordPage2.playingWord.paid = false;
                        dtWordPage2.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                FilmPlayOnActivity playOnActivity = (FilmPlayOnActivity)this.target;
                // Resets the play button, the time text and the seek bar to their start values,
                // then closes the activity once the film ends. No finishing check is made here.
                playOnActivity.play_btn.setImageResource(R.drawable.video_btn_down);
                playOnActivity.play_time.setText("00:00");
                playOnActivity.seekBar.setProgress(0);
                playOnActivity.finish();
                break;
            case 20:
                WordExercise2 wordPage = (WordExercise2)this.target;
                if (!wordPage.stopped && wordPage.audioButton != null) {
                    BaseMainFragment.setImageLevelIfCached(wordPage.audioButton);
                }
                break;
            case 21:
                WordList wordListPage = (WordList)this.target;
                if (!wordListPage.stopped && wordListPage.imageView != null) {
                    BaseMainFragment.setImageLevelIfCached(wordListPage.imageView);
                }
                break;
            case 22:
                WordWrite wordWritePage = (WordWrite)this.target;
                // sessionIndex is used as a view id under rootView. A missing view skips the
                // update, while a view that is not an image would fail the cast.
                if (!wordWritePage.stopped && wordWritePage.rootView != null) {
                    ImageView writeIcon = (ImageView)wordWritePage.rootView.findViewById(wordWritePage.sessionIndex);
                    if (writeIcon != null) {
                        BaseMainFragment.setImageLevelIfCached(writeIcon);
                    }
                }
                break;
            case 23:
                FilmPlayPortrait portraitPage = (FilmPlayPortrait)this.target;
                // Skips the reset and finish when the activity is already finishing.
                if (!portraitPage.isFinishing()) {
                    portraitPage.playButton.setImageResource(R.drawable.video_btn_down);
                    portraitPage.currentTimeView.setText("00:00");
                    portraitPage.seekBar.setProgress(0);
                    portraitPage.finish();
                }
                break;
            case 24:
                DorralinAudioAdapter permissionAdapter = (DorralinAudioAdapter)this.target;
                // currentPos holds the item count, so the last valid index is count minus 1. With
                // 3 items, a selectedIndex of 0 or 1 advances and plays the next item. At 2 it
                // wraps to 0 and only refreshes the list, without playing.
                int currentPos = permissionAdapter.items.size();
                if (permissionAdapter.selectedIndex < currentPos - 1) {
                    ++permissionAdapter.selectedIndex;
                    permissionAdapter.playCurrent();
                } else {
                    permissionAdapter.selectedIndex = 0;
                    permissionAdapter.notifyDataSetChanged();
                }
                break;
            case 25:
                hbWordMain hbWordPage = (hbWordMain)this.target;
                if (!hbWordPage.stopped) {
                    // The icon is set only when both the callback's player and the page's player
                    // exist. The download callback's playback runs regardless of that check.
                    if (mediaPlayer != null && hbWordPage.player != null) {
                        hbWordPage.audioIcon.setImageLevel(1);
                    }
                    if (hbWordPage.downloadCallback != null) {
                        hbWordPage.downloadCallback.playMediaFile();
                    }
                }
                break;
            case 26:
                hbWordWrite writePage = (hbWordWrite)this.target;
                if (!writePage.stopped) {
                    writePage.audioIcon.setImageLevel(1);
                }
                break;
            case 27:
                PDMain pdPage = (PDMain)this.target;
                if (!pdPage.stopped) {
                    pdPage.mediaController.show();
                }
                break;
            case 28:
                PhoneticRead phoneticReadPage = (PhoneticRead)this.target;
                if (!phoneticReadPage.stopped) {
                    phoneticReadPage.mediaController.show();
                }
                break;
            default:
                // Reached by every kind not listed above. Besides showing the controller, it hides
                // the video frame and shows the play image and its container.
                PhoneticYulan yulanPage = (PhoneticYulan)this.target;
                if (!yulanPage.stopped) {
                    yulanPage.mediaController.show();
                    yulanPage.videoFrame.setVisibility(View.GONE);
                    yulanPage.playImage.setVisibility(View.VISIBLE);
                    yulanPage.containerLayout.setVisibility(View.VISIBLE);
                }
        }
    }
}
