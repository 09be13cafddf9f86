package app.data;

/**
 * 书签记录。
 */
public final class BookmarkRecord {

    /**
     * Plain mutable record; createdAt is held as an int, not a date object.
     */
    public String id;
    public int position;
    public String label;
    public int createdAt;
    /** Where a tap leads: a web address, or the package name for the market. */
    public String note;
}
