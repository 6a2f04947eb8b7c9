/*
 * Declares an empty final class that has no fields or methods.
 */
package com.android.calendarcommon2;

public final class CalendarPlaceholder {
}
