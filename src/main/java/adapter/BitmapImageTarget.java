/*
 * Shows a loaded bitmap in one ImageView, but only if that view still belongs to this target. The
 * constructor tags the view with the new instance, and onBitmap checks that tag when the picture
 * arrives.
 */
package adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cysaren.app.utilitis.BitmapCallback;

/**
 * 一般目标
 */
public final class BitmapImageTarget implements BitmapCallback {
    
    /**
     * Stored and switched on in onBitmap, but every branch there does the same thing.
     */
    public final int kind;
    
    /* The target view. */
    public final ImageView imageView;
    
    /** The view's tag names its latest target, so a late picture for a recycled row is dropped. */
    public BitmapImageTarget(ImageView image, int kind) {
        this.kind = kind;
        this.imageView = image;
        image.setTag(this);
    }
    
    @Override
    public void onBitmap(Bitmap bitmap) {
        // A newer target for the same view has replaced the tag, so this bitmap is stale and is
        // ignored.
        if (imageView.getTag() != this) return;
        // All cases, default included, call setImageBitmap identically, so the value of kind does
        // not change the result.
        switch (kind) {
            case 0: {
                imageView.setImageBitmap(bitmap);
                break;
            }
            case 1: {
                imageView.setImageBitmap(bitmap);
                break;
            }
            case 2: {
                imageView.setImageBitmap(bitmap);
                break;
            }
            case 3: {
                imageView.setImageBitmap(bitmap);
                break;
            }
            case 4: {
                imageView.setImageBitmap(bitmap);
                break;
            }
            case 5: {
                imageView.setImageBitmap(bitmap);
                break;
            }
            default: {
                imageView.setImageBitmap(bitmap);
                break;
            }
        }
    }
}
