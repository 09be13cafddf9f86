/*
 * Layout parameters for pager children, adding the child's page position, its share of the pager
 * width, a pending-measure flag and a decor-view flag.
 */
package app.dispatch2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class PagerLayoutParams extends ViewGroup.LayoutParams {
    public int position;
    
    public PagerLayoutParams(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public PagerLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * Starts at 0 until a width share is assigned.
     */
    public float widthFactor = 0.f;
	
    public boolean needsMeasure;
    public boolean isDecor;
}
