/*
 * Empty interface; ClickHandler reads its listener as this type and casts it before calling it.
 */
package app.web;

public interface ClickTarget {
}
