package app.data;

/**
 * 设置记录。
 */
public final class SettingsRecord {
    /** A picture-book row: its recording has a score. */
    public boolean pinned;

    /**
     * Booleans start false and strings null until a caller fills them in.
     */
    public String theme;
    public String language;
    public String region;
    public String sound;
    public String font;
    public boolean darkMode;
    public boolean autoPlay;
    public boolean notify;
    public boolean vibrate;
    public int timeoutSec;

}
