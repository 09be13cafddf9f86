package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Follow-read button of songMain: opens the panel where the current line can be recorded and
 * scored, or closes it. The button's tag holds whether the panel is open.
 */
public final class PronunClickListener implements View.OnClickListener {
    public final songMain main;

    public PronunClickListener(songMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        songMain song = this.main;
        // Ignored while the song has no lines.
        if (song.itemCount <= 0) {
            return;
        }
        boolean wasOpen = (Boolean) v.getTag();
        song.scoreMode = !wasOpen;
        song.pendingKey = "";
        song.resetRecordState();
        if (song.scoreMode) {
            song.pronunLayout.setVisibility(View.VISIBLE);
            song.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, song.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
            song.pronunButton.setText("关闭");
            int index = song.currentIndex;
            if (index >= 0 && index < song.itemCount) {
                song.showItemDetail((SongItem) song.items.get(index));
            }
        } else {
            song.pronunLayout.setVisibility(View.GONE);
            song.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, song.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
            song.pronunButton.setText("跟读");
        }
        song.pronunButton.setTag(song.scoreMode);
    }
}
