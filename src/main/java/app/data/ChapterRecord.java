/*
 * Public chapter fields; index and order are separate ints, both defaulting to 0.
 */
package app.data;

/**
 * 章节记录。
 */
public final class ChapterRecord {
    public String name;

    public String id;
    public String title;
    public String url;
    public int index;
    public int order;
    public String content;
}
