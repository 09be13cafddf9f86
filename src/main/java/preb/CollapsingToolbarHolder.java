/*
 * Holds one CollapsingToolbarLayout reference, fixed at construction.
 */
package preb;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class CollapsingToolbarHolder {
    public final CollapsingToolbarLayout collapsingToolbar;

    public CollapsingToolbarHolder(CollapsingToolbarLayout collapsingToolbar) {
        this.collapsingToolbar = collapsingToolbar;
    }
}
