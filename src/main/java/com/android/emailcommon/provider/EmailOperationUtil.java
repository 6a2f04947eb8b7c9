package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;

import java.util.ArrayList;

public class EmailOperationUtil {
    private static final String TAG = "EmailOperationUtil";

    /**
     * Apply a sub-list of ops to the cpo array, copying the results into the larger array
     *
     * @param authority the ContentProvider authority
     * @param ops the array of ops
     * @param result the array of results that is returned
     * @param offset the offset to use, based on the original size of the ContentProviderOperations
     *        array
     * @param executor class that handles batch execution
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private static void applyAndCopyResults(String authority, ArrayList<EmailOperation> ops,
            ContentProviderResult[] result, int offset, EmailOperationExecutor executor)
            throws RemoteException, OperationApplicationException {
        // Consecutive separators leave an empty mini-batch, which is skipped. Its result slots
        // stay null.
        if (!ops.isEmpty()) {
            ContentProviderResult[] miniResult = applyBatch(authority, ops, offset, executor);
            // Results land at the mini-batch's position in the full array. Example: offset 3 and
            // two results fill result[3] and result[4].
            System.arraycopy(miniResult, 0, result, offset, miniResult.length);
        }
    }

    /**
     * Executes an ArrayList of EmailOperations.  If a TransactionTooLargeException occurs for the
     * list, the list is split at its separator operations and the mini-batches are tried one by
     * one.  No guarantees, though, and no recovery from errors during mini-batches.
     *
     * @param authority the ContentProvider authority
     * @param ops the operations to execute
     * @param executor class that handles batch execution
     * @return result of applying the ops
     */
    public static ContentProviderResult[] safeEmailOperationExecute(String authority,
            ArrayList<EmailOperation> ops, EmailOperationExecutor executor) {
        Logging.log(TAG, "Try to execute " + ops.size(), " CPO's for ", authority);
        ContentProviderResult[] result = null;
        // The outer catches also cover OperationApplicationException from any mini-batch. Such a
        // failure abandons the rest of the loop, and the partly filled result is returned.
        try {
            try {
                // First, try the whole batch at once
                result = applyBatch(authority, ops, 0, executor);
            } catch (TransactionTooLargeException e) {
                Logging.log(TAG, "Transaction too large; spliting!");
                int count = 0;
                int offset = 0;
                ArrayList<EmailOperation> mini = new ArrayList<EmailOperation>();
                result = new ContentProviderResult[ops.size()];
                for (EmailOperation op : ops) {
                    if (op.mSeparator) {
                        try {
                            Logging.log(TAG, "Try mini-batch of ", mini.size(), " CPO's");
                            applyAndCopyResults(authority, mini, result, offset, executor);
                        } catch (TransactionTooLargeException e1) {
                            Logging.warn(TAG,
                                    "TransactionTooLargeException even after slicing the batch");
                            PimMetricsLoggingHelper.incrementCounter(
                                    PimMetricsLoggingHelper.Components.EXCEPTION_COUNTERS,
                                    PimMetricsLoggingHelper.Events.BINDER_EXCEPTIONS);
                        } catch (RemoteException e1) {
                            Logging.exception(TAG, e1, "RemoteException after slicing the batch");
                        } finally {
                            mini.clear();
                            // The next mini-batch starts just after this separator. Example: for
                            // [A,B,S,C,D], S is at 2, so C and D are applied at offset 3.
                            offset = count + 1;
                        }
                    } else {
                        mini.add(op);
                    }
                    count++;
                }

                // Apply any operations left over after the last separator
                int miniSize = mini.size();
                if (miniSize > 0) {
                    if (miniSize == 1) {
                        // Separators aren't meaningful if they're all there
                        // are...
                        if (mini.get(0).mSeparator) return result;
                    }

                    // Exceptions from this last mini-batch are not caught per batch; they reach
                    // the outer handlers.
                    applyAndCopyResults(authority, mini, result, offset, executor);
                }
            }
        } catch (RemoteException e) {
            Logging.exception(TAG, e, "Error executing operations!");
        } catch (OperationApplicationException e) {
            Logging.exception(TAG, e, "Error executing operations!");
        }

        // This is null if the first attempt failed with anything but TransactionTooLargeException.
        return result;
    }

    /**
      * Create an array containing the results of the batch application of CPOs, using the
      * executor to run the batch.
      *
      * @param authority the authority to use
      * @param ops the ArrayList of EmailContentOperations
      * @param offset the offset to apply to back references
      * @param executor class that handles batch execution
      * @return the array of ContentProviderResults
      * @throws OperationApplicationException
      * @throws RemoteException
      * @throws TransactionTooLargeException caught in relevant places
      */
     static private ContentProviderResult[] applyBatch(String authority, ArrayList<EmailOperation> ops,
            int offset, EmailOperationExecutor executor)
            throws RemoteException, OperationApplicationException {
        final ContentProviderResult[] results;
        if (ops.isEmpty()) {
            results = new ContentProviderResult[0];
        } else {
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            for (EmailOperation op: ops) {
                // Offset 0 for the whole batch leaves back references at their absolute indices.
                cpos.add(op.toContentProviderOperation(offset));
            }
            results = executor.emailOperationExecute(authority, cpos);
        }
        return results;
    }
}
