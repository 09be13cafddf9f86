/*
 * On click, hides the PhoneticMain page's play image and hint and shows its video frame and
 * loading bar. It then registers a PreparedHandler with code 26 and this listener on the video
 * view.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.columns.phonetic.PhoneticMain;

import adapter.PreparedHandler;

public final class ShowPlayerPanelListener implements android.view.View.OnClickListener {
    public final PhoneticMain page;

    public ShowPlayerPanelListener(PhoneticMain page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        PhoneticMain page = this.page;

        page.playImage.setVisibility(View.GONE);
        page.hintLayout.setVisibility(View.GONE);
        page.videoFrame.setVisibility(View.VISIBLE);
        page.loadingBar.setVisibility(View.VISIBLE);
        page.videoView.setOnPreparedListener(new PreparedHandler(26, this));
    }
}
