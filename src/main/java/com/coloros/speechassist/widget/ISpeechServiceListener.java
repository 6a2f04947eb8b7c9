/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.coloros.speechassist.widget;

public interface ISpeechServiceListener {
}
