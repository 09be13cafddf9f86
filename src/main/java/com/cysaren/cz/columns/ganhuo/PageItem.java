package com.cysaren.cz.columns.ganhuo;

/**
 * One timed quiz card of a class lesson (a row of Lesson/slideexer, funcid 148), shown by
 * GanhuoHolder when playback reaches its time.
 */
public final class PageItem implements java.io.Serializable {
    /** When the card shows, in ms from the start of the lesson. */
    public int time;
    /** Card type (1 to 6): 1 and 2 hold "question^hint" in content, 3 has the hint as content, 4 the answer in detail. */
    public int type;
    public String content;
    /** CRLF-separated names of the card's pictures or sounds in the lesson folder. */
    public String fileNames;
    public String detail;
    /** The card's sound in the lesson folder, or "". */
    public String mediaFileName;
    public String remark;
}
