/*
 * Runs a sync step on the calling thread under the same per-key claim that EmailOperationExecutor
 * uses for queued operations.
 */
package com.android.emailcommon.service.syncpool;

import java.util.concurrent.Callable;

/**
 * 手动执行同步逻辑
 */
public class ManualSyncUtil {
    /**
     * If the key is busy, returns operationDefaultValue without calling the callable. Otherwise
     * the finally releases the claim even when call throws, and the exception still reaches the
     * caller.
     */
    public static <T> T action(long accountId, long mailBoxId, T operationDefaultValue, Callable<T> runnable) throws Exception {
        OperationKey OperationKey = new OperationKey(accountId, mailBoxId);
        if (!EmailOperationExecutor.getInstance().doingOperation(OperationKey, true)) {
            try {
                return runnable.call();
            } finally {
                EmailOperationExecutor.getInstance().doneOperation(OperationKey);
            }
        }else {
            return operationDefaultValue;
        }
    }

    /**
     * Same claim and release for a Runnable. When the key is busy the runnable is skipped and the
     * caller gets no sign of it.
     */
    public static void action(long accountId, long mailBoxId, Runnable runnable) {
        OperationKey OperationKey = new OperationKey(accountId, mailBoxId);
        if (!EmailOperationExecutor.getInstance().doingOperation(OperationKey, true)) {
            try {
                runnable.run();
            } finally {
                EmailOperationExecutor.getInstance().doneOperation(OperationKey);
            }
        }
    }

}
