/*
 * Plays the audio file whose path is kept in the clicked view's tag through the holder's shared
 * MediaPlayer. If a clip is already playing, it stops that clip first and resets the icon of the
 * view that started it. Nothing happens while the holder has no player.
 */
package com.cysaren.cz.columns.textbook;

import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener
{
	public final TextbookHolder owner;

	public AudioPlayClickListener(TextbookHolder owner) {this.owner = owner;}

	@Override
	public void onClick(View view)
	{
		if (owner.mediaPlayer != null)
		{
			if (owner.mediaPlayer.isPlaying())
			{
				owner.mediaPlayer.stop();	// 停止当前播放
				View viewCurrent = owner.rootView.findViewById(owner.playingViewId);
				if (viewCurrent instanceof ImageView)
					TextbookHolder.resetPlayIcon((ImageView) viewCurrent);
			}
			// The id is recorded before the path is checked, so a later click can find this view
			// to reset its icon even when this path is rejected.
			owner.playingViewId = view.getId();
			String filePath = (String) view.getTag();
			// Paths shorter than three characters are skipped, which leaves the player stopped.
			if (filePath != null && filePath.length() >= 3)
			{
				// reset returns the player to idle, so setDataSource is accepted after a stop or
				// after a finished clip.
				owner.mediaPlayer.reset();
				try {
					owner.mediaPlayer.setDataSource(filePath);
					owner.mediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				owner.mediaPlayer.start();
			}
		}
	}
}
