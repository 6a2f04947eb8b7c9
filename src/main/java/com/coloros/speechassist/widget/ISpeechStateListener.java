/*
 * Receives the previous and the current state as ints when a state changes.
 */
package com.coloros.speechassist.widget;

public interface ISpeechStateListener {
    void onStateChanged(int lastState, int currentState);
}
