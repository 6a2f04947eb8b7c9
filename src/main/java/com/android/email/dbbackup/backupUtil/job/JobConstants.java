/*
 * Declares an empty interface with no constants or methods.
 */
package com.android.email.dbbackup.backupUtil.job;

public interface JobConstants {
}
