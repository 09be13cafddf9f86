/*
 * Switches the follow screen between reading mode and record mode. The button's tag holds the
 * current mode as a Boolean; the mode is flipped, the panel and the button's icon and text are
 * updated, and the new value is stored back on the button tag.
 */
package com.cysaren.cz.columns.pattern;

import android.view.View;

import com.cysaren.cz.R;

public final class FollowToggleClickListener implements View.OnClickListener {
    public final patternFollow fragment;

    public FollowToggleClickListener(patternFollow fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        patternFollow follow = this.fragment;
        // With no items there is nothing to follow, so the toggle does nothing.
        if (follow.itemCount <= 0) {
            return;
        }

        // The tag must hold a Boolean. Its value is inverted, so a tag of true leaves record mode.
        follow.isRecordMode = (Boolean) v.getTag();
        follow.isRecordMode = !follow.isRecordMode;

        if (follow.isRecordMode) {
            follow.itemListView.setSelection(0);
            follow.recordResult = "";
            follow.stopRecording();

            follow.pronunciationLayout.setVisibility(View.VISIBLE);
            follow.pronunciationButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    follow.getResources().getDrawable(R.drawable.ic_bottom_record_recover),
                    null, null);
            follow.pronunciationButton.setText("关闭");
            follow.readTextContinue = false;

            // The bounds check keeps get from throwing when currentDisplayIndex is -1 or past the
            // end of the list.
            if (follow.currentDisplayIndex >= 0 && follow.currentDisplayIndex < follow.itemCount) {
                follow.updateItemView((PatternInfo) follow.listOfItems.get(follow.currentDisplayIndex));
            }
        } else {
            follow.recordResult = "";
            follow.stopRecording();
            follow.stopRecording();

            follow.pronunciationLayout.setVisibility(View.GONE);
            follow.pronunciationButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    follow.getResources().getDrawable(R.drawable.ic_bottom_record),
                    null, null);
            follow.pronunciationButton.setText("跟读");
        }

        follow.pronunciationButton.setTag(follow.isRecordMode);
    }
}
