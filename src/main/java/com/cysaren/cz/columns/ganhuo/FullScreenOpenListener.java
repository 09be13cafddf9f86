/*
 * Opens FullScreenClass from classMain's activity. It first pauses the current audio or video,
 * then passes the playback position, media path and slide data in a bundle, and the result comes
 * back to classMain under request code 11.
 */
package com.cysaren.cz.columns.ganhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public final class FullScreenOpenListener implements View.OnClickListener {
  public final classMain owner;

  public FullScreenOpenListener(classMain owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    Intent intent = new Intent(owner.activity, FullScreenClass.class);
    Bundle bundle = new Bundle();
    int currentPosition;
    if (owner.lessonType == 0) {
      owner.audioPlayer.pause();
      currentPosition = owner.audioPlayer.getCurrentPosition();
      // Only audio lessons (lessonType 0) send the slide list, while both kinds send the exercise
      // list.
      bundle.putSerializable("slidlist", owner.slides);
    } else {
      owner.videoView.pause();
      currentPosition = owner.videoView.getCurrentPosition();
    }
    bundle.putSerializable("exerlist", owner.slideItems);
    bundle.putString("url", owner.mediaPath);
    bundle.putInt("currenttime", currentPosition);
    intent.putExtras(bundle);
    owner.startActivityForResult(intent, 11);
  }
}
