/*
 * Feature-flag record holding a key, its enabled state, a value and visibility.
 */
package app.data;

/**
 * 功能开关记录。
 */
public final class FlagRecord {

    public String key;
    public boolean enabled;
    public String value;
    public boolean visible;
}
