/*
 * Reveals the word's title while the peek text still shows its prompt, then counts the peek and
 * cancels and starts the page's timer again.
 */
package app.dorralin.audio;

import android.view.View;

import com.cysaren.cz.columns.dorralin.hbWordWrite;

public final class PeekClickListener implements View.OnClickListener {

    public final hbWordWrite wordWrite;

    public PeekClickListener(hbWordWrite hbWordWrite2) {
        this.wordWrite = hbWordWrite2;
    }

    @Override
    public void onClick(View v) {
        final hbWordWrite wrt = this.wordWrite;
        // Because it compares against the prompt, a further tap while the title is showing does
        // nothing.
        if (wrt.spyText.getText().equals("点此偷看")) {
            wrt.peekCount++;	// 增加偷看计数
            wrt.spyText.setText(wrt.item.title);
            wrt.timer.cancel();
            wrt.timer.start();
        }
    }
}
