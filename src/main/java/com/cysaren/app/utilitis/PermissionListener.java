package com.cysaren.app.utilitis;

/**
 * Receives grant results together with the request code they belong to.
 */
public interface PermissionListener {
    void onResult(int[] grantResults, int requestCode);
}
