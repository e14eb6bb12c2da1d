/*
 * A callback with no arguments; SdkInitHelper runs one once SDK init has finished.
 */
package com.jalnoren.listeners;

public interface SimpleCallback {
    void onCallback();
}
