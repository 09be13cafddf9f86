/*
 * Reacts to the end of MediaPlayer playback on whichever screen created it, with the integer mode
 * choosing the branch and the cast for the target and payload. Most branches first check the
 * screen's stopped flag. They then reset its player, restore the record icon and the play icon of
 * the view that started playback, raise a ready flag, and may write the String payload into a
 * prompt. Other branches only swap the icon of an ImageView payload. Mode 5 instead clears a
 * settings flag and refreshes an adapter. Each case casts without checking, so a mode paired with
 * the wrong object types throws ClassCastException when playback ends.
 */
package adapter;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.exercise.exerType4;
import com.cysaren.cz.columns.dorralin.hbWordRead;
import com.cysaren.cz.columns.letter.LetterMain;
import com.cysaren.cz.columns.pattern.patternMain;
import com.cysaren.cz.columns.phonetic.PhoneticExercise;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.columns.phonetic.PhoneticMain;
import com.cysaren.cz.columns.phonetic.PhoneticSayfast;
import com.cysaren.cz.columns.word.WordRead;
import com.cysaren.cz.columns.readrecord.AbdcRecordDialog;

import app.dorralin.audio.DorralinAudioAdapter;
import app.data.SettingsRecord;

public final class CompletionDispatcher implements MediaPlayer.OnCompletionListener {
    /**
     * Screen or adapter whose fields the completion updates; its runtime type must be the one the
     * chosen mode casts to.
     */
    public final Object target;
    /**
     * Depends on mode: a String prompt for modes 0, 1, 3, 4 and 6, an ImageView for 2, 7, 8, 9 and
     * default, and a SettingsRecord for 5.
     */
    public final Object payload;
    // Selects which screen's completion handling runs
    public final int mode;

