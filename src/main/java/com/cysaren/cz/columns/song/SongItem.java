package com.cysaren.cz.columns.song;

/**
 * One timed line of a video, song or rhyme (videotrack reply, funcid 81): where it starts and ends
 * in the media, its text, the file it comes from, and the user's follow-read result for it.
 */
public final class SongItem {
    public int id;
    public String text;
    public String fileName;
    public String fileUrl;
    /** Start and end in the media, in seconds. An end below 0.001 means "to the end". */
    public double startTime;
    public double endTime;
    /** 0: the line is not scored. */
    public int scoreType;
    public int showTextMode;
    public boolean selected;
    /** Shields won for the last recording, 0 to 5; -1 while the line has no score. */
    public int shieldCount;
    public String score;
    public String comment;
    /** Where the user's recording of this line is saved. */
    public String recordPath;
}
