/*
 * Selects the lyric tab. The lyric tab gets a primary-dark background with white text and the
 * track list is shown. The intro tab gets a white background with light-black text and the
 * introduction text is hidden.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

public final class TabClickListener implements View.OnClickListener {
    public final videoMain main;

    public TabClickListener(videoMain videomain) {
        this.main = videomain;
    }

    @Override
    public void onClick(View v) {
        final videoMain videomain = this.main;
        videomain.lyricTab.setTextColor(videomain.getResources().getColor(R.color.colorWhite));
        videomain.lyricTab.setBackgroundColor(videomain.getResources().getColor(R.color.colorPrimaryDark));
        videomain.trackListView.setVisibility(View.VISIBLE);
        videomain.introTab.setTextColor(videomain.getResources().getColor(R.color.colorLightBlack));
        videomain.introTab.setBackgroundColor(videomain.getResources().getColor(R.color.colorWhite));
        videomain.introduceText.setVisibility(View.GONE);
    }
}
