/*
 * Plain mutable holder of a dialog's state with no behaviour; callback and follower start false
 * and null, the rest at Java defaults.
 */
package app.game.ui;

import android.widget.LinearLayout;

import com.cysaren.app.utilitis.TimedAnimationDrawable;

/**
 * <p>游戏对话框视图持有器</p>
 */
public final class DialogViewHolder {
    
    public boolean callback = false;
    
    public TimedAnimationDrawable follower = null;
    
    public int contentView;
    
    public String message;
    
    public String title;
    
    public boolean dialog;
    
    /**
     * 主布局
     */
    public LinearLayout layout;
}
