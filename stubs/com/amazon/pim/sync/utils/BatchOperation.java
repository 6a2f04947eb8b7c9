// Stand-in for the Amazon PIM platform's sync BatchOperation (served by no registry): the content
// provider operations of a sync adapter, collected and applied to one authority in a single batch.
package com.amazon.pim.sync.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class BatchOperation {

    private static final String TAG = "BatchOperation";

    private final ContentResolver mResolver;
    private final String mAuthority;
    private ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

    public BatchOperation(ContentResolver resolver, String authority) {
        mResolver = resolver;
        mAuthority = authority;
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation operation) {
        mOperations.add(operation);
    }

    /**
     * Applies the collected operations and starts a new batch; a failed batch is logged and its
     * operations are dropped.
     */
    public ContentProviderResult[] execute() {
        ContentProviderResult[] results = new ContentProviderResult[0];
        if (mOperations.isEmpty()) {
            return results;
        }
        try {
            results = mResolver.applyBatch(mAuthority, mOperations);
        } catch (OperationApplicationException | RemoteException e) {
            Log.e(TAG, "storing the batch failed", e);
        }
        mOperations = new ArrayList<>();
        return results;
    }
}
