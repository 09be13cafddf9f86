/*
 * Plain holder of one game item's views: a container frame and three text labels.
 */
package app.game.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * <p>游戏视图持有器</p>
 */
public final class GameViewHolder {
    
    public FrameLayout container;
    
    public TextView topLabel;
    
    public TextView bottomLabel;
    
    public TextView valueLabel;
}
