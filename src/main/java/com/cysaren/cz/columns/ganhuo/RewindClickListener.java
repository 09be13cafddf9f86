/*
 * Rewind handler for classMain. For audio lessons it seeks to the start of an earlier slide,
 * resumes playback and shows that slide's image, either from disk or loaded in the background. For
 * video lessons it seeks back relative to the current position. Both paths finish with
 * findSlideForTime, so classMain's slide tracking follows the new position.
 */
package com.cysaren.cz.columns.ganhuo;

import android.net.Uri;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;

import java.io.File;

public final class RewindClickListener implements View.OnClickListener {
  public final classMain owner;

  public RewindClickListener(classMain owner) {
    this.owner = owner;
  }

  // Audio lessons step back one slide; video lessons step back a tenth of the duration.
  @Override public void onClick(View v) {
    if (owner.lessonType == 0) {
      if (owner.slides != null) {
        // For example, with playIndex 5 it seeks to slides[3], then playIndex becomes 4 and
        // currentSlideTime takes slides[4].time. A playIndex below 2 makes the click do nothing.
        int index = owner.playIndex - 2;
        if (index >= 0) {
          SlideItem slide = (SlideItem) owner.slides.get(index);
          owner.playButton.setImageResource(R.drawable.ic_pause);
          owner.playButton.setTag(0);
          owner.audioPlayer.seekTo(slide.time);
          owner.audioPlayer.start();
          // The image is loaded only when its path differs from the one already shown, so
          // rewinding onto the same slide image skips the file check and the download.
          if (owner.slideImagePath == null ||
              !owner.slideImagePath.equals(owner.lessonDir + slide.imageName)) {
            owner.slideImagePath = owner.lessonDir + slide.imageName;

            File file = new File(owner.slideImagePath);
            if (file.exists()) {
              owner.slideImageView.setImageURI(Uri.fromFile(file));
            } else {
              // A missing image is downloaded from imageUrl into slideImagePath on the shared
              // cached executor, with a TaggedCallbackHandler tagged 0 as the task's callback.
              new ImageLoadTask(new TaggedCallbackHandler(0, this)).executeOnExecutor(
                  ErrorBookRequest.cachedExecutor, slide.imageUrl, owner.slideImagePath);
            }
          }
          owner.playIndex--;
          owner.currentSlideTime = ((SlideItem) owner.slides.get(owner.playIndex)).time;
          owner.findSlideForTime(0, owner.currentSlideIndex, slide.time);
        }
      }
    } else {
      int currentPosition = owner.videoView.getCurrentPosition();
      owner.playButton.setImageResource(R.drawable.ic_pause);
      owner.playButton.setTag(0);
      // For example, a 60000 ms duration moves back 6000 ms on each tap.
      owner.videoView.seekTo(currentPosition - owner.duration / 10);
      owner.videoView.start();
      // The position is read again after the seek instead of reusing the computed target.
      owner.findSlideForTime(0, owner.currentSlideIndex, owner.videoView.getCurrentPosition());
    }
  }
}
