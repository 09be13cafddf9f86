/*
 * Cleans up after a dialog is dismissed, with one listener class serving many owners. The kind
 * passed to the constructor picks the branch, and target must be the matching owner type or the
 * cast throws ClassCastException. Most branches stop and release media players, stop recorders and
 * cancel timers held in the owner's public fields. Where the code sets those fields to null, later
 * code sees them as gone. Other branches act on the dismissal instead: they navigate to a
 * dictation screen, restart or exit after the privacy dialog, or end a QR login and report its
 * result.
 */
package com.cysaren.cz.columns.readrecord;

import adapter.ItemClickDispatcher;
import adapter.TaskHolder;

import app.listeners.SplashActivityCallbacks;
import app.dialog.PayItems;
import app.dictation.ComplexColorParser;

import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.diandu.SentencePlayDialog;
import com.cysaren.cz.columns.ganhuo.GanhuoHolder;
import com.cysaren.cz.columns.textbook.TextbookHolder;
import com.cysaren.reader.columns.tingxie.DictationTypeDialog;
import com.cysaren.reader.columns.tingxie.DictationUnit;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.PrivacyPolicyDialog;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;

import android.app.Dialog;
import android.content.DialogInterface;

public final class AudioClickListener3 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public AudioClickListener3(int kind, Object d) { this.kind = kind; this.target = d;}

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch(this.kind) {
            case 0: { // AbdcRecordDialog.dialog onDismiss
                AbdcRecordDialog target = (AbdcRecordDialog) this.target;
                // Set first so other code holding this dialog can tell it is closed;
                // ItemSelectListener does nothing once player is null.
                target.dismissed = true;
                if (target.player != null) {
                    // stop() is called only while playing, and release() then frees the player
                    // either way.
                    if (target.player.isPlaying()) {
                        target.player.stop();
                    }
                    target.player.release();
                    target.player = null;
                }
                if (target.recorder != null) {
                    target.recorder.stop();
                    target.recorder = null;
                }
                if (target.countdownTimer != null) {
                    target.countdownTimer.cancel();
                    target.countdownTimer = null;
                }
                break;
            }
            case 1: { // AbdcHolder
                // Same release sequence as case 0, applied to the holder's player.
                AbdcHolder target = (AbdcHolder) this.target;
                if (target.mediaPlayer != null) {
                    if (target.mediaPlayer.isPlaying()) {
                        target.mediaPlayer.stop();
                    }
                    target.mediaPlayer.release();
                    target.mediaPlayer = null;
                }
                // The timer is cancelled, but the field stays set.
                if (target.peekTimer != null) {
                    target.peekTimer.cancel();
                }
                break;
            }
            case 2: {
                SentencePlayDialog target = (SentencePlayDialog) this.target;
                // Nulling dialog inside this guard means a second dismiss of the same owner skips
                // the cleanup and the onPlayFinished callback.
                if (target.dialog != null && target.dialog.getWindow() != null) {
                    target.dialog = null;
                    if (target.player != null) {
                        if (target.player.isPlaying()) {
                            target.player.stop();
                        }
                        target.player.release();
                        target.player = null;
                    }
                    if (target.altPlayer != null) {
                        if (target.altPlayer.isPlaying()) {
                            target.altPlayer.stop();
                        }
                        target.altPlayer.stop();
                        target.altPlayer.release();
                        target.altPlayer = null;
                    }
                    if (target.recorder != null) {
                        target.recorder.stop();
                        target.recorder = null;
                    }
                    if (target.timer != null) {
                        target.timer.cancel();
                        target.timer = null;
                    }

                    if (target.playTimer != null) {
                        target.playTimer.cancel();
                    }
                    // The listener is told playback has finished only after every player, recorder
                    // and timer has been released or cancelled.
                    target.listener.onPlayFinished();
                }
                break;
            }
            case 3: {
                GanhuoHolder target = (GanhuoHolder) this.target;
                // Here the player is stopped but not released, and the field is left assigned.
                if (target.countdown != null) {
                    target.countdown.cancel();
                }
                if (target.player != null) {
                    target.player.stop();
                }
                break;
            }
            case 4: {
                TextbookHolder target = (TextbookHolder) this.target;
                if (target.mediaPlayer != null) {
                    if (target.mediaPlayer.isPlaying()) {
                        target.mediaPlayer.stop();
                    }
                    target.mediaPlayer.release();
                    target.mediaPlayer = null;
                }
                break;
            }
            case 5: {
                DictationTypeDialog target = (DictationTypeDialog) this.target;
                if(target.dialog != null && target.dialog.getWindow() != null) {
                    target.dialog = null;
                    ComplexColorParser listener = target.listener;
                    int selectedType = target.selectedType;
                    int currentIndex = target.flags;
                    // With selectedType 0, nothing is stored and there is no navigation. Types 1
                    // to 4 each pick one destination, and any other value stores the unit and
                    // position without navigating.
                    if(selectedType != 0) {
                        // The chosen unit and its list position are stored in adManager before
                        // navigating.
                        MainApp.adManager.lastUnit = (BookInfo.UnitInfo)listener.target;
                        MainApp.adManager.margin = listener.position;
                        BaseMainFragment fragment = (DictationUnit) ((ItemClickDispatcher)listener.source).owner;
                        if(selectedType == 1)
                            fragment.activity.navController.navigate(R.id.id_dttextpaper);
                        else if(selectedType == 2)
                            fragment.activity.navController.navigate(R.id.id_dttextonline);
                        else if(selectedType == 3) {
                            // Word types 3 and 4 also copy the dialog's flags value into the
                            // unit's m_wordtype.
                            BookInfo.UnitInfo ui = MainApp.adManager.lastUnit;
                            ui.m_wordtype = currentIndex;
                            fragment.activity.navController.navigate(R.id.id_dtwordpaper);
                        }
                        else if(selectedType == 4) {
                            BookInfo.UnitInfo ui = MainApp.adManager.lastUnit;
                            ui.m_wordtype = currentIndex;
                            fragment.activity.navController.navigate(R.id.id_dtwordonline);
                        }
                    }
                }
                break;
            }
            case 6: {
                TaskHolder target = (TaskHolder) this.target;
                Object owner = target.owner;
                Dialog dialog1 = (Dialog) dialog;
                break;
            }
            case 7: {
                PrivacyPolicyDialog target = (PrivacyPolicyDialog) this.target;
                SplashActivityCallbacks callbacks = (SplashActivityCallbacks) target.owner;
                // State 1 restarts through the callbacks' activity; any other state exits the app.
                if(target.state == 1) {
                    callbacks.activity.restart();
                }
                else
                    MainApp.exitApp();
                break;
            }
            default: {
                // Any kind not matched above is treated as a QR login dialog. Its OAuth listeners
                // are removed and authorisation is stopped and detached before the optional
                // callback gets the error code and the code.
                PayItems.QrLoginDialog pl = (PayItems.QrLoginDialog) this.target;
                IDiffDevOAuth api = pl.oauth;
                api.removeAllListeners();
                api.stopAuth();
                api.detach();
                if(pl.callback != null)
                    pl.callback.onResult(pl.errCode, pl.code);
                break;
            }
        }
    }
}
