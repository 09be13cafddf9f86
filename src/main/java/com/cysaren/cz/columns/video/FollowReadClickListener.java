package com.cysaren.cz.columns.video;

import android.view.View;

import com.cysaren.cz.R;

public final class FollowReadClickListener implements View.OnClickListener {
    public final videoMain main;

    public FollowReadClickListener(videoMain videomain) {
        this.main = videomain;
    }

    @Override
    public void onClick(View v) {
        final videoMain videomain = this.main;
        // Ignored while the list is empty.
        if (videomain.itemCount <= 0) {
            return;
        }
        // The button tag holds the mode from before this click; it is written back at the end so
        // tag and field stay the same.
        videomain.followReadMode = (boolean) v.getTag();
        final boolean wasEnabled = videomain.followReadMode;
        videomain.followReadMode = !wasEnabled;
        if (!wasEnabled) {
            videomain.currentText = "";
            videomain.resetState();
            videomain.recordPanel.setVisibility(View.VISIBLE);
            videomain.followReadButton.setCompoundDrawablesWithIntrinsicBounds(null, videomain.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
            videomain.followReadButton.setText("\u5173\u95ed");
            videomain.originSound = false;
            final int index = videomain.currentIndex;
            // The current item is selected again only when currentIndex is inside the list.
            if (index >= 0 && index < videomain.itemCount) {
                videomain.selectItem((VideoItem) videomain.itemList.get(index));
            }
        }
        else {
            videomain.currentText = "";
            videomain.resetState();
            videomain.stopFollowRead();
            videomain.recordPanel.setVisibility(View.GONE);
            videomain.followReadButton.setCompoundDrawablesWithIntrinsicBounds(null, videomain.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
            videomain.followReadButton.setText("\u8ddf\u8bfb");
        }
        videomain.followReadButton.setTag(Boolean.valueOf(videomain.followReadMode));
    }
}
