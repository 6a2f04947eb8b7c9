/*
 * Holds the observer that the split-screen binder stub forwards state changes to.
 */
package com.heytap.addon.splitscreen;

public class OplusSplitScreenManager {

    OplusSplitScreenObserver observer;

}
