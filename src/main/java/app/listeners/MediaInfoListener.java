/*
 * Reacts to MediaPlayer info events for several screens, using kind to choose which owner class
 * target is cast to. For kinds 0 to 4, what 3 (video rendering start) hides a placeholder, hint or
 * loading view. Kind 5 and the default kind instead show a cover or loading bar on 701 (buffering
 * start) and hide it on 702 (buffering end) while playing. Returning true marks the event handled,
 * and false leaves it to the player.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.Advert;
import com.cysaren.cz.columns.Dictionary;
import com.cysaren.cz.columns.spoken.spokenMain;
import com.cysaren.cz.columns.textbook.VideoPreparedListener;
import com.cysaren.cz.columns.word.PreparedListener;
import com.cysaren.app.utilitis.CustomVideoView;
import adapter.PreparedHandler;
import app.reveal.LoginDialog;

/**
 * Hides placeholder views once video rendering starts and toggles buffering indicators;
 * {@code kind} selects the owner of those views.
 */
public final class MediaInfoListener implements android.media.MediaPlayer.OnInfoListener {
    public final int kind;
    /**
     * Its type depends on kind: a PreparedHandler wrapper for kinds 0, 1 and 3, a CustomVideoView
     * for 5, a VideoPreparedListener for 2, a PreparedListener for 4 and a spokenMain otherwise; a
     * mismatch throws ClassCastException.
     */
    public final Object target;

    public MediaInfoListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onInfo(MediaPlayer player, int what, int extra) {
        switch (kind) {
            case 5:
                if (what == 701) {
                    CustomVideoView videoView = (CustomVideoView) target;
                    if (videoView.coverView != null) {
                        videoView.coverView.setVisibility(View.VISIBLE);
                    }
                } else if (what != 702 || !player.isPlaying()) {
                    // Any other event, or a buffering end while the player is paused, is reported
                    // as handled without touching the cover, so a paused video keeps its cover
                    // visible.
                    return true;
                } else {
                    CustomVideoView videoView = (CustomVideoView) target;
                    if (videoView.coverView != null) {
                        videoView.coverView.setVisibility(View.GONE);
                    }
                    return true;
                }
                // Reached after 701 has shown the cover.
                return true;
            case 0:
                if (what == 3) {
                    Advert advert = (Advert) ((PreparedHandler) target).target;
                    advert.imageView.setVisibility(View.GONE);
                    return true;
                }
                // Events other than rendering start fall through to return false.
                break;
            case 2:
                if (what == 3) {
                    VideoPreparedListener listener = (VideoPreparedListener) target;
                    listener.imageView.setVisibility(View.GONE);
                    return true;
                }
                break;
            case 3:
                if (what == 3) {
                    LoginDialog target1 = (LoginDialog) ((PreparedHandler) target).target;
                    ((ImageView) target1.holder).setVisibility(View.GONE);
                    return true;
                }
                break;
            case 4:
                if (what == 3) {
                    PreparedListener target2 = (PreparedListener) target;
                    target2.host.loadingBar.setVisibility(View.GONE);
                    return true;
                }
                break;
            case 1:
                // While the dictionary is busy every event is left unhandled, so the hint stays
                // visible even when rendering starts.
                if (((Dictionary) ((PreparedHandler) target).target).busy) {
                    return false;
                }
                if (what == 3) {
                    Dictionary target3 = (Dictionary) ((PreparedHandler) target).target;
                    target3.hintView.setVisibility(View.GONE);
                    return true;
                }
                break;
            // Covers every kind outside 0 to 5, for example 6, and mirrors case 5 using
            // spokenMain's loading bar.
            default:
                if (what == 701) {
                    spokenMain target4 = (spokenMain) target;
                    target4.loadingBar.setVisibility(View.VISIBLE);
                } else if (what != 702 || !player.isPlaying()) {
                    return true;
                } else {
                    spokenMain target5 = (spokenMain) target;
                    target5.loadingBar.setVisibility(View.GONE);
                    return true;
                }
                return true;
        }
        // Reached only through the breaks of kinds 0 to 4, that is, when what is not 3.
        return false;
    }
}
