/*
 * Receives submit's results on a pool thread, except the immediate onCompleted for a rejected key.
 */
package com.android.emailcommon.service.syncpool;

public interface OperationCallback {

    void onCompleted(int result);

    void onException(Exception e);
}
