/*
 * Routes MediaPlayer error callbacks for many screens through one listener, with the int kind
 * fixed at construction choosing how target is cast and cleaned up. Video screens delete the file
 * at their video view's path and reset the player. Dictation screens clear the playing item and
 * refresh their list. Dictionary and phonetic screens reset the player and restore their idle
 * animation or icon, but only while not stopped. Every branch returns false, so under
 * MediaPlayer's contract the completion listener still runs after the error.
 */
package com.cysaren.cz.columns;

import android.graphics.drawable.DrawableContainer;
import android.media.MediaPlayer;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.ganhuo.FullScreenClass;
import com.cysaren.cz.columns.ganhuo.classMain;
import com.cysaren.cz.columns.listening.listeningMain;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.columns.phonetic.PhoneticSayfast;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import com.cysaren.cz.columns.word.WordMain;
import com.cysaren.app.utilitis.CustomVideoView;

import java.io.File;

public final class ErrorDispatcher implements MediaPlayer.OnErrorListener {
    /**
     * Selects the cleanup branch: 0 to 11 each map to one target type, and any other value falls
     * into the PhoneticSayfast branch.
     */
    public final int kind;
    public final Object target;

    /**
     * kind and target must agree; a mismatched pair throws ClassCastException at the first error,
     * not here.
     */
    public ErrorDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        switch (this.kind) {
            case 0:
                Dictionary dictionary = (Dictionary) this.target;
                // Once the dictionary reports stopped, the file delete and player reset are
                // skipped.
                if(!dictionary.stopped) {
                    File file = new File(dictionary.videoView.filePath);
                    // Only a regular file is deleted; a missing path or a directory is left alone.
                    if(file.isFile() && file.exists()) {
                        file.delete();
                    }
                    player.reset();
                }
                return false;
            case 1:
                // Here target is the audio click listener, and cleanup acts on the Dictionary that
                // owns it.
                Dictionary owner = ((AudioPlayClickListener) this.target).owner;
                if(!owner.stopped) {
                    DrawableContainer container = owner.animation;
                    if(container != null) {
                        // Rewinds the speaker animation to its first frame before stopping it, so
                        // it rests on its idle image.
                        container.selectDrawable(0);
                        owner.animation.stop();
                    }
                    // Resets the dictionary's own player field rather than the callback argument.
                    owner.mediaPlayer.reset();
                }
                return false;
            case 2:
                FullScreenClass fullscreenclass = (FullScreenClass) this.target;
                File file1 = new File(fullscreenclass.videoView.filePath);
                if(file1.isFile() && file1.exists()) {
                    file1.delete();
                }
                player.reset();
                return false;
            case 3:
                classMain classmain = (classMain) this.target;
                File file2 = new File(classmain.videoView.filePath);
                if(file2.isFile() && file2.exists()) {
                    file2.delete();
                }
                player.reset();
                return false;
            case 4:
                DtTextOnline dttextonline = (DtTextOnline) this.target;
                // Branches 4 to 7 clear the playing item's flag, drop the reference and redraw the
                // list so no row shows as active; with nothing playing, nothing changes.
                if(dttextonline.currentItem != null) {
                    dttextonline.currentItem.settled = false;
                    dttextonline.currentItem = null;
                    dttextonline.textAdapter.notifyDataSetChanged();
                }
                return false;
            case 5:
                DtTextPaper dttextpaper = (DtTextPaper) this.target;
                if(dttextpaper.currentItem != null) {
                    dttextpaper.currentItem.settled = false;
                    dttextpaper.currentItem = null;
                    dttextpaper.adapter.notifyDataSetChanged();
                }
                return false;
            case 6:
                DtWordOnline dtwordonline = (DtWordOnline) this.target;
                if(dtwordonline.curr != null) {
                    dtwordonline.curr.paid = false;
                    dtwordonline.curr = null;
                    dtwordonline.adapter.notifyDataSetChanged();
                }
                return false;
            case 7:
                DtWordPaper dtwordpaper = (DtWordPaper) this.target;
                if(dtwordpaper.playingWord != null) {
                    dtwordpaper.playingWord.paid = false;
                    dtwordpaper.playingWord = null;
                    dtwordpaper.adapter.notifyDataSetChanged();
                }
                return false;
            case 8:
                WordMain wordmain = (WordMain) this.target;
                File file3 = new File(wordmain.videoView.filePath);
                if(file3.isFile() && file3.exists()) {
                    file3.delete();
                }
                player.reset();
                return false;
            case 9:
                // Only the view's state flags are cleared; the player is not reset here.
                CustomVideoView customvideoview = (CustomVideoView) this.target;
                customvideoview.playing = false;
                customvideoview.preparing = false;
                return false;
            
            case 10:
                // Cleanup for this screen is left to listeningMain's static stopPlayback.
                listeningMain.stopPlayback((listeningMain) this.target);
                return false;
            case 11:
                PhoneticFollow phoneticfollow = (PhoneticFollow) this.target;
                
                if(!phoneticfollow.stopped) {
                    player.reset();
                    if(phoneticfollow.playingImage != null) {
                        // The hf_iv image gets ic_playdd and any other image gets ic_play_accent,
                        // restoring the idle icon of whichever button was playing.
                        if(phoneticfollow.playingImage.getId() == R.id.hf_iv) {
                            phoneticfollow.playingImage.setImageResource(R.drawable.ic_playdd);
                        } else {
                            phoneticfollow.playingImage.setImageResource(R.drawable.ic_play_accent);
                        }
                        phoneticfollow.playingImage = null;
                    }
                }
                return false;
            // Catches every kind above 11 or below 0, so an unknown kind is treated as
            // PhoneticSayfast.
            default:
                PhoneticSayfast phoneticsayfast = (PhoneticSayfast) this.target;
                if(!phoneticsayfast.stopped) {
                    player.reset();
                    if(phoneticsayfast.iconImage != null) {
                        if(phoneticsayfast.iconImage.getId() == R.id.hf_iv) {
                            phoneticsayfast.iconImage.setImageResource(R.drawable.ic_playdd);
                        } else {
                            phoneticsayfast.iconImage.setImageResource(R.drawable.ic_play_accent);
                        }
                        phoneticsayfast.iconImage = null;
                    }
                }
                return false;
        }
    }
}
