/*
 * Plays one audio file for AbdcRecordDialog when a playback icon, row or label is tapped, using
 * the path stored in the view's tag. It acts only while the dialog's state is 0 and its player
 * exists, and it switches state to 3 before loading. It marks the item being played by setting its
 * icon to level 0 and restores the other icons.
 */
package com.cysaren.cz.columns.readrecord;

import android.view.View;
import android.widget.ImageView;

import app.listeners.AppUtils;

import com.cysaren.cz.R;

import java.io.IOException;
import java.util.Locale;

public final class ItemSelectListener implements View.OnClickListener {
    public final AbdcRecordDialog dialog;

    public ItemSelectListener(AbdcRecordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AbdcRecordDialog owner = this.dialog;
        int clickedState = owner.state;
        ImageView playRecordIcon = owner.playRecordIcon;
        ImageView audio1Icon = owner.audio1Icon;
        ImageView audio0Icon = owner.audio0Icon;

        // Taps are ignored while state is not 0, so a second tap after state becomes 3 does
        // nothing.
        if (clickedState != 0) return;

        String temp = (String) view.getTag();
        if (temp == null) return;
        // Missing files are skipped, which matters for the recording path because it is tagged
        // before any recording exists.
        if (!AppUtils.fileExists(temp)) return;

        if (owner.player != null) {
            owner.state = 3;
            if (owner.player.isPlaying()) {
                owner.player.stop();
            }
            // prepare() 失败时恢复图标和录音提示，放弃本次播放
            try {
                // reset() is needed before setDataSource so the same player can load a new file
                // after an earlier one.
                owner.player.reset();
                owner.player.setDataSource(temp);
                owner.player.prepare();
            } catch (IOException e) {
                owner.recordIcon.setImageResource(R.drawable.ic_record);
                // lastClickedId still names the item from the previous playback, so that item's
                // icon is restored, not the one just tapped.
                int lastClickedId = owner.lastClickedId;
                if (lastClickedId == R.id.ivAudio0) {
                    AbdcRecordDialog.applyLevelIfCached(audio0Icon);
                } else if (lastClickedId == R.id.ivAudio1) {
                    AbdcRecordDialog.applyLevelIfCached(audio1Icon);
                } else if (lastClickedId == R.id.ivPlayrecord
                        || lastClickedId == R.id.rlPlayRecord
                        || lastClickedId == R.id.tvPlayrecordText) {
                    AbdcRecordDialog.applyLevelIfCached(playRecordIcon);
                }
                // recordFailed is set and state goes back to 0, so new taps are accepted again.
                owner.recordFailed = true;
                owner.state = 0;
                temp = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", owner.autoCloseSeconds);
                owner.recordText.setText(temp);
                return;
            }

            // After a successful prepare() the player is not yet playing, so this branch normally
            // runs.
            if (!owner.player.isPlaying()) {
                int clickedId = view.getId();
                owner.lastClickedId = clickedId;
                if (clickedId == R.id.ivAudio0) {
                    audio0Icon.setImageLevel(0);
                    AbdcRecordDialog.applyLevelIfCached(audio1Icon);
                    AbdcRecordDialog.applyLevelIfCached(playRecordIcon);
                } else if (clickedId == R.id.ivAudio1) {
                    audio1Icon.setImageLevel(0);
                    AbdcRecordDialog.applyLevelIfCached(audio0Icon);
                    AbdcRecordDialog.applyLevelIfCached(playRecordIcon);
                } else if (clickedId == R.id.ivPlayrecord
                        || clickedId == R.id.rlPlayRecord
                        || clickedId == R.id.tvPlayrecordText) {
                    playRecordIcon.setImageLevel(0);
                    AbdcRecordDialog.applyLevelIfCached(audio1Icon);
                    AbdcRecordDialog.applyLevelIfCached(audio0Icon);
                }
                owner.player.start();
            }
        }
    }
}
