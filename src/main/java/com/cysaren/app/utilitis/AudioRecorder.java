package com.cysaren.app.utilitis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.util.ArrayList;

/**
 * The recorder every recording screen shares (Constants.shared): 16 kHz mono 16-bit PCM from the
 * microphone. record (or download) prepares a take for a base path, start runs an
 * AudioRecordThread that writes base + ".pcm", and stop ends the take and merges it with a
 * PcmMergeThread into base + "_out.pcm", after which the DialogShower given to record is told.
 * release ends a take without merging and drops its chunks.
 */
public final class AudioRecorder {
    public static final int SAMPLE_RATE = 16000;

    /** Bytes read from the microphone per loop of the record thread. */
    public int bufferSize;
    /** Path of the chunk files without ".pcm"; in mode 4 each take adds its number. */
    public String filePrefix;
    /** Path of the merged output without "_out.pcm"; cleared by PcmMergeThread after a merge. */
    public String baseName;
    /** 0 idle, 1 prepared, 3 recording (set by AudioRecordThread), 4 numbered takes, 5 stopping. */
    public int mode;
    /** The chunk files of the current recording, in the order they were written. */
    public ArrayList fileList = new ArrayList();
    /** The microphone; null when no take is prepared. */
    public AudioRecord recorder;
    /** Told by PcmMergeThread when the merged file is ready. */
    public DialogShower dialogShower;
    /** The thread writing the current take. */
    public Thread recordThread;

    /**
     * Prepares a recording into path + "_out.pcm"; shower is called when that file is written.
     * A take still running is released first.
     */
    public void record(String path, DialogShower shower) {
        if (recorder != null) {
            release();
        }
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // 100 ms of 16-bit mono samples when the device reports no minimum.
            bufferSize = SAMPLE_RATE / 10 * 2;
        }
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        filePrefix = path;
        baseName = path;
        fileList = new ArrayList();
        dialogShower = shower;
        mode = 1;
    }

    /** The same as record: prepares a take for path. */
    public void download(String path, DialogShower shower) {
        record(path, shower);
    }

    /** Starts the prepared take. */
    public void start() {
        if (recorder == null || (mode != 1 && mode != 4)) {
            throw new IllegalStateException("AudioRecorder not prepared");
        }
        recorder.startRecording();
        recordThread = new AudioRecordThread(this);
        recordThread.start();
    }

    /**
     * Ends the take and merges its chunks into baseName + "_out.pcm" on a PcmMergeThread.
     * Throws IllegalStateException when no take is running.
     */
    public void stop() {
        AudioRecord audioRecord = recorder;
        if (audioRecord == null || recordThread == null) {
            throw new IllegalStateException("AudioRecorder not recording");
        }
        endTake(audioRecord);
        new PcmMergeThread(this, new ArrayList(fileList)).start();
    }

    /** The same as stop. */
    public void stopRecording() {
        stop();
    }

    /** Ends any take without merging, deletes its chunks and frees the microphone. */
    public void release() {
        AudioRecord audioRecord = recorder;
        if (audioRecord != null) {
            endTake(audioRecord);
        }
        for (Object path : fileList) {
            File file = new File((String) path);
            if (file.exists()) {
                file.delete();
            }
        }
        fileList = new ArrayList();
        dialogShower = null;
        baseName = null;
        mode = 0;
    }

    /** Stops the thread (it leaves its loop when mode changes or recorder is null) and the mic. */
    private void endTake(AudioRecord audioRecord) {
        mode = 5;
        recorder = null;
        Thread thread = recordThread;
        recordThread = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        } finally {
            audioRecord.release();
        }
    }
}
