/*
 * Click handler for a letter page's next button, whose current text decides the action. On "继续"
 * (continue) it stops the word video, audio and timers, switches to the spelling and recording
 * layout, and sets the button to "返回" (back) on the last word or "下一个" (next) otherwise. It then
 * prepares the record hint and finds the user's saved recording. Finally it wires the play, record
 * and completion listeners for that recording.
 */
package adapter;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.letter.LetterMain;

import java.io.File;
import java.util.Locale;

import app.listeners.AppUtils;

public final class RecordButtonListener implements View.OnClickListener {
	
	public final LetterMain activity;
	
	public RecordButtonListener(LetterMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		LetterMain an = activity;
		// The button label serves as the page's mode, so the three branches match the labels this
		// method itself sets.
		if (an.nextButton.getText().toString().equals("继续")) {
			an.brushVideo.pause();
			an.wordVideo.pause();
			if (an.wordPlayer != null) {
				if (an.wordPlayer.isPlaying()) {
					an.wordPlayer.stop();
				}
				an.wordPlayer.reset();
			}
			if (an.flipTimer != null) {
				an.flipTimer.cancel();
				an.flipTimer = null;
			}
			if (an.wordTask != null) {
				an.wordTask.release();
				an.wordTask = null;
			}
			an.frameVideo2.setVisibility(View.GONE);
			an.spellLayout.setVisibility(View.VISIBLE);
			// On the last word in the list, the button leads back instead of on to a next word.
			if (an.currentIndex == an.wordList.size() - 1) {
				an.nextButton.setText("返回");
			} else {
				an.nextButton.setText("下一个");
			}
			// Recording time grows with the key length: a 30-character key gives 30 / 12 + 2 = 4
			// seconds.
			an.lastIndex = an.currentWord.bookKey.length() / 12 + 2;
			final String recordTextString = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", an.lastIndex);
			an.recordText.setText(recordTextString);
			an.scoreText.setText("");
			an.commentText.setText("");
			an.recordImage.setImageResource(R.drawable.ic_record);
			an.savedPosition = 0;
			//检查录音文件是否存在。
			String recordPath = AppUtils.appendIntAndString(new StringBuilder().append(MainApp.filesDirPath).append("/book").append(MainApp.adManager.bookId).append("/audio/").append(MainApp.settings.userId).append("_"), an.currentWord.lastPage, ".wav");
			File tmpFile = new File(recordPath);
			// Image level 1 marks that a non-empty recording exists to play, and level 0 marks
			// that none does.
			if (tmpFile.exists() && tmpFile.isFile() && tmpFile.length() > 0) {
				an.playRecordImage.setImageLevel(1);
			} else {
				an.playRecordImage.setImageLevel(0);
			}
			//设置文件路径。
			an.playRecordImage.setTag(recordPath);
			an.playRecordLayout.setOnClickListener(new LocalFilePlayListener(an, recordPath));
			//设置录音按钮。
			an.recordLayout.setOnClickListener(new LetterMainHolder(an));
			an.wordPlayer.setOnCompletionListener(new CompletionDispatcher(an, recordTextString, 0));
		} else if (an.nextButton.getText().toString().equals("返回")) {
			an.activity.navController.navigate(R.id.id_letterwords);
		} else if (an.nextButton.getText().toString().equals("下一个")) {
			an.showWord(an.currentIndex + 1);
		}
	}
	
}
