/*
 * Records raw audio from the AudioRecord held in a shared AudioRecorder state into a .pcm file on
 * its own thread. The run method builds the path from state.filePrefix, adds it to state.fileList
 * and replaces any existing file. It then switches the state to running and copies each read into
 * the file. Recording stops when the state leaves that mode or its recorder is cleared, and the
 * stream is then closed. Other threads stop recording only through these shared fields.
 */
package com.cysaren.app.utilitis;

import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class AudioRecordThread extends Thread {

    public final AudioRecorder state;

    public AudioRecordThread(AudioRecorder audioRecorder) {
        this.state = audioRecorder;
    }

    @Override
    public final void run() {
        AudioRecorder state = this.state;

        // The buffer length matches the byte count requested on each read, so a read can never
        // overflow it.
        byte[] buffer = new byte[state.bufferSize];
        FileOutputStream stream;
        try {
            String path = state.filePrefix;
            int mode = state.mode;
            ArrayList list = (ArrayList) state.fileList;

            // Mode 4 numbers each file by how many paths the list already holds: with two earlier
            // entries, the path becomes prefix + "2" + ".pcm".
            if (mode == 4) {
                path = path + list.size();
            }

            path = path + ".pcm";
            // The path is listed before the file is opened, so it stays in the list even when
            // opening fails.
            list.add(path);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            stream = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("uyuAudioRecorder", message);
            } else {
                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }

            // A state error ends the thread with a new exception that carries only the message,
            // after the path was already added to the list.
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("uyuAudioRecorder", message);
            } else {
                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }
            // When the file cannot be opened, the loop still runs and drains the recorder, but
            // every read is dropped because the stream is null.
            stream = null;
        }

        // 3 marks the recorder as running; the loop ends when the mode changes
        state.mode = 3;

        while (state.mode == 3) {
            // The recorder is read from the state on each pass, so clearing it ends the loop at
            // the next check.
            AudioRecord recorder = (AudioRecord) state.recorder;
            if (recorder == null) {
                break;
            }
            // Negative error codes and empty reads are not written; only the bytes read are.
            int read = recorder.read(buffer, 0, state.bufferSize);
            if (read > 0 && stream != null) {
                try {
                    stream.write(buffer, 0, read);
                } catch (IOException e) {
                    String message = e.getMessage();
                    if (message != null) {
                        Log.e("uyuAudioRecorder", message);
                    } else {
                        Log.e("uyuAudioRecorder", "NULL MESSAGE");
                    }
                }
            }
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                String message = e.getMessage();
                if (message != null) {
                    Log.e("uyuAudioRecorder", message);
                    return;
                }

                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }
        }

    }
}
