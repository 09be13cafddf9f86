package app.translate.listeners;

import android.graphics.ImageDecoder;


public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // Decoder settings have to be applied here, before ImageDecoder decodes the pixels.
        // A software bitmap that can be changed afterwards.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setMutableRequired(true);
    }
}
