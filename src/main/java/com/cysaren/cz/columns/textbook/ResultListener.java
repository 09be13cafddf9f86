/*
 * Receives speech-scoring results and download progress for the textbook screen, and writes both
 * back into the TextbookMain passed to the constructor. onResult stores the score in the current
 * sentence's BookDetail, shows the score text and a five-shield rating, then updates the recording
 * icons. onStepDone counts finished loads against pendingDownloads; once all are in, it refreshes
 * the list and posts a DispatchTask with code 18 after 200 ms. Both methods change TextbookMain's
 * views directly, so they must run on the UI thread that owns those views.
 */
package com.cysaren.cz.columns.textbook;

import app.listeners.AppUtils;

import app.dispatch2.DispatchTask;

import app.data.BookDetail;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;

import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.OnResultCallback;

import java.io.File;

    public final class ResultListener implements BitmapListener,
            OnResultCallback {
        public final TextbookMain textbook;

        public ResultListener(TextbookMain textbookMain) {
            this.textbook = textbookMain;
        }


        @Override
        public void onResult(int i, String score, int shields, String grade) {
            // Once the screen is stopped, late results are ignored entirely.
            if (!textbook.stopped) {
                // A code of 0 is treated as a successful score; any other code only hides the
                // shield row.
                if (i == 0) {
                        int currentIndex = textbook.currentIndex;
                        if (currentIndex >= 0) {
                            int size = textbook.sentences.size();
                            int i2 = textbook.currentIndex;
                            // The score is saved only when currentIndex is a valid position from 0
                            // to size-1. Otherwise the display still updates, but nothing is
                            // stored.
                            if (size > i2) {
                                BookDetail scoreItem = (BookDetail) textbook.sentences.get(i2);
                                scoreItem.year = shields;
                                scoreItem.nickname = score;
                                scoreItem.intro = grade;
                            }
                        }
                        // For score "85" and grade "A", the label reads "得分：85 A".
                        String string = "得分：".concat(score) + " " + grade;
                        textbook.scoreText.setText(string);
                        textbook.scoreProgress.setVisibility(View.INVISIBLE);
                        // Each shield is filled once shields reaches its position. For example, 3
                        // fills images 1 to 3 and leaves 4 and 5 empty; 0 or less leaves all five
                        // empty, and 5 or more fills all five.
                        if (shields >= 1) {
                            textbook.shieldImage1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            textbook.shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (shields >= 2) {
                            textbook.shieldImage2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            textbook.shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (shields >= 3) {
                            textbook.shieldImage3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            textbook.shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (shields >= 4) {
                            textbook.shieldImage4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            textbook.shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (shields >= 5) {
                            textbook.shieldImage5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            textbook.shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        textbook.shieldLayout.setVisibility(View.VISIBLE);
                } else {
                    textbook.shieldLayout.setVisibility(View.INVISIBLE);
                }
                // recording is set after both a successful and a failed result.
                textbook.recording = true;
                if (textbook.autoNext) {
                    textbook.recordIcon.setImageLevel(1);
                    // The recorded sentence file shows whether "play recording" is available
                    String sentenceAudioPath = AppUtils.appendIntAndString(new StringBuilder()
                                    .append(textbook.audioBaseDir).append(MainApp.settings.userId).append("_"),
                            textbook.sentenceId, ".wav");
                    File file = new File(sentenceAudioPath);
                    // If the recording is missing, is not a regular file or is zero-length, the
                    // play-recording icon stays at level 0.
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        textbook.playRecordIcon.setImageLevel(1);
                    } else {
                        textbook.playRecordIcon.setImageLevel(0);
                    }
                    textbook.sectionFlag = 0;
                }
            }
        }

        @Override
        public void onStepDone(String str) {
            textbook.loadedCount++;
            textbook.loadProgress.setProgress(textbook.loadedCount);
            // With pendingDownloads set to 4, the fourth call refreshes the list and posts the
            // task, and each later call does so again.
            if (textbook.loadedCount >= textbook.pendingDownloads) {
                textbook.adapter.notifyDataSetChanged();
                textbook.sentenceList.postDelayed(new DispatchTask(18, this), 200);
            }
        }

        public void onExtraUpdate(Integer... numArr) {
        }
    }
