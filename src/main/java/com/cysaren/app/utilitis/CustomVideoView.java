package com.cysaren.app.utilitis;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import app.listeners.MediaInfoListener;

/**
 * VideoView that keeps the prepared MediaPlayer and its duration, measures itself to the video's
 * aspect ratio (as FullScreenVideoView does), shows a loading view while it prepares or buffers,
 * and exposes its state as flags the screens' timers read before seeking or updating progress.
 */
public class CustomVideoView extends VideoView {
    public MediaPlayer mediaPlayer;
    /** Length of the prepared media in ms; 0 until prepared. */
    public int duration;
    public int videoWidth;
    public int videoHeight;
    /** The media last set; null until a path or URI is set. */
    public Uri videoUri;
    public String filePath;
    /** Shown over the video while buffering (MediaInfoListener kind 5). */
    public View coverView;
    public View loadingView;

    public boolean prepared;
    /** Set from setVideoPath/URI until prepared: seeking and progress wait for it. */
    public boolean preparing;
    public boolean buffering;
    public boolean seeking;
    public boolean completed;
    public boolean released;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;

    public CustomVideoView(Context context) {
        super(context);
        initPlayer();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    /** Clears the state and installs the listeners that keep it. */
    public void initPlayer() {
        mediaPlayer = null;
        duration = 0;
        prepared = false;
        preparing = false;
        buffering = false;
        seeking = false;
        completed = false;
        released = false;
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                duration = mp.getDuration();
                if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    requestLayout();
                }
                prepared = true;
                preparing = false;
                setLoadingView(loadingView, View.GONE);
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer player) {
                        seeking = false;
                    }
                });
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    setLoadingView(loadingView, View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    setLoadingView(loadingView, View.GONE);
                }
                new MediaInfoListener(5, CustomVideoView.this).onInfo(mp, what, extra);
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
    }

    /** The screen's own prepared listener, called after the view has taken the player's state. */
    public void setMyPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    /** Remembers the loading view and sets its visibility (View.VISIBLE / GONE...). */
    public void setLoadingView(View view, int visibility) {
        this.loadingView = view;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
        filePath = path;
    }

    @Override
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        filePath = uri == null ? null : uri.toString();
        mediaPlayer = null;
        duration = 0;
        prepared = false;
        preparing = uri != null;
        completed = false;
        released = false;
        if (preparing) {
            setLoadingView(loadingView, View.VISIBLE);
        }
        super.setVideoURI(uri);
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            seeking = true;
        }
        super.seekTo(msec);
    }

    @Override
    public void start() {
        completed = false;
        super.start();
    }

    @Override
    public void stopPlayback() {
        released = true;
        prepared = false;
        preparing = false;
        mediaPlayer = null;
        super.stopPlayback();
    }

    @Override
    public void suspend() {
        released = true;
        super.suspend();
    }

    @Override
    public void resume() {
        released = false;
        super.resume();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
