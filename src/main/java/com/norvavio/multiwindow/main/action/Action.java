package com.norvavio.multiwindow.main.action;

import actions.ActionData;

/**
 * Implemented by actions that expose their own ActionData.
 */
public interface Action {

    /**
     * Returns this action's data.
     */
    ActionData getActionData();
}
