/*
 * Switches the detail area to the introduction tab: introTab takes the selected colours and
 * lyricTab the unselected ones, and the intro text is shown while trackListView is hidden.
 */
package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

public final class TabSelectListener implements View.OnClickListener {
    public final videoMain main;

    public TabSelectListener(videoMain _main) {
        this.main = _main;
    }

    @Override
    public void onClick(View view) {
        videoMain _main = this.main;
        _main.introTab.setTextColor(_main.getResources().getColor(R.color.colorWhite));
        _main.introTab.setBackgroundColor(_main.getResources().getColor(R.color.colorPrimaryDark));
        _main.introduceText.setVisibility(View.VISIBLE);
        _main.lyricTab.setTextColor(_main.getResources().getColor(R.color.colorLightBlack));
        _main.lyricTab.setBackgroundColor(_main.getResources().getColor(R.color.colorWhite));
        _main.trackListView.setVisibility(View.GONE);
    }
}
