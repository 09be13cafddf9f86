/*
 * Reveals the hint in the second word exercise. On a tap while the hint view still shows its
 * placeholder text, it raises both hintCount and correctCount, shows the hint, and restarts the
 * exercise timer.
 */
package com.cysaren.cz.columns.word;

import android.view.View;

public final class WordExercise2HintClickListener implements View.OnClickListener {
    public final WordExercise2 host;

    public WordExercise2HintClickListener(WordExercise2 fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        String content;
        // Once the hint replaces the placeholder, later taps fail this test, so the counters rise
        // only once per reveal.
        if(this.host.tipsView.getText().equals("点击提示")) {
            ++this.host.hintCount;
            ++this.host.correctCount;
            String originalText = this.host.currentExercise.fileName;
            if(originalText == null) {
                originalText = "";
            }
            // Keeps the text after the first '^'. For example, "a^b" gives "b". With no '^',
            // indexOf returns -1, so the whole name is shown.
            content = originalText.substring(originalText.indexOf("^") + 1);
            this.host.tipsView.setText(content);
            this.host.exerciseTimer.cancel();
            this.host.exerciseTimer.start();
        }
    }
}
