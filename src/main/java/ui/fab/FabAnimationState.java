package ui.fab;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 保存 FAB 的视图引用及其状态。
 */
public final class FabAnimationState {

	/**
	 * FAB 视图引用。
	 */
	public final View view;

	/**
	 * A new state starts collapsed with animState 0.
	 */
	public boolean expanded = false;

	public int animState = 0;

	/**
	 * 构造函数，初始化 FAB 状态。
	 *
	 * @param fab FloatingActionButton 实例
	 */
	public FabAnimationState(FloatingActionButton fab) {
		this.view = fab;
	}
}
