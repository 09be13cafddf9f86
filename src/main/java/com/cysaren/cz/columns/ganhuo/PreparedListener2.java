/*
 * Prepared callback for FullScreenClass. It stores the media duration in seekPosition, then starts
 * playback at startTime through playAt. Kind 0 serves video lessons and also calls setLoadingView
 * on the loading bar, while any other kind reads the duration from the prepared MediaPlayer
 * itself.
 */
package com.cysaren.cz.columns.ganhuo;

import android.media.MediaPlayer;

public final class PreparedListener2 implements MediaPlayer.OnPreparedListener {
  public final int kind;
  public final FullScreenClass owner;

  public PreparedListener2(FullScreenClass owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override public final void onPrepared(MediaPlayer mediaPlayer) {
    switch (kind) {
      case 0:
        // With kind 0, a lessonType of 0 or below does nothing.
        if (owner.lessonType > 0) {
          // seekPosition takes the video's duration before playback starts at startTime.
          owner.seekPosition = owner.videoView.duration;
          FullScreenClass.playAt(owner, owner.startTime);
          owner.videoView.setLoadingView(owner.loadingBar, 8);
        }
        break;
      default:
        int duration = mediaPlayer.getDuration();
        owner.seekPosition = duration;
        FullScreenClass.playAt(owner, owner.startTime);
        break;
    }
  }
}
