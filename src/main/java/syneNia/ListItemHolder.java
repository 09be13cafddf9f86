/*
 * Holds a list position, its TextView and a fixed key, plus mutable text that starts empty and an
 * untyped items list.
 */
package syneNia;

import android.widget.TextView;

import java.util.ArrayList;

public final class ListItemHolder {
    public ArrayList items = new ArrayList();
    public final int index;
    public TextView textView;
    public final String key;
    public String text;

    public ListItemHolder(int index, TextView textView, String key) {
        this.index = index;
        this.textView = textView;
        this.key = key;
        this.text = "";
    }
}
