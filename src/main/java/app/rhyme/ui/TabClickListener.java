/*
 * Switches to the intro tab. The intro tab gets white text on the dark primary colour and
 * introText is shown. The lyric tab gets light black text on white and the list view is hidden.
 */
package app.rhyme.ui;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.rhyme.rhymeMain;

public final class TabClickListener implements View.OnClickListener {
    public final rhymeMain activity;

    public TabClickListener(rhymeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        rhymeMain activity = this.activity;
        activity.introTabText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        activity.introTabText.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        activity.introText.setVisibility(View.VISIBLE);
        activity.lyricTabText.setTextColor(activity.getResources().getColor(R.color.colorLightBlack));
        activity.lyricTabText.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
        activity.listView.setVisibility(View.GONE);
    }
}
