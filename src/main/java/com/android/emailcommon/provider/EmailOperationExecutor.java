/*
 * Interface through which a batch of ContentProviderOperations is applied to one provider
 * authority.
 */
package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Executes a batch of ContentProviderOperations for an authority.
 */
public interface EmailOperationExecutor {
    /**
     * Callers copy the returned results by position into a larger array, so results follow the
     * order of ops.
     */
    public ContentProviderResult[] emailOperationExecute(String authority,
            ArrayList<ContentProviderOperation> ops) throws RemoteException,
            OperationApplicationException;
}
