/*
 * Toggles rhymeMain's follow-read panel. Each click clears the current recording path and stops
 * playback. It then flips showResult from the button's tag, and either shows the panel with the
 * current line's detail or hides it, swapping the button's icon and label to match.
 */
package com.cysaren.cz.columns.rhyme;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.song.SongItem;

/**
 * Follow-read button of rhymeMain: opens the panel where the current line can be recorded and
 * scored, or closes it. The button's tag holds whether the panel is open.
 */
public final class RhymePronunClickListener implements View.OnClickListener {
    public final rhymeMain main;

    public RhymePronunClickListener(rhymeMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.main;
        // With no lines there is nothing to read along, so the tag and the panel stay as they are.
        if (rhyme.itemCount <= 0) {
            return;
        }
        // The tag must already hold a Boolean, because a null tag would fail the unboxing.
        boolean wasOpen = (Boolean) v.getTag();
        rhyme.showResult = !wasOpen;
        rhyme.currentPath = "";
        rhyme.stopPlayback();
        if (rhyme.showResult) {
            rhyme.pronunLayout.setVisibility(View.VISIBLE);
            rhyme.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, rhyme.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
            rhyme.pronunButton.setText("关闭");
            int index = rhyme.currentIndex;
            // A negative index, or one at or past the end (5 with 5 lines), shows the panel
            // without any line detail.
            if (index >= 0 && index < rhyme.itemCount) {
                rhyme.showItemDetail((SongItem) rhyme.items.get(index));
            }
        } else {
            rhyme.pronunLayout.setVisibility(View.GONE);
            rhyme.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, rhyme.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
            rhyme.pronunButton.setText("跟读");
        }
        // Written last so the next click reads the new state.
        rhyme.pronunButton.setTag(rhyme.showResult);
    }
}
