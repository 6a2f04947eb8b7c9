/*
 * Contract for a speech engine: listener registration, its looper, starting and stopping speech
 * and recognition, state queries and release. isIdle and getRecognizeState may throw
 * IllegalAccessException.
 */
package com.coloros.speechassist.widget;

import android.os.Looper;

public interface ISpeechEngineHandler {

    public void registerListener(ISpeechEngineListener listener);

    public Looper getLooper();

    public boolean isIdle() throws IllegalAccessException;

    public boolean isSpeaking();

    public void startSpeak();

    public void stopSpeak();

    public int getRecognizeState() throws IllegalAccessException;

    public void startRecognize();

    public void stopRecognize();

    public void release();
}
