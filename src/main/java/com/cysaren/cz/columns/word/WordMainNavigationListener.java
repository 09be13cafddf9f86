/*
 * Routes the word main screen's previous and next buttons; when settings.timeout is 3 both buttons
 * act by their current label, otherwise previous steps back a word and next opens the reading
 * screen. Moving between words changes the shared StudyingIndex on unitInfo and reopens the word
 * main screen.
 */
package com.cysaren.cz.columns.word;

import android.view.View;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

public final class WordMainNavigationListener implements View.OnClickListener {
    public final WordMain activity;

    public WordMainNavigationListener(WordMain wordMain) {
        activity = wordMain;
    }

    @Override
    public void onClick(View view) {
        final TextView prevButton = activity.prevButton;
        BookInfo.UnitInfo unitInfo = activity.unitInfo;

        if (view == prevButton) {
            // 点击学习界面上一个
            if (MainApp.settings.timeout == 3) {
                // 模式 3 下该按钮兼作暂停/继续
                if (prevButton.getText() == "暂停") {
                    // elapsedTime is set to 1 while paused and back to 0 on continue, and the
                    // label flips each time.
                    activity.elapsedTime = 1;
                    activity.prevButton.setText("继续");
                } else if (activity.prevButton.getText() == "继续") {
                    activity.elapsedTime = 0;
                    activity.prevButton.setText("暂停");
                } else if (activity.prevButton.getText() == "上一个" && unitInfo.StudyingIndex > 0) {
                    activity.activity.stopPlayback();
                    unitInfo.StudyingIndex--;
                    activity.activity.navController.navigate(R.id.id_wordmain);
                }
            } else {
                // Outside mode 3, going back happens only above index zero, so the first word
                // ignores the press.
                if (unitInfo.StudyingIndex > 0) {
                    activity.activity.stopPlayback();
                    unitInfo.StudyingIndex--;
                    activity.activity.navController.navigate(R.id.id_wordmain);
                }
            }
        } else if (view == activity.nextButton) {
            if (MainApp.settings.timeout == 3) {
                if (activity.nextButton.getText() == "结束") {
                    // A unit id of -100 returns to the word book screen instead of the word list.
                    if (unitInfo._id == -100) {
                        activity.activity.navController.navigate(R.id.id_wordbook);
                    } else {
                        activity.activity.navController.navigate(R.id.id_wordlist);
                    }
                } else if (activity.nextButton.getText() == "下一个" && unitInfo.StudyingIndex < activity.wordList.size() - 1) {
                    activity.activity.stopPlayback();
                    unitInfo.StudyingIndex++;
                    activity.activity.navController.navigate(R.id.id_wordmain);
                }
            } else {
                activity.activity.stopPlayback();
                activity.activity.navController.navigate(R.id.id_wordread);
            }
        }
    }
}
