/*
 * Contract for a sync step: run it for an int result, receive that result on completion, or handle
 * an exception.
 */
package com.velberia.exchange.service;

public interface EarSyncExecuteListener {
    public int execute();
    public void onSyncCompleted(int result);
    public void handleException(Exception e);
}
