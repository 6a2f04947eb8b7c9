package com.amazon.pim.platform.api;

/** Stand-in for the Amazon PIM platform's demo mode (a store's demo unit) interface. */
public interface DemoModeInterface {
    boolean isDemo();

    /** Tells the user that the demo unit doesn't allow what was asked. */
    void invokeWarning();
}
