package app.data;

import java.io.Serializable;

/**
 * 下载任务。
 */
public final class DownloadTask implements Serializable {
    /** As an exercise: its group index (column 12 of the exercise rows). */
    public int subIndex;
    /** As a practice page: the answer ("index" or "index^..."), and the name of its picture or audio file. */
    public String answer;
    public String audioName;
    /**
     * Serializable with a computed serialVersionUID, so changing fields alters its stream
     * identity.
     */
    public String url;
    public String fileName;
    public String savePath;

    public int progress;

    public int totalBytes;
    public int startTime = 0;
    public String error;
    public boolean paused = false;
    public String md5;
    public String cookie;
    public String referer;
    public String mimeType;
    public int priority = -1;
    /**
     * speed is a string whose unset value is "-1".
     */
    public String speed = "-1";
    public int timeout = -1;
    public boolean resumable = false;
    public int retries;
    public String etag;
    public String contentType;
}
