/*
 * Drives the previous and next buttons of the word writing screen, moving the unit's StudyingIndex
 * and choosing the next screen. Previous steps back one word, never below 0. Next acts on its
 * current label, and grades the answer first in each of the three labels it handles. When the
 * global timeout setting is 2, moving between words stays on the writing screen instead of
 * returning to the word main screen.
 */
package com.cysaren.cz.columns.word;

import android.view.View;
import android.widget.Button;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;

public final class WordWriteButtonClickListener implements View.OnClickListener {
    public final WordWrite host;

    public WordWriteButtonClickListener(WordWrite fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        final Button prev = this.host.prevButton;
        final BookInfo.UnitInfo unitInfo = this.host.unitInfo;
        if(view == prev) {
            this.host.activity.stopPlayback();
            int studying = unitInfo.StudyingIndex;
            if(studying > 0) {
                unitInfo.StudyingIndex = studying - 1;
            }
            if(MainApp.settings.timeout == 2) {
                this.host.activity.navController.navigate(R.id.id_wordwrite);
                return;
            }
            this.host.activity.navController.navigate(R.id.id_wordmain);
        }
        else if(view == this.host.nextButton) {
            this.host.activity.stopPlayback();
            String buttonText = this.host.nextButton.getText().toString();
            buttonText.getClass();
            // Any label other than the three cases below reaches default and does nothing.
            switch (buttonText) {
                default:
                    break;
                case "下一个":
                    WordWrite.gradeAnswer(this.host);
                    // The index is raised with no upper check here, because the last word shows
                    // the end label instead.
                    ++unitInfo.StudyingIndex;
                    if(MainApp.settings.timeout == 2) {
                        this.host.activity.navController.navigate(R.id.id_wordwrite);
                        return;
                    }
                    this.host.activity.navController.navigate(R.id.id_wordmain);
                    break;
                case "结束":
                    WordWrite.gradeAnswer(this.host);
                    // A unit whose _id is -100 returns to the word book instead of the finish
                    // screen, matching the finish screen's own button.
                    if(unitInfo._id == -100) {
                        this.host.activity.navController.navigate(R.id.id_wordbook);
                        return;
                    }
                    this.host.activity.navController.navigate(R.id.id_wordfinish);
                    break;
                case "继续": {
                    WordWrite.gradeAnswer(this.host);
                    // Continuing rewinds the word's pages to 0, and the first page's retries value
                    // picks exercise 1 or 2. Any other value, or an empty page list, leaves the
                    // screen as it is.
                    if (!this.host.currentWord.pages.isEmpty()) {
                        this.host.currentWord.pageIndex = 0;
                        final int errorNumber = ((app.data.DownloadTask) this.host.currentWord.pages.get(0)).retries;
                        if (errorNumber == 1) {
                            this.host.activity.navController.navigate(R.id.id_wordexercise1);
                            break;
                        }
                        if (errorNumber == 2) {
                            this.host.activity.navController.navigate(R.id.id_wordexercise2);
                            break;
                        }

                        break;
                    }
                    break;
                }
            }
        }

    }
}
