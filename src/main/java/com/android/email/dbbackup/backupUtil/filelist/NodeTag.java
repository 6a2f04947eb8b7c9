/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.android.email.dbbackup.backupUtil.filelist;

public interface NodeTag {

}
