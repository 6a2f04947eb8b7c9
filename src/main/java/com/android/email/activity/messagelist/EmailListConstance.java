/*
 * Declares an empty class: no fields, methods or constants are defined.
 */
package com.android.email.activity.messagelist;

public class EmailListConstance {
}
