/*
 * Closes the player and returns where playback stopped: the result intent carries the video
 * position in ms under "result", with result code 11.
 */
package com.cysaren.cz.columns.wordvideo;

import android.content.Intent;
import android.view.View;

public final class FinishClickListener implements View.OnClickListener {

	public final FilmPlayPortrait activity;
	
	public FinishClickListener(FilmPlayPortrait activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
   	    Intent intent = new Intent();
   	    intent.putExtra("result", activity.videoView.getCurrentPosition());
   	    this.activity.setResult(11, intent);
   	    this.activity.finish();
	}

}
