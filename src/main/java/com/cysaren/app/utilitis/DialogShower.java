package com.cysaren.app.utilitis;

/**
 * Callback for code that is asked to display a dialog.
 */
public interface DialogShower {
    void showDialog();
}
