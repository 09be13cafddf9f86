package app.listeners;

import com.cysaren.cz.MainActivity;

import callback.ActivityCallback;

/**
 * Holds only the activity; no interface methods are overridden here.
 */
public final class MainActivityCallback implements ActivityCallback {
	public final MainActivity activity;
	
	public MainActivityCallback(MainActivity activity) {
		this.activity = activity;
	}
}
