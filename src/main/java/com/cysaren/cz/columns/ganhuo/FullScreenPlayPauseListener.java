/*
 * Play/pause toggle for the full-screen player. Tag 0 means playing, so a click pauses and sets
 * tag 1, and tag 1 resumes and sets tag 0. lessonType 0 drives the audio player and any other
 * value drives the video view.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;

import com.cysaren.cz.R;

public final class FullScreenPlayPauseListener implements View.OnClickListener {
  public final FullScreenClass owner;

  public FullScreenPlayPauseListener(FullScreenClass owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    int tag = (Integer) v.getTag();
    if (tag == 0) {
      owner.playButton.setImageResource(R.drawable.ic_play_accent);
      owner.playButton.setTag(1);
      if (owner.lessonType == 0) {
        owner.audioPlayer.pause();
      } else {
        owner.videoView.pause();
      }
    } else if (tag == 1) {
      owner.playButton.setImageResource(R.drawable.ic_pause_accent);
      owner.playButton.setTag(0);
      if (owner.lessonType == 0) {
        owner.audioPlayer.start();
      } else {
        owner.videoView.start();
      }
    }
  }
}
