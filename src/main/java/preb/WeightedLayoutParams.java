/*
 * FrameLayout layout params with added weight and mode fields. The constructors only forward to
 * the parent class, so both fields stay 0 until set.
 */
package preb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class WeightedLayoutParams extends FrameLayout.LayoutParams {
    public float weight;
    public int mode;

    public WeightedLayoutParams(int width, int height) {
        super(width, height);
    }

    public WeightedLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public WeightedLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
