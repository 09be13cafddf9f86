/*
 * Handles the lesson forward button by reading and moving classMain's shared playback state. Audio
 * lessons seek to the next slide's start time, update the slide image, and advance playIndex and
 * currentSlideTime. Video lessons seek by duration / 10. Both branches then show the pause icon
 * and call findSlideForTime to resync the slide list.
 */
package com.cysaren.cz.columns.ganhuo;

import android.net.Uri;
import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ImageLoadTask;

import java.io.File;

/**
 * Forward button of a class lesson, the counterpart of RewindClickListener: audio lessons step on
 * to the next slide, video lessons forward a tenth of the duration.
 */
public final class BlankClickListener implements View.OnClickListener {
    public final classMain owner;

    public BlankClickListener(classMain owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.lessonType == 0) {
            // playIndex is one past the slide shown, so it is the next slide; past the last slide
            // the click does nothing.
            if (owner.slides != null && owner.playIndex < owner.slides.size()) {
                SlideItem slide = (SlideItem) owner.slides.get(owner.playIndex);
                owner.playButton.setImageResource(R.drawable.ic_pause);
                owner.playButton.setTag(0);
                owner.audioPlayer.seekTo(slide.time);
                owner.audioPlayer.start();
                // The image is reloaded only when the path differs from the one shown, so stepping
                // onto a slide with the same image leaves the view as it is.
                if (owner.slideImagePath == null || !owner.slideImagePath.equals(owner.lessonDir + slide.imageName)) {
                    owner.slideImagePath = owner.lessonDir + slide.imageName;
                    File file = new File(owner.slideImagePath);
                    if (file.exists()) {
                        owner.slideImageView.setImageURI(Uri.fromFile(file));
                    } else {
                        // With no local file, ImageLoadTask gets the slide's URL and the local
                        // target path, and TaggedCallbackHandler kind 1 receives the result.
                        new ImageLoadTask(new TaggedCallbackHandler(1, this)).executeOnExecutor(
                                ErrorBookRequest.cachedExecutor, slide.imageUrl, owner.slideImagePath);
                    }
                }
                owner.playIndex++;
                // Past the last slide, currentSlideTime keeps its old value.
                if (owner.playIndex < owner.slides.size()) {
                    owner.currentSlideTime = ((SlideItem) owner.slides.get(owner.playIndex)).time;
                }
                if (owner.slideItems != null) {
                    owner.findSlideForTime(0, owner.slideItems.size() - 1, slide.time);
                }
            }
        } else {
            int currentPosition = owner.videoView.getCurrentPosition();
            owner.playButton.setImageResource(R.drawable.ic_pause);
            owner.playButton.setTag(0);
            // For example, with duration 60000 and position 57000, the sum 63000 is capped to
            // 60000.
            int targetPosition = Math.min(currentPosition + owner.duration / 10, owner.duration);
            owner.videoView.seekTo(targetPosition);
            owner.videoView.start();
            if (owner.slideItems != null) {
                owner.findSlideForTime(0, owner.slideItems.size() - 1, targetPosition);
            }
        }
    }
}
