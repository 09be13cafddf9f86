/*
 * A tag with id, name, slug and a count that defaults to 0.
 */
package app.data;

/**
 * 标签分类。
 */
public final class TagInfo {

    public String id;
    public String name;
    public String slug;
    public int count;
}
