/*
 * Starts playback once a MediaPlayer is prepared and switches the related icon to a pause image.
 * Mode picks the screen: 0 for PhoneticFollow, 1 for PhoneticMain, any other value for
 * PhoneticSayfast. Modes 0 and the default store the icon on the fragment as the one now playing.
 * Which pause image is used depends on the fragment and on which view is passed.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.columns.phonetic.PhoneticMain;
import com.cysaren.cz.columns.phonetic.PhoneticSayfast;
import com.cysaren.app.utilitis.BaseMainFragment;

public final class PhoneticPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final BaseMainFragment target;
    /**
     * Only mode 0 accepts a null view; modes 1 and above call setImageResource on it directly.
     */
    public final ImageView view;

    public PhoneticPreparedListener(BaseMainFragment target, ImageView view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }


    @Override
    public final void onPrepared(MediaPlayer mp) {
        switch (mode) {
            case 0: {
                // Start playing
                mp.start();

                // Set player's icon to pause
                if (view != null) {
                    PhoneticFollow fragment = (PhoneticFollow) target;
                    fragment.playingImage = view;
                    // The hf_iv view gets the ic_pausedd image; every other follow icon gets
                    // ic_pause_accent.
                    if (view.getId() == R.id.hf_iv) {
                        view.setImageResource(R.drawable.ic_pausedd);
                    } else {
                        view.setImageResource(R.drawable.ic_pause_accent);
                    }
                }
                break;
            }
            case 1: {
                // Start playing
                mp.start();

                // Set player's icon to pause
                PhoneticMain fragment = (PhoneticMain) target;
                // The check is by object identity: the three enImage views get ic_pause_accent,
                // and any other view, such as a main play image, gets ic_pausedd.
                if (view == fragment.enImage1 || view == fragment.enImage2 || view == fragment.enImage3) {
                    view.setImageResource(R.drawable.ic_pause_accent);
                } else {
                    view.setImageResource(R.drawable.ic_pausedd);
                }
                break;
            }
            default: {
                // Start playing
                mp.start();

                // Set player's icon to pause
                PhoneticSayfast fragment = (PhoneticSayfast) target;
                // The sayfast fragment keeps the icon as iconImage and always shows ic_pausedd for
                // it.
                fragment.iconImage = view;
                view.setImageResource(R.drawable.ic_pausedd);
                break;
            }
        }
    }

}
