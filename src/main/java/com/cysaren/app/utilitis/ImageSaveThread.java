/*
 * Background thread with two jobs, chosen by the constructor used. Mode 0 writes a given Bitmap to
 * a file path and closes a companion InputStream. Mode 1 builds a QR code PNG in a file and passes
 * the bitmap to an ImageView on the UI thread. Both modes reuse the three Object fields, so their
 * types depend on mode, and run() casts them to match. Errors are printed and swallowed, so
 * callers get no failure signal.
 */
package com.cysaren.app.utilitis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.settings.productInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageSaveThread extends Thread {
    // 0: write a bitmap to a path, 1: create the QR code image for productInfo
    public final int mode;
    public final Object bitmapOrFile;
    public final Object pathOrView;
    public final Object streamOrInfo;

    public ImageSaveThread(Bitmap bitmap, String path, InputStream stream) {
        mode = 0;
        bitmapOrFile = bitmap;
        pathOrView = path;
        streamOrInfo = stream;
    }

    public ImageSaveThread(productInfo info, File file, ImageView imageView) {
        mode = 1;
        streamOrInfo = info;
        bitmapOrFile = file;
        pathOrView = imageView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String str = (String) this.pathOrView;
                Bitmap bitmap = (Bitmap) this.bitmapOrFile;
                try {
                    try {
                        // An empty bitmap writes nothing, but the outer finally still closes the
                        // input stream. The format follows the suffix case-sensitively: "a.png"
                        // saves PNG, while "a.PNG" or "a.jpg" saves JPEG, both at quality 100.
                        if (bitmap.getByteCount() > 0) {
                            Bitmap.CompressFormat format = str.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                            File file = new File(str);
                            FileOutputStream outputStream = new FileOutputStream(file);
                            try {
                                bitmap.compress(format, 100, outputStream);
                                outputStream.flush();
                            } finally {
                                outputStream.close();
                            }
                        }
                    } finally {
                        ((InputStream) this.streamOrInfo).close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                productInfo info = (productInfo) this.streamOrInfo;
                File file = (File) this.bitmapOrFile;
                try {
                    // createNewFile returns false when the file already exists, so an existing QR
                    // file is never made again and nothing is posted to the view.
                    if (file.createNewFile()) {
                        Bitmap logo = BitmapFactory.decodeResource(info.getResources(), R.drawable.logo_bar);
                        String wxlink = "https://app.example/v3/Ufiles/wxlink?appid=YOUR_APP_ID&source=YOUR_APP_ID";
                        // Asks for a 200x200 code tinted colorPrimaryDark, with the logo bitmap
                        // passed in.
                        Bitmap qr = MiscUtils.createQrCodeBitmap(wxlink, 200, 200, "0", info.getResources().getColor(R.color.colorPrimaryDark), 0, logo);
                        if (qr != null) {
                            boolean written = false;
                            try {
                                FileOutputStream outputStream2 = new FileOutputStream(file);
                                try {
                                    qr.compress(Bitmap.CompressFormat.PNG, 100, outputStream2);
                                    outputStream2.flush();
                                } finally {
                                    outputStream2.close();
                                }
                                written = true;
                            } finally {
                                // A failed write deletes the partly written file so a later run
                                // can create it again; the IOException then skips the post below.
                                if (!written) {
                                    file.delete();
                                }
                            }
                            ((ImageView) this.pathOrView).post(new app.dictation.TaskRunnable(this, qr, 21));
                        }
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                break;
        }
    }
}
