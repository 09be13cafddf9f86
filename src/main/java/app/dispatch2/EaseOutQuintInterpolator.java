/*
 * Ease-out quintic curve, f(t) = (t - 1)^5 + 1: f(0) = 0, f(0.5) = 0.96875, f(1) = 1, so motion
 * starts fast and settles slowly.
 */
package app.dispatch2;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
    
    public final int kind;
    
    public EaseOutQuintInterpolator(int kind) {
        this.kind = kind;
    }
    
    @Override
    public float getInterpolation(float input) {
        // Every branch computes the same curve, so kind does not change the output.
        switch (kind) {
            case 0: {
                float z = input - 1;
                return z * z * z * z * z + 1;
            }
            case 1: {
                float z = input - 1;
                return z * z * z * z * z + 1;
            }
            default: {
                float z = input - 1;
                return z * z * z * z * z + 1;
            }
        }
    }
    
}
