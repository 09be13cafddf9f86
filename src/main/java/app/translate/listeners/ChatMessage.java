/*
 * A mutable record of one chat entry, with zero, empty or null defaults and enabled set to true.
 */
package app.translate.listeners;

import android.graphics.Bitmap;

public final class ChatMessage {

    public int type = 0;
    public int status = 0;
    public int duration = 0;
    public String text = "";
    public String filePath = "";
    public Bitmap image = null;
    public boolean enabled = true;
}
