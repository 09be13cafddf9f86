/*
 * Plays a local audio file on the holder's shared player, taking the file's path from the clicked
 * view's tag. It plays only when the file exists and the player is not already playing, so a click
 * during playback is ignored and does not interrupt it.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;

import java.io.IOException;

import app.listeners.AppUtils;

public final class TagAudioClickListener implements View.OnClickListener {
  public final GanhuoHolder owner;

  public TagAudioClickListener(GanhuoHolder owner) {
    this.owner = owner;
  }

  // The view's tag holds the path of the audio to play.
  @Override public void onClick(View v) {
    String mediaTag = (String) v.getTag();
    if (mediaTag != null && AppUtils.fileExists(mediaTag) && owner.player != null && !owner.player.isPlaying()) {
      owner.player.reset();
      try {
        owner.player.setDataSource(mediaTag);
        owner.player.prepare();
      } catch (IOException e) {
        e.printStackTrace();
        // On a load failure, start is skipped and the player stays reset.
        return;
      }
      owner.player.start();
    }
  }
}
