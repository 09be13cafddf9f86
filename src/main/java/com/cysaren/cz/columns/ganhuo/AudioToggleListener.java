/*
 * Toggles playback of one audio URL on the holder's shared player, and keeps the icon's tag and
 * image in step with it. Starting resets the player and loads the URL synchronously, so whatever
 * the shared player was playing is dropped.
 */
package com.cysaren.cz.columns.ganhuo;

import android.view.View;
import android.widget.ImageView;

import com.cysaren.cz.R;

import java.io.IOException;

public final class AudioToggleListener implements View.OnClickListener {
  public final GanhuoHolder owner;
  public final String url;
  public final ImageView icon;

  public AudioToggleListener(GanhuoHolder owner, String url, ImageView icon) {
    this.owner = owner;
    this.url = url;
    this.icon = icon;
  }

  // Tag 0 means stopped, tag 1 means playing.
  @Override public void onClick(View v) {
    // The state is read from the clicked view, but it is written to icon, so the two are expected
    // to be the same view.
    int tag = (Integer) v.getTag();
    ImageView imageView = icon;
    if (tag == 0) {
      if (owner.player != null) {
        if (owner.player.isPlaying()) {
          owner.player.stop();
        }
        // reset returns the player to the idle state from any state, which setDataSource requires.
        owner.player.reset();
        try {
          owner.player.setDataSource(url);
          owner.player.prepare();
        } catch (IOException e) {
          e.printStackTrace();
          // On a load failure the icon keeps tag 0 and the play image, so the next click tries
          // again.
          return;
        }
        owner.player.start();
        imageView.setTag(1);
        imageView.setImageResource(R.drawable.ic_pausedd);
      }
    } else {
      if (owner.player != null) {
        if (owner.player.isPlaying()) {
          owner.player.stop();
        }
        imageView.setTag(0);
        imageView.setImageResource(R.drawable.ic_playdd);
      }
    }
  }
}
