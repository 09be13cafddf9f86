/*
 * Toggles follow-read mode on the video screen, taking the previous state from the clicked view's
 * Boolean tag. Turning it on stops playback, shows the pronunciation panel, turns off original
 * sound and shows the current sentence. Turning it off stops playback and hides the panel. The new
 * state is then written to the pronunciation button's tag.
 */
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
        // With no items the click does nothing.
        if (videomain.itemCount <= 0) {
            return;
        }
        // recordMode is first loaded from the tag and then inverted, so the tag, not the field,
        // decides the previous state.
        videomain.recordMode = (boolean) v.getTag();
        final boolean wasEnabled = videomain.recordMode;
        videomain.recordMode = !wasEnabled;
        if (!wasEnabled) {
            videomain.pendingRecordPath = "";
            videomain.stopPlayback();
            videomain.pronunLayout.setVisibility(View.VISIBLE);
            videomain.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, videomain.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
            videomain.pronunButton.setText("\u5173\u95ed");
            videomain.originalSound = false;
            final int index = videomain.playingIndex;
            // The sentence is shown only for an index within 0..itemCount-1.
            if (index >= 0 && index < videomain.itemCount) {
                videomain.showSentence(videomain.trackList.get(index));
            }
        }
        else {
            videomain.pendingRecordPath = "";
            videomain.stopPlayback();
            videomain.stopPlayback();
            videomain.pronunLayout.setVisibility(View.GONE);
            videomain.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, videomain.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
            videomain.pronunButton.setText("\u8ddf\u8bfb");
        }
        videomain.pronunButton.setTag(Boolean.valueOf(videomain.recordMode));
    }
}
