/*
 * Declares CalendarMeetingConstant, an empty class with no members or behavior.
 */
package com.android.mail;

public class CalendarMeetingConstant {
}