    /**
     * Only stores its arguments, so a mismatch between mode and object types shows up later,
     * inside onCompletion.
     */
    public CompletionDispatcher(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Any mode outside 0 to 9, negatives included, reaches default and treats target as
        // PhoneticSayfast.
        switch (this.mode) {
            case 0:
                LetterMain letterMain = (LetterMain) this.target;
                // A stopped screen is left untouched: player, icons and flags all keep their
                // current values.
                if (!letterMain.stopped) {
                    MediaPlayer mediaPlayer2 = letterMain.wordPlayer;
                    if (mediaPlayer2 != null) {
                        // Reset returns the player to idle so the next tap can set a new data
                        // source. Clearing savedPosition to 0 re-enables LocalFilePlayListener,
                        // which only plays while it is 0 and sets it to 3 during playback.
                        mediaPlayer2.reset();
                        letterMain.savedPosition = 0;
                        letterMain.recordImage.setImageResource(R.drawable.ic_record);
                        BaseMainFragment.setImageLevelIfCached(letterMain.playRecordImage);
                        letterMain.isVideoReady = true;
                        // The prompt changes only while isLoading is set; both paths return with
                        // the player already reset.
                        if (letterMain.isLoading) {
                            letterMain.recordText.setText((String) this.payload);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Unlike most cases this one has no stopped check; only a null player skips the
                // update.
                AbdcRecordDialog abdcRecordDialog = (AbdcRecordDialog) this.target;
                if (abdcRecordDialog.player != null) {
                    abdcRecordDialog.player.reset();
                    abdcRecordDialog.state = 0;
                    abdcRecordDialog.recordIcon.setImageResource(R.drawable.ic_record);
                    // lastClickedId picks the icon to restore, and an id matching none of the
                    // listed views leaves every play icon unchanged.
                    if (abdcRecordDialog.lastClickedId == R.id.ivAudio0) {
                        AbdcRecordDialog.applyLevelIfCached(abdcRecordDialog.audio0Icon);
                    } else if (abdcRecordDialog.lastClickedId == R.id.ivAudio1) {
                        AbdcRecordDialog.applyLevelIfCached(abdcRecordDialog.audio1Icon);
                    } else if (abdcRecordDialog.lastClickedId == R.id.ivPlayrecord || abdcRecordDialog.lastClickedId == R.id.rlPlayRecord || abdcRecordDialog.lastClickedId == R.id.tvPlayrecordText) {
                        AbdcRecordDialog.applyLevelIfCached(abdcRecordDialog.playRecordIcon);
                    }
                    abdcRecordDialog.recordFailed = true;
                    if (abdcRecordDialog.recordPending) {
                        abdcRecordDialog.recordText.setText((String) this.payload);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // The tag is reset to Integer 0 together with the icon, so code reading the tag
                // sees both change at once.
                if (!((exerType4) this.target).stopped) {
                    Object payload = this.payload;
                    ((ImageView) payload).setTag(Integer.valueOf(0));
                    ((ImageView) payload).setImageResource(R.drawable.ic_playdd);
                    return;
                }
                return;
            case 3:
                patternMain patternmain = (patternMain) this.target;
                // Both conditions must pass: a stopped screen or a missing player skips the whole
                // update.
                if (!patternmain.stopped && patternmain.player != null) {
                    patternmain.player.reset();
                    patternmain.recordIcon.setImageResource(R.drawable.ic_record);
                    // playCount still holds the id of the view that started playback.
                    if (patternmain.playCount == R.id.ivAudio0) {
                        patternmain.audioIcon.setImageResource(R.drawable.ic_playdd);
                    } else if (patternmain.playCount == R.id.ivPlayrecord || patternmain.playCount == R.id.rlPlayRecord || patternmain.playCount == R.id.tvPlayrecordText) {
                        BaseMainFragment.setImageLevelIfCached(patternmain.playRecordIcon);
                    }
                    // Cleared after the icon is chosen, so a later completion with no new tap
                    // matches none of the id branches.
                    patternmain.playCount = 0;
                    patternmain.pendingAudio = true;
                    if (patternmain.recordingAudio) {
                        patternmain.recordText.setText((String) this.payload);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                WordRead wordRead = (WordRead) this.target;
                // Early return replaces the nested checks used in modes 0 and 1; the effect is the
                // same.
                if (wordRead.stopped || wordRead.mediaPlayer == null) {
                    return;
                }
                wordRead.mediaPlayer.reset();
                wordRead.state = 0;
                wordRead.recordIcon.setImageResource(R.drawable.ic_record);
                // Three groups of ids are checked here, and the record-play group covers the icon,
                // its layout and its label.
                if (wordRead.currentViewId == R.id.ivAudio0) {
                    BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon0);
                } else if (wordRead.currentViewId == R.id.ivAudio1) {
                    BaseMainFragment.setImageLevelIfCached(wordRead.audioIcon1);
                } else if (wordRead.currentViewId == R.id.ivPlayrecord || wordRead.currentViewId == R.id.rlPlayRecord || wordRead.currentViewId == R.id.tvPlayrecordText) {
                    BaseMainFragment.setImageLevelIfCached(wordRead.recordPlayIcon);
                }
                // canRecord is raised on every completed playback that passes the guard, whether
                // or not the prompt changes.
                wordRead.canRecord = true;
                if (wordRead.hasResult) {
                    wordRead.hintText.setText((String) this.payload);
                    return;
                }
                return;
            // payload is a SettingsRecord and target a DorralinAudioAdapter. The flag is cleared
            // before notifyDataSetChanged so the rebind sees the new value.
            case 5:
                ((SettingsRecord) this.payload).autoPlay = false;
                ((DorralinAudioAdapter) this.target).notifyDataSetChanged();
                return;
            case 6:
                hbWordRead hbwordread = (hbWordRead) this.target;
                // player is the object reset below. A null value skips the branch.
                if (hbwordread.stopped || hbwordread.player == null) {
                    return;
                }
                hbwordread.player.reset();
                // scoreIndex is zeroed along with the player reset.
                hbwordread.scoreIndex = 0;
                hbwordread.recordIcon.setImageResource(R.drawable.ic_record);
                // wordIndex is compared against view ids. ivAudio0 gets level 1 directly, not
                // through setImageLevelIfCached. Only two ids are handled, so ivPlayrecord or
                // tvPlayrecordText leave icons as they are.
                if (hbwordread.wordIndex == R.id.ivAudio0) {
                    hbwordread.playAudioIcon.setImageLevel(1);
                } else if (hbwordread.wordIndex == R.id.rlPlayRecord) {
                    BaseMainFragment.setImageLevelIfCached(hbwordread.playRecordIcon);
                }
                hbwordread.shieldsVisible = true;
                if (hbwordread.recording) {
                    hbwordread.recordText.setText((String) this.payload);
                    return;
                }
                return;
            case 7:
                // Mode 7 always shows ic_play_accent, whatever view the payload is.
                if (!((PhoneticExercise) this.target).stopped) {
                    ((ImageView) this.payload).setImageResource(R.drawable.ic_play_accent);
                    return;
                }
                return;
            case 8:
                if (!((PhoneticFollow) this.target).stopped) {
                    ImageView imageView = (ImageView) this.payload;
                    // Only mode 8 checks the ImageView for null; hf_iv gets ic_playdd and every
                    // other id gets ic_play_accent.
                    if (imageView != null) {
                        if (imageView.getId() == R.id.hf_iv) {
                            imageView.setImageResource(R.drawable.ic_playdd);
                        } else {
                            imageView.setImageResource(R.drawable.ic_play_accent);
                        }
                    }
                    return;
                }
                return;
            case 9:
                PhoneticMain phoneticMain = (PhoneticMain) this.target;
                if (!phoneticMain.stopped) {
                    ImageView imageView2 = (ImageView) this.payload;
                    // Compared by reference: if the payload is enImage2 it gets ic_play_accent,
                    // while any other view such as a Chinese-side image gets ic_playdd.
                    if (imageView2 == phoneticMain.enImage1 || imageView2 == phoneticMain.enImage2 || imageView2 == phoneticMain.enImage3) {
                        imageView2.setImageResource(R.drawable.ic_play_accent);
                        return;
                    }
                    imageView2.setImageResource(R.drawable.ic_playdd);
                    return;
                }
                return;
            default:
                // Same icon reset as mode 2 but without touching the tag.
                if (!((PhoneticSayfast) this.target).stopped) {
                    ((ImageView) this.payload).setImageResource(R.drawable.ic_playdd);
                    return;
                }
                return;
        }
    }
}
