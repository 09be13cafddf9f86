/*
 * MediaPlayer error handler. For kinds 2 to 6 it resets the failed player, then loads and prepares
 * one fixed sound file from the app's files directory, so the same player object can be used again
 * after an error. Kind 0 only resets, kind 1 leaves the player untouched, and any other kind
 * resets.
 */
package com.cysaren.cz.columns.ganhuo;

import android.media.MediaPlayer;

import com.cysaren.cz.application.MainApp;

import java.io.IOException;

public final class SoundErrorListener implements MediaPlayer.OnErrorListener {
  public final int kind;

  public SoundErrorListener(int kind) {
    this.kind = kind;
  }

  // Reloads the sound effect belonging to this kind after a playback error.
  @Override public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    switch (kind) {
      case 2:
        // reset takes the player out of the Error state into Idle, which setDataSource requires.
        mediaPlayer.reset();
        try {
          mediaPlayer.setDataSource(MainApp.filesDirPath + "/click.mp3");
          mediaPlayer.prepare();
        } catch (IOException e) {
          // A failed reload is only logged and not retried, so this player will not sound until it
          // is loaded again.
          e.printStackTrace();
        }
        break;
      case 3:
        mediaPlayer.reset();
        try {
          mediaPlayer.setDataSource(MainApp.filesDirPath + "/wrong.mp3");
          mediaPlayer.prepare();
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      case 4:
        mediaPlayer.reset();
        try {
          mediaPlayer.setDataSource(MainApp.filesDirPath + "/right.mp3");
          mediaPlayer.prepare();
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      case 5:
        mediaPlayer.reset();
        try {
          mediaPlayer.setDataSource(MainApp.filesDirPath + "/sucess.mp3");
          mediaPlayer.prepare();
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      case 6:
        mediaPlayer.reset();
        try {
          mediaPlayer.setDataSource(MainApp.filesDirPath + "/fail.mp3");
          mediaPlayer.prepare();
        } catch (IOException e) {
          e.printStackTrace();
        }
        break;
      case 0:
        mediaPlayer.reset();
        break;
      case 1:
        // Kind 1 leaves the player in its Error state.
        break;
      default:
        mediaPlayer.reset();
        return false;
    }
    // Returning false reports the error as unhandled, so MediaPlayer goes on to call its
    // OnCompletionListener if one is registered.
    return false;
  }
}
