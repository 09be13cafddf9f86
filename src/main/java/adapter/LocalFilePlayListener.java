/*
 * Plays a saved recording from a local file through LetterMain's shared wordPlayer when its view
 * is tapped. It acts only while savedPosition is 0, sets it to 3 during playback and relies on
 * CompletionDispatcher mode 0 to reset it. A failed prepare restores the idle record UI instead.
 */
package adapter;

import android.view.View;

import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.cz.R;
import com.cysaren.cz.columns.letter.LetterMain;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class LocalFilePlayListener implements View.OnClickListener {
    public final LetterMain letterMain;
    public final String filePath;

    public LocalFilePlayListener(LetterMain letterMain, String filePath) {
        this.letterMain = letterMain;
        this.filePath = filePath;
    }

    @Override
    public void onClick(View view) {
        LetterMain letterMain = this.letterMain;
        // A tap while playback is active, with no player or with a missing file, does nothing at
        // all.
        if (letterMain.savedPosition == 0 && letterMain.wordPlayer != null) {
            String filePath = this.filePath;
            if (new File(filePath).exists()) {
                // Set before preparing so a second tap during setup is ignored; the catch block
                // puts it back to 0.
                letterMain.savedPosition = 3;
                if (letterMain.wordPlayer.isPlaying()) {
                    letterMain.wordPlayer.stop();
                }
                // prepare() is synchronous, so start() can follow directly once it returns.
                try {
                    letterMain.wordPlayer.reset();
                    letterMain.wordPlayer.setDataSource(filePath);
                    letterMain.wordPlayer.prepare();
                } catch (IOException e) {
                    letterMain.recordImage.setImageResource(R.drawable.ic_record);
                    BaseMainFragment.setImageLevelIfCached(letterMain.playRecordImage);
                    letterMain.isVideoReady = true;
                    letterMain.savedPosition = 0;
                    // The prompt text is rebuilt with lastIndex as its %d value, formatted under
                    // Locale.CHINESE.
                    letterMain.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", new Object[]{Integer.valueOf(letterMain.lastIndex)}));
                    return;
                }
                // Level 0 marks the icon as playing; the completion handler restores it through
                // setImageLevelIfCached.
                letterMain.playRecordImage.setImageLevel(0);
                letterMain.wordPlayer.start();
            }
        }
    }
}
