/*
 * Holds two constant attribute arrays; the short one drops the full array's middle entry.
 */
package app.styles;

public abstract class Styleable {
    public static final int[] ATTRS_FULL = {16842755, 16842960, 16842961};
    public static final int[] ATTRS_SHORT = {16842755, 16842961};
}
