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
}
