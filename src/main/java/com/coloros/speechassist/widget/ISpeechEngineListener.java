/*
 * Engine callbacks for NLP results, ASR and long ASR text flagged partial or final, error codes,
 * cancellation and speech start and stop.
 */
package com.coloros.speechassist.widget;

public interface ISpeechEngineListener {
    void onNLPResults(String text, String response, String speech);
    void onLongAsrResult(String text, boolean isFinal);
    void onAsrResults(String text, boolean isFinal);
    void onError(int errorCode);
    void onCancel();
    void onStartSpeech();
    void onStopSpeech();
}
