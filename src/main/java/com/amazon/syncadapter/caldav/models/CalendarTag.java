/*
 * Adds nothing to ValueTag; gives calendar values their own type.
 */
package com.amazon.syncadapter.caldav.models;

import com.amazon.syncadapter.models.ValueTag;

public class CalendarTag extends ValueTag {
}
