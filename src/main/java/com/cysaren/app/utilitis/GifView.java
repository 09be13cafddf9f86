package com.cysaren.app.utilitis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Image view that plays an animated GIF resource (android.graphics.Movie) in a loop, centred and
 * scaled to fit. A resource that is not a GIF is shown as a still image.
 */
public class GifView extends ImageView {
    public Movie movie;
    public long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int resId) {
        movie = null;
        try {
            InputStream in = getResources().openRawResource(resId);
            movie = Movie.decodeStream(in);
            in.close();
        } catch (Throwable e) {
            // No GIF decoder (or not a GIF): the resource is shown as a still image below.
            movie = null;
        }
        if (movie == null || movie.width() <= 0) {
            movie = null;
            setImageResource(resId);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(null);
            movieStart = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int length = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % length));
        float scale = Math.min((float) getWidth() / Math.max(1, movie.width()),
                (float) getHeight() / Math.max(1, movie.height()));
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
