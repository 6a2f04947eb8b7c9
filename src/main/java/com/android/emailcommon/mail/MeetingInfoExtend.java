/*
 * Declares an empty public class with no fields or behavior.
 */
package com.android.emailcommon.mail;

public class MeetingInfoExtend {
}
