/*
 * Switches songMain to its intro tab. The intro tab takes the white-on-dark selected colours and
 * the intro text is shown. The lyrics tab returns to dark-on-white and the track list is hidden.
 */
package com.cysaren.cz.columns.song;

import android.view.View;

import com.cysaren.cz.R;

/**
 * Intro tab of songMain: shows the song's introduction in place of the line list.
 */
public final class IntroTabClickListener implements View.OnClickListener {
    public final songMain main;

    public IntroTabClickListener(songMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        songMain song = this.main;
        song.introTab.setTextColor(song.getResources().getColor(R.color.colorWhite));
        song.introTab.setBackgroundColor(song.getResources().getColor(R.color.colorPrimaryDark));
        song.introText.setVisibility(View.VISIBLE);
        song.lyricTab.setTextColor(song.getResources().getColor(R.color.colorLightBlack));
        song.lyricTab.setBackgroundColor(song.getResources().getColor(R.color.colorWhite));
        // GONE frees the list's space for the intro. LyricTabClickListener reverses each of these
        // six calls.
        song.trackList.setVisibility(View.GONE);
    }
}
