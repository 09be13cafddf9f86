/*
 * A fixed table of drawable ids, indexed from 0, so bg_game01 is at index 0 and bg_game29 at index
 * 28.
 */
package com.cysaren.app.utilitis;

import com.cysaren.cz.R;

/**
 * The backgrounds the word games pick from at random for each round (29 of them).
 */
public abstract class BackgroundResources {
    /**
     * A random pick must stay below backgrounds.length. Final fixes only the reference, so code
     * elsewhere can still overwrite single entries.
     */
    public static final int[] backgrounds = {
            R.drawable.bg_game01, R.drawable.bg_game02, R.drawable.bg_game03, R.drawable.bg_game04, R.drawable.bg_game05,
            R.drawable.bg_game06, R.drawable.bg_game07, R.drawable.bg_game08, R.drawable.bg_game09, R.drawable.bg_game10,
            R.drawable.bg_game11, R.drawable.bg_game12, R.drawable.bg_game13, R.drawable.bg_game14, R.drawable.bg_game15,
            R.drawable.bg_game16, R.drawable.bg_game17, R.drawable.bg_game18, R.drawable.bg_game19, R.drawable.bg_game20,
            R.drawable.bg_game21, R.drawable.bg_game22, R.drawable.bg_game23, R.drawable.bg_game24, R.drawable.bg_game25,
            R.drawable.bg_game26, R.drawable.bg_game27, R.drawable.bg_game28, R.drawable.bg_game29
    };
}
