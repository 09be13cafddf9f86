/*
 * Fixed int id arrays shared as constants; the value 16843161 appears in both secondaryAttrs and
 * tertiaryAttrs.
 */
package ui.attrs;

/**
 * 样式属性ID数组。
 */
public abstract class StyleableIds {
	public static final int[] secondaryAttrs = { 16842960, 16843161 };

	public static final int[] styleableAttrs = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

	public static final int[] tertiaryAttrs = { 16843161, 16843849, 16843850, 16843851 };
}
