/*
 * Play/pause toggle for classMain's bottom button. Tag 0 (playing) pauses, shows the play icon and
 * sets tag 1, and tag 1 resumes, shows the pause icon and sets tag 0. lessonType 0 uses the audio
 * player, and any other value uses the video view.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;

import com.cysaren.cz.R;

public final class PlayPauseListener implements View.OnClickListener {
  public final classMain owner;

  public PlayPauseListener(classMain owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    int tag = (Integer) v.getTag();
    if (tag == 0) {
      owner.playButton.setImageResource(R.drawable.ic_bottom_play);
      owner.playButton.setTag(1);
      if (owner.lessonType == 0) {
        owner.audioPlayer.pause();
      } else {
        owner.videoView.pause();
      }
    } else if (tag == 1) {
      owner.playButton.setImageResource(R.drawable.ic_pause);
      owner.playButton.setTag(0);
      if (owner.lessonType == 0) {
        owner.audioPlayer.start();
      } else {
        owner.videoView.start();
      }
    }
  }
}
