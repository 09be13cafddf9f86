/*
 * Callback for FullScreenClass with two roles. It puts a loaded bitmap into the slide image view.
 * In advanceSlide it clears helper, resumes audio or video (video from pausedPosition), and moves
 * nextExerciseIndex and nextExerciseTime on to the following exercise.
 */
package com.cysaren.cz.columns.ganhuo;

import android.graphics.Bitmap;

import com.cysaren.app.utilitis.BitmapCallback;

public final class SlideLoadCallback
    implements BitmapCallback, DelayedRunnable {
  public final FullScreenClass owner;

  public SlideLoadCallback(FullScreenClass owner) {
    this.owner = owner;
  }

  @Override public void onBitmap(Bitmap bitmap) {
    owner.slideImageView.setImageBitmap(bitmap);
  }

  @Override public void advanceSlide() {
    owner.helper = null;
    if (owner.lessonType == 0) {
      owner.audioPlayer.start();
    } else {
      owner.videoView.seekTo(owner.pausedPosition);
      owner.videoView.start();
    }
    // Past the last exercise, nextExerciseTime keeps its previous value.
    owner.nextExerciseIndex++;
    if (owner.nextExerciseIndex < owner.exerciseList.size()) {
      int index = owner.nextExerciseIndex;
      if (index >= 0) {
        owner.nextExerciseTime = ((PageItem) owner.exerciseList.get(index)).time;
      }
    }
  }
}
