/*
 * A page's book, number and int width and height, as public fields.
 */
package app.data;

/**
 * 页面信息。
 */
public final class PageInfo {

    public String id;
    public String bookId;
    public String title;
    public int number;
    public int width;
    public int height;
}
