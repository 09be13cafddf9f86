/*
 * A deferred task whose position field picks the action. Values 0 and 1 both scroll to the first
 * sentence, 30% of sessionCount from the top, and play it. Any other value dismisses the main
 * screen's popup.
 */
package com.cysaren.cz.columns.textbook;

import com.cysaren.cz.application.MainApp;

public final class ScrollToPositionRunnable implements Runnable
{
	public final int position;
	public final TextbookMain main;

	public ScrollToPositionRunnable(TextbookMain main, int position)
	{
		super();
		this.position = position;
		this.main = main;
	}

	@Override
	public final void run()
	{
		switch (position)
		{
		case 0:
			// The stopped check keeps a task that was waiting from starting playback after the
			// screen has stopped.
			if (!main.stopped) {
				main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.30));
				TextbookMain.playSentence(main, 0);
				main.adapter.notifyDataSetInvalidated();
			}
			break;
		case 1:
			if (!main.stopped) {
				main.sentenceList.setSelectionFromTop(0, (int) (MainApp.sessionCount * 0.30));
				TextbookMain.playSentence(main, 0);
				main.adapter.notifyDataSetInvalidated();
			}
			break;
		default:
			// Clearing the field after dismissing lets the task run more than once without
			// touching a dismissed popup.
			if( main.popupWindow != null ) {
				main.popupWindow.dismiss();
				main.popupWindow = null;
			}
			break;
		}
	}
}
