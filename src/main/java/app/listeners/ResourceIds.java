package app.listeners;

/**
 * Attribute id arrays of styleable resources.
 */
public abstract class ResourceIds {
    /**
     * These are raw attribute ids. They must match the ids the resource build assigns, or lookups
     * read the wrong attributes. ColumnView's three ratios (res/values/public.xml fixes their ids,
     * in ascending order as obtainStyledAttributes needs).
     */
    public static final int[] attrIdsPrimary = new int[]{com.cysaren.cz.R.attr.firstRatio,
            com.cysaren.cz.R.attr.secondRatio, com.cysaren.cz.R.attr.thirdRatio};
    public static final int[] attrIdsSecondary = new int[]{2130903350,
            2130903549};
    public static final int[] attrIdsTertiary = new int[]{2130903597,
            2130903598};

}
