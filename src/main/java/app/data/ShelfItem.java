/*
 * Shelf entry for one book; progress is an int and status is a string, and neither is checked.
 */
package app.data;

/**
 * 书架条目。
 */
public final class ShelfItem {

    public String bookId;
    public String title;
    public String author;
    public String category;
    public String coverUrl;
    public String addedAt;
    public int progress;
    public String status;
}
