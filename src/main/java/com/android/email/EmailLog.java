/*
 * Makes the common EmailLog utility available in this package unchanged.
 */
package com.android.email;

public class EmailLog extends com.android.emailcommon.utility.EmailLog {
}
