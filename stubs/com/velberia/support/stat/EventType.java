// Stand-in for the event types of the WPS build's statistics SDK (see StatAgent): the one its callers name.
package com.velberia.support.stat;

public enum EventType {
    GENERAL
}
