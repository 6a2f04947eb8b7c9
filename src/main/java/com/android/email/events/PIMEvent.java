package com.android.email.events;

/**
 * Base class for all PIM events.  Extend this to create your own
 * events.
 */
public class PIMEvent {
}
