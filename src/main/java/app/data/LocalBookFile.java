/*
 * Local file description; size is an int field that defaults to 0.
 */
package app.data;

/**
 * 本地文件信息。
 */
public final class LocalBookFile {

    public String path;
    public String name;
    public int size;
    public String mime;
    public boolean hidden;
}
