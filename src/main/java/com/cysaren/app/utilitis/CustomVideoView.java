package com.cysaren.app.utilitis;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.cysaren.cz.columns.ErrorDispatcher;

import adapter.PreparedHandler;
import app.listeners.MediaInfoListener;

/**
 * VideoView that keeps the prepared MediaPlayer and its duration, measures itself to the size set
 * in videoWidth/videoHeight (as FullScreenVideoView does), shows a loading view while it prepares
 * or buffers, and exposes its state as flags the screens' timers read before seeking or updating
 * progress. Its own listeners are the shared ones: PreparedHandler kind 20 (takes the player and
 * duration, then calls the screen's listener), ErrorDispatcher kind 9 and MediaInfoListener kind 5.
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
    /** The screen's own prepared listener, called by PreparedHandler kind 20. */
    public MediaPlayer.OnPreparedListener preparedListener;

    /** Set from setVideoPath/URI until prepared: seeking and progress wait for it. */
    public boolean preparing;
    public boolean playing;
    public boolean buffering;
    public boolean seeking;
    public boolean completed;
    public boolean released;

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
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
        preparing = false;
        playing = false;
        buffering = false;
        seeking = false;
        completed = false;
        released = false;
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                buffering = false;
                new PreparedHandler(20, CustomVideoView.this).onPrepared(mp);
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                boolean handled = new ErrorDispatcher(9, CustomVideoView.this).onError(mp, what, extra);
                if (errorListener != null) {
                    handled = errorListener.onError(mp, what, extra);
                }
                return handled;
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
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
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
        if (mediaPlayer != null) {
            seeking = true;
        }
        super.seekTo(msec);
    }

    @Override
    public void start() {
        completed = false;
        playing = true;
        super.start();
    }

    @Override
    public void pause() {
        playing = false;
        super.pause();
    }

    @Override
    public void stopPlayback() {
        released = true;
        preparing = false;
        playing = false;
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
