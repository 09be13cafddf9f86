package app.translate.listeners;

import android.graphics.ImageDecoder;

import tasks.AsyncTaskFactory;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // Decoder settings have to be applied here, before ImageDecoder decodes the pixels.
        AsyncTaskFactory.configureDecoder(decoder);
    }
}
