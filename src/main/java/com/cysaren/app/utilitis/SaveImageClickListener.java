/*
 * Saves the bitmap of the pager's current page to the device's pictures. Below API 29 it only
 * requests the storage write permission, with a callback built from the holder and the bitmap.
 * From API 29 it inserts a pending MediaStore image, streams PNG bytes into it, and publishes it.
 * It then shows a snackbar on success.
 */
package com.cysaren.app.utilitis;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.cysaren.cz.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SaveImageClickListener implements View.OnClickListener {
    public final ImageSaver pageHolder;

    public SaveImageClickListener(ImageSaver pageHolder) {
        this.pageHolder = pageHolder;
    }

    @Override
    public void onClick(View view) {
        ImageSaver pageHolder = this.pageHolder;
        // images is indexed by pager position, so its order must match the pages.
        Bitmap currentItem = (Bitmap) pageHolder.images.get(this.pageHolder.viewPager.getCurrentItem());
        int i = Build.VERSION.SDK_INT;
        Context context = pageHolder.context;
        if (i < 29) {
            // Request code 10 goes to the permission request; the DispatchTask is built from the
            // holder, the chosen bitmap and 17.
            app.sheet.state.DispatchTask permissionCallback = new app.sheet.state.DispatchTask(pageHolder, currentItem, 17);
            ((MainActivity) context).requestPermissionsWithRationale(10, permissionCallback, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            // Stays -1 unless the bytes are written to an opened stream without an IOException.
            int i2 = -1;
            // The name is IMG_, then a yyyyMMdd_HHmmss timestamp, then four random characters,
            // then .png. This makes it less likely that two saves in the same second collide.
            String str = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + MiscUtils.generateRandomString(4) + ".png";
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("description", "translate picture");
                contentValues.put("_display_name", str);
                contentValues.put("mime_type", "image/png");
                // is_pending 1 hides the entry from other apps while it is written; it is cleared
                // below whether or not the copy succeeded.
                contentValues.put("is_pending", 1);
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                Uri insert = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (insert != null) {
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The PNG is encoded fully into memory first, then copied to the
                        // MediaStore stream in 4096-byte chunks.
                        currentItem.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        InputStream openOutputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                        try (OutputStream openOutputStream2 = context.getContentResolver().openOutputStream(insert)) {
                        if (openOutputStream2 != null) {
                            byte[] bArr = new byte[4096];
                            while (true) {
                                int read = openOutputStream.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                openOutputStream2.write(bArr, 0, read);
                            }
                            openOutputStream2.flush();
                            openOutputStream2.close();
                            openOutputStream.close();
                            i2 = 0;
                        }
                        }
                    } catch (IOException unused) {
                    }
                    contentValues.clear();
                    contentValues.put("is_pending", 0);
                    context.getContentResolver().update(insert, contentValues, null, null);
                    // i now holds the result. When insert is null, i keeps the SDK level (29 or
                    // more), which is not 0, so no snackbar appears.
                    i = i2;
                }
            }
            // 0 means the picture was written successfully
            if(i == 0)
                com.google.android.material.snackbar.Snackbar.make(pageHolder.viewPager, "图片已保存。", com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
        }
    }
}
