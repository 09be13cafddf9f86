/*
 * Plain holder of the view references for one dictation item row; it has no behaviour of its own.
 */
package com.cysaren.reader.columns.tingxie;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DictationViewHolder {
    public TextView editTextView;
    public TextView hintView;
    public FrameLayout keyboardView;
    public LinearLayout letterLayout;
    public TextView numberView;
    public TextView playButtonText;
    public TextView progressView;
    public TextView titleView;
}
