/*
 * Per-cell tag read by CrossResetClickListener: state 2 or more marks a filled slot, and view
 * links its partner cell.
 */
package app.game.ui;

import android.widget.TextView;

/**
 * <p>填字题单元格标签，存储单元格的状态和内容。</p>
 */
public final class GridCellTag {
    
    /**
     * 单元格文本内容
     */
    public String label;
    
    /**
     * 单元格状态
     */
    public int state;
    
    /**
     * 关联的单元格视图
     */
    public TextView view;
    
    public GridCellTag() {
        this.label = "";
        this.state = 0;
        this.view = null;
    }
}
