/*
 * Mutable progress record whose defaults act as markers. Most strings start empty, but bookId,
 * userKey, cursor and theme start null, and so do the two lists, which are never created here.
 * Several int positions start at -1, so -1 rather than 0 means not set.
 */
package app.data;

import java.util.ArrayList;

/**
 * 阅读进度记录。
 */
public final class ReadingProgress {
    /** Word-study record: [15] synonym analysis, [23] "##"-separated audio names, and the practice page being shown. */
    public String analysis = "";
    public String audioNames = "";
    public int pageIndex;

    public String bookId;
    public String userKey;
    public int chapterIndex;
    /**
     * lastPage, lastOffset, totalRead, readMinutes and streak start at 0, unlike the -1 positions
     * below.
     */
    public int lastPage = 0;
    public int lastOffset = 0;
    public int totalRead = 0;
    public String cursor;
    public ArrayList bookmarks;
    public ArrayList pages;
    public int readMinutes = 0;
    public int streak = 0;

    /**
     * startPos through highlight use -1 to mean unset, which keeps a real position of 0 distinct.
     */
    public int startPos = -1;

    public int endPos = -1;

    public int anchor = -1;

    public int highlight = -1;

    public String bookKey = "";

    public String bookTitle = "";

    public String syncState = "";

    public String deviceId = "";

    public String locale = "";

    public String updatedAt = "";

    public String version = "";

    public String checksum = "";

    public String lastSync = "";

    public String chapterTitle = "";

    public String note = "";

    public String extra = "";

    public String source = "";

    public String format = "";

    public String path = "";

    public String url = "";

    public String hash = "";

    public String fileName = "";

    public String summary = "";

    public String tag = "";

    public String owner = "";

    public String zone = "";

    public String lang = "";

    public String theme;

    public int rank = -1;

    public int state = -1;

    /**
     * color and weight are strings here and start empty.
     */
    public String color = "";

    public String mode = "";

    public String weight = "";

    public String desc = "";

    public String label = "";

    /**
     * sortOrder also starts at -1, like rank and state.
     */
    public int sortOrder = -1;
}
