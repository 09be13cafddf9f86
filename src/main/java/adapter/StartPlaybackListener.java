/*
 * Tap handler that starts LetterMain's brush video and hides the play-video image, resuming the
 * video that PlayerPreparedListener's default mode leaves paused.
 */
package adapter;

import android.view.View;

import com.cysaren.cz.columns.letter.LetterMain;

public final class StartPlaybackListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public StartPlaybackListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        LetterMain letterMain = this.letterMain;
        letterMain.brushVideo.start();
        letterMain.playVideoImage.setVisibility(View.GONE);
    }
}
