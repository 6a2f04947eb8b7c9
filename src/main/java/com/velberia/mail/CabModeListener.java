package com.velberia.mail;

/**
 * Supports cab mode notification.
 */
public interface CabModeListener {

    /**
     * Run when CAB mode is entered. Expectation timing: CAB mode has been initiated and is
     * currently running.
     */
    void onCabModeEntered();

    /**
     * Run when CAB mode is exited. Expectation timing: CAB mode has ended and no longer visible
     * on-screen.
     */
    void onCabModeExited();

}
