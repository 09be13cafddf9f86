/*
 * Holds a title, a collapsed flag fixed at construction, and a growing list of lines; addLine
 * stores "  hi " as "hi" and skips all-space lines such as "   ".
 */
package com.cysaren.cz.columns;

import java.util.ArrayList;

// A titled group of trimmed, non-blank lines
public final class TextSection {
    public final String text;
    public final boolean collapsed;
    public final ArrayList lines;
    public int index;

    public TextSection(String title, boolean isCollapsed) {
        this.text = title;
        this.collapsed = isCollapsed;
        this.lines = new ArrayList();
    }

    public void addLine(String line) {
        if (line.trim().length() > 0) {
            this.lines.add(line.trim());
        }
    }
}
