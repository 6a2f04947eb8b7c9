package com.norvavio.multiwindow.main.action;

/**
 * Implemented by actions that the mail operation performs off the main thread.
 */
public interface Action {

    /**
     * Runs the action and reports how it went.
     */
    ActionResponse perform();
}
