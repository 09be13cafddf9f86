/*
 * Handles the record button. If sectionFlag is 1, it stops the running recorder and drops it. Only
 * when sectionFlag is 0 does it request the record-audio permission, using request code 9 and a
 * callback tagged 12 that points back to this listener.
 */
package com.cysaren.cz.columns.textbook;

import android.Manifest;
import android.view.View;

import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.app.utilitis.AudioRecorder;

public final class RecordPermissionClickListener implements View.OnClickListener
{
	public final TextbookMain main;

	public RecordPermissionClickListener(TextbookMain textbookMain){main = textbookMain;}

	@Override
	public void onClick(View view)
	{
		if (main.sectionFlag == 1)
		{
			AudioRecorder recorder = main.fetchTask;
			if (recorder != null)
			{
				try {
					recorder.stopRecording();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				// fetchTask is cleared even if stopRecording threw, so a later click does not
				// retry the same recorder.
				main.fetchTask = null;
			}
		}

		// sectionFlag is not changed here, so a click that stops a recording returns at this point
		// instead of also requesting permission.
		if (main.sectionFlag != 0)
			return;

		main.activity.requestPermissionsWithRationale(9, new TaggedCallbackHandler(12, this),
				Manifest.permission.RECORD_AUDIO);
	}
}
