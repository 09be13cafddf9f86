/*
 * Holds the title view and container layout of one recording row.
 */
package app.rhyme.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RecordingRowHolder {
    public TextView titleView;
    public LinearLayout container;
}
