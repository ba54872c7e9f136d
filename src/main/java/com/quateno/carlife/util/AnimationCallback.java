/*
 * Notifies a caller when a show or hide animation starts and ends.
 */
package com.quateno.carlife.util;

public interface AnimationCallback {
    void onStart();
    void onEnd();
}
