package app.listeners;

/**
 * Attribute id arrays of styleable resources.
 */
public abstract class ResourceIds {
    /**
     * These are raw attribute ids. They must match the ids the resource build assigns, or lookups
     * read the wrong attributes.
     */
    public static final int[] attrIdsPrimary = new int[]{2130903475,
            2130903476, 2130903477};
    public static final int[] attrIdsSecondary = new int[]{2130903350,
            2130903549};
    public static final int[] attrIdsTertiary = new int[]{2130903597,
            2130903598};

}
