/*
 * On click, hides the PhoneticYulan page's play image and container and shows its loading bar and
 * video frame. It then registers a PreparedHandler with code 29 and this listener on the video
 * view, the same steps ShowPlayerPanelListener takes with code 26.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.columns.phonetic.PhoneticYulan;

import adapter.PreparedHandler;

public final class YulanShowPlayerListener implements android.view.View.OnClickListener {
    public final PhoneticYulan page;

    public YulanShowPlayerListener(PhoneticYulan page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        PhoneticYulan page = this.page;

        page.playImage.setVisibility(View.GONE);
        page.loadingBar.setVisibility(View.VISIBLE);
        page.containerLayout.setVisibility(View.GONE);
        page.videoFrame.setVisibility(View.VISIBLE);
        page.videoView.setOnPreparedListener(new PreparedHandler(29, this));
    }
}
