/*
 * Click handler for the game-link screen that plays the click sound and then sends the activity's
 * navigation controller to the word-list destination.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.dorralin.hbGameLink;

public final class GameLinkWordListClick implements View.OnClickListener {
    public final hbGameLink gameLink;

    public GameLinkWordListClick(hbGameLink gl) {
        gameLink = gl;
    }

    @Override
    public final void onClick(View v) {
        gameLink.activity.playClickSound();
        gameLink.activity.navController.navigate(R.id.id_huibenwordlist);
    }


}
