/*
 * Switches rhymeMain to its lyrics tab. The lyrics tab takes the white-on-dark selected colours
 * and the line list is shown. The intro tab goes back to dark-on-white.
 */
package com.cysaren.cz.columns.rhyme;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Lyrics tab of rhymeMain: shows the line list in place of the introduction.
 */
public final class RhymeLyricTabClickListener implements View.OnClickListener {
    public final rhymeMain main;

    public RhymeLyricTabClickListener(rhymeMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.main;
        rhyme.lyricTabText.setTextColor(rhyme.getResources().getColor(R.color.colorWhite));
        rhyme.lyricTabText.setBackgroundColor(rhyme.getResources().getColor(R.color.colorPrimaryDark));
        rhyme.listView.setVisibility(View.VISIBLE);
        rhyme.introTabText.setTextColor(rhyme.getResources().getColor(R.color.colorLightBlack));
        rhyme.introTabText.setBackgroundColor(rhyme.getResources().getColor(R.color.colorWhite));
        // GONE rather than INVISIBLE frees the intro's space, so the line list fills the area.
        rhyme.introText.setVisibility(View.GONE);
    }
}
