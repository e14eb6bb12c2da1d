/*
 * Callbacks for the states of a sound's playback: start, completion, error and interruption.
 */
package com.jalnoren.interfaces;

public interface IPlaySoundStateChangeListener {
    void playStart();

    void playComplete();

    void playError();

    void playInterrupt();
}
