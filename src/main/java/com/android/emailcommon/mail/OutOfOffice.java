/*
 * Empty class with no fields or methods.
 */
package com.android.emailcommon.mail;

public class OutOfOffice {
}
