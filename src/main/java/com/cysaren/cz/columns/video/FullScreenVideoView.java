/*
 * VideoView that sizes itself to the largest box with the video's aspect ratio that fits the space
 * its parent allows, using the size given through setVideoWidth and setVideoHeight.
 */
package com.cysaren.cz.columns.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public int videoWidth;
    public int videoHeight;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no video size yet (zeros), getDefaultSize returns the parent's size for EXACTLY or
        // AT_MOST specs, and the view fills it.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth >0 && videoHeight > 0) {
            // Cross-multiplying compares the two aspect ratios without division: a video wider
            // than the box shrinks the height, and a taller one shrinks the width. For example, a
            // 1920x1080 box and a 640x480 video give 691200 < 921600, so width becomes
            // 1080*640/480 = 1440.
            if ( videoWidth * height  > width * videoHeight ) {
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height  < width * videoHeight ) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

}
