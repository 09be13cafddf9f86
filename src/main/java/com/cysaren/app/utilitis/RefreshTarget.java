package com.cysaren.app.utilitis;

/**
 * Told to refresh when a notice dialog (androidx.transition.ILliI_2 kind 5) is closed.
 */
public interface RefreshTarget {
    void refresh();
}
