package com.cysaren.app.utilitis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Fetches a picture to a local file and decodes it: execute with (url, localPath). The listener
 * gets the bitmap on the main thread, or null when nothing could be fetched or decoded.
 */
public final class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
	public final BitmapCallback listener;

	public ImageLoadTask(BitmapCallback listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		String localPath = params[1];
		if (!ErrorBookRequest.downloadFile(url, localPath)) {
			return null;
		}
		return BitmapFactory.decodeFile(localPath);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (listener != null) {
			listener.onBitmap(bitmap);
		}
	}
}
