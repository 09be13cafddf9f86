/*
 * Switches songMain to its lyrics tab. The lyrics tab takes the white-on-dark selected colours and
 * the track list is shown. The intro tab returns to dark-on-white and the intro text is hidden.
 */
package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Lyrics tab of songMain: shows the line list in place of the introduction.
 */
public final class LyricTabClickListener implements View.OnClickListener {
    public final songMain main;

    public LyricTabClickListener(songMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        songMain song = this.main;
        song.lyricTab.setTextColor(song.getResources().getColor(R.color.colorWhite));
        song.lyricTab.setBackgroundColor(song.getResources().getColor(R.color.colorPrimaryDark));
        song.trackList.setVisibility(View.VISIBLE);
        song.introTab.setTextColor(song.getResources().getColor(R.color.colorLightBlack));
        song.introTab.setBackgroundColor(song.getResources().getColor(R.color.colorWhite));
        // GONE frees the intro's space for the list. IntroTabClickListener reverses each of these
        // six calls.
        song.introText.setVisibility(View.GONE);
    }
}
