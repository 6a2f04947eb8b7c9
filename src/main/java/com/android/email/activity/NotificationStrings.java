/*
 * Declares NotificationStrings, a class with no members.
 */
package com.android.email.activity;

public class NotificationStrings {
}
