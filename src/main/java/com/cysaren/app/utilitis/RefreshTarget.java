package com.cysaren.app.utilitis;

/**
 * Told to refresh when a notice dialog (androidx.transition.DialogShowerTask kind 5) is closed.
 */
public interface RefreshTarget {
    void refresh();
}
