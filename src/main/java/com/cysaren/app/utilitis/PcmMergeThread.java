/*
 * Background thread that joins a list of files, in list order, into one output named from the
 * recorder's baseName plus "_out.pcm". Only after every byte is written are the source files
 * deleted; then baseName is set to null and the recorder's dialogShower, if present, is shown. Any
 * failure throws IllegalStateException on this thread, before baseName is cleared.
 */
package com.cysaren.app.utilitis;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import app.listeners.AppUtils;

public final class PcmMergeThread extends Thread {
    public final AudioRecorder recorder;
    public final ArrayList pcmFiles;

    public PcmMergeThread(AudioRecorder audioRecorder, ArrayList arrayList) {
        this.recorder = audioRecorder;
        this.pcmFiles = arrayList;
    }

    @Override
    public final void run() {
        // The output path is built from baseName here, before baseName is set to null at the end
        // of run.
        String sb = AppUtils.appendTwo(new StringBuilder(), this.recorder.baseName, "_out.pcm");
        int size = this.pcmFiles.size();
        File[] fileArr = new File[size];
        for (int i = 0; i < size; i++) {
            fileArr[i] = new File((String) this.pcmFiles.get(i));
        }
        File file = new File(sb);
        boolean z = true;
        // An existing output that cannot be deleted fails the merge without writing anything.
        if (file.exists() && !file.delete()) {
            z = false;
        } else {
            try {
                byte[] bArr = new byte[4096];
                OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(sb));
                for (File file2 : fileArr) {
                    InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file2));
                    // Each file is copied through the 4096-byte buffer, writing only the count
                    // read, so a last partial chunk of, say, 1000 bytes is written as 1000 bytes.
                    for (int read = bufferedInputStream.read(bArr); read != -1; read = bufferedInputStream.read(bArr)) {
                        bufferedOutputStream.write(bArr, 0, read);
                    }
                    bufferedInputStream.close();
                }
                bufferedOutputStream.close();
            } catch (IOException e) {
                String message = e.getMessage();
                if (message != null) {
                    Log.e("PcmToWav", message);
                } else {
                    Log.e("PcmToWav", "NULL MESSAGE");
                }
                z = false;
            }
        }
        // Sources are deleted only when the merge succeeded, so after a failure they stay in
        // place.
        if (z) {
            Iterator it = this.pcmFiles.iterator();
            while (it.hasNext()) {
                File file3 = new File((String) it.next());
                if (file3.exists()) {
                    file3.delete();
                }
            }
            Log.i("PcmToWav", "mergePCMFiles success!" + new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault()).format(new Date()));
        } else {
            Log.e("uyuAudioRecorder", "mergePCMFiles fail");
            // Thrown on the merge thread itself, so the baseName reset and dialog steps below are
            // skipped.
            throw new IllegalStateException("mergePCMFiles fail");
        }
        AudioRecorder audioRecorder = this.recorder;
        audioRecorder.baseName = null;
        DialogShower dialogShower = (DialogShower) audioRecorder.dialogShower;
        if (dialogShower != null) {
            dialogShower.showDialog();
        }
    }
}
