package adapter;

import java.io.IOException;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.letter.LetterMain;

/**
 * Runs on the UI thread when a LetterMain recording has become a wav: the take plays back at once
 * (state 3) while its score is on the way. Skipped once the screen stopped or moved to another
 * word.
 */
public final class RecordFinishRunnable implements Runnable {
    public final TaskHolder holder;
    public final int wordId;
    public final String wavPath;

    public RecordFinishRunnable(TaskHolder holder, int wordId, String wavPath) {
        this.holder = holder;
        this.wordId = wordId;
        this.wavPath = wavPath;
    }

    @Override
    public void run() {
        LetterMain letterMain = ((LetterMainHolder) this.holder.owner).letterMain;
        if (letterMain.activity.isFinishing() || letterMain.stopped || this.wordId != letterMain.currentWord.lastPage) {
            return;
        }
        letterMain.savedPosition = 3;
        letterMain.recordText.setText("正在播放您的录音。");
        letterMain.playRecordImage.setTag(this.wavPath);
        letterMain.playRecordImage.setImageLevel(0);
        letterMain.recordImage.setImageResource(R.drawable.ic_record_u);
        if (letterMain.wordPlayer.isPlaying()) {
            letterMain.wordPlayer.stop();
        }
        letterMain.wordPlayer.reset();
        try {
            letterMain.wordPlayer.setDataSource(this.wavPath);
            letterMain.wordPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!letterMain.wordPlayer.isPlaying()) {
            letterMain.wordPlayer.start();
        }
    }
}
