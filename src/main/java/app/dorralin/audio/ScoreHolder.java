/*
 * Pairs a score icon with its layout for one list row.
 */
package app.dorralin.audio;

import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ScoreHolder {
    public ImageView scoreIcon;
    public LinearLayout scoreLayout;
}
