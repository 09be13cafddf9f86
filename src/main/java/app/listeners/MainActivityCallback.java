/*
 * Drawer listener holding a MainActivity reference; it overrides none of SimpleDrawerListener's
 * empty callbacks.
 */
package app.listeners;

import com.cysaren.cz.MainActivity;

import androidx.drawerlayout.widget.DrawerLayout;

public final class MainActivityCallback extends DrawerLayout.SimpleDrawerListener {
	public final MainActivity activity;
	
	public MainActivityCallback(MainActivity activity) {
		this.activity = activity;
	}
}
