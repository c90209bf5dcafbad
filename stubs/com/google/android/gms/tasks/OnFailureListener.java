/*
 * Stand-in for Google Play services' OnFailureListener (stubs/).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
