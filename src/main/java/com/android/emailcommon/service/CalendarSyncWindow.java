/*
 * Declares an empty public class that has no fields or methods.
 */
package com.android.emailcommon.service;

public class CalendarSyncWindow {
}
