/*
 * Moves to the sentence after currentIndex. It scrolls the list so that sentence sits 30% of
 * sessionCount from the top, stops current playback, plays the sentence and invalidates the rows.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;

import com.cysaren.cz.application.MainApp;

public final class NextUnitClickListener implements View.OnClickListener
{
	public final TextbookMain main;

	public NextUnitClickListener(TextbookMain textbookMain){main = textbookMain;}

	@Override
	public void onClick(View view)
	{
		// On the last sentence nothing happens. With currentIndex -1 and a non-empty list, this
		// plays sentence 0.
		if (main.currentIndex + 1 < main.sentences.size()) {
			main.sentenceList.setSelectionFromTop(main.currentIndex + 1, (int) (MainApp.sessionCount * 0.30));
			main.stopPlayback();
			TextbookMain.playSentence(main, main.currentIndex + 1);
			main.adapter.notifyDataSetInvalidated();
		}
	}
}
