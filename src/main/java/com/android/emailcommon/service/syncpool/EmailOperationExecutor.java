/*
 * Runs email operations on the shared network thread pool and lets only one claimed run per
 * OperationKey happen at a time. submit asks doingOperation to check the key and, when submit is
 * true, to claim it in activeOperations. If the key is busy, submit reports completion at once and
 * queues nothing. Otherwise a FutureTask runs the operation through OperationCallable, and its
 * done method releases the claim and then calls the callback on the pool thread. activeOperations
 * is grouped by account id and is read and written only under the one lock; ManualSyncUtil claims
 * keys through these same methods.
 */
package com.android.emailcommon.service.syncpool;

import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.ThreadPoolUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 邮件操作执行池，请使用 {@link #getInstance()} 获取当前实例，该执行池为单例，
 * 所有异步操作请通过此执行池中运行。
 * <p/>
 * 当邮件操作执行池提交一个新的任务之后，会立刻检查是否只相同的任务正在运行。如果当
 * 前任务已经运行，则该操作会被拒绝。
 */
public class EmailOperationExecutor {

    public final static String TAG = "EmailOperationExecutor";
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built executor.
     */
    private static volatile EmailOperationExecutor instance;

    private final ThreadPoolExecutor poolExecutor;
    private final Lock lock;
    /**
     * Maps an account id to the keys now claimed for it. An account's entry is removed once its
     * set is empty, so any entry present holds at least one key.
     */
    private final Map<Long, Set<OperationKey>> activeOperations;

    private EmailOperationExecutor() {
        poolExecutor = ThreadPoolUtil.getNetWorkThreadPool();
        lock = new ReentrantLock();
        activeOperations = new HashMap<>();
    }

    /**
     * 获取当前类实例，请使用此方法获取类实例，用于执行对应的邮件操作
     */
    public static EmailOperationExecutor getInstance() {
        if (instance == null) {
            synchronized (EmailOperationExecutor.class) {
                if (instance == null) {
                    instance = new EmailOperationExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 将邮件操作提交到操作线程池中。如果当前操作任务已经执行，则当前任务请求会被拒绝。请
     * 为邮件操作实现 {@link EmailOperation}，将你的邮件操作通过 {@link EmailOperation#key()}
     * 描述到 {@link OperationKey} 类中。提交给线程池执行。
     *
     * @param operation         待执行的邮件操作
     * @param operationCallback 用于回调当前邮件执行的过程，目前只返回邮件操作是否执行完成，请
     *                          注意此回调函数为异步执行，如果你当前需要做界面更新相关的操作，
     *                          请不要直接对界面做更新，因为执行线程为非UI线程，界面更新可能会带
     *                          来问题，请使用 EventBus 等事件总线的方式将界面更新的操作放到 UI
     *                          线程中。
     *                          <p>
     *                          如果需要同步提交邮件操作，请使用{@link ManualSyncUtil}
     */
    public void submit(final EmailOperation operation, final boolean submit,
            final OperationCallback operationCallback) {
        // The key is read once and used for both the claim and the release, so the release matches
        // the claim even if key() later returned something else.
        final OperationKey key = operation.key();
        LogUtils.d(TAG, "[%s] submit !!!", operation.key());
        // With submit false the key is only checked and never claimed, so done skips the release.
        // A rejected request still gets onCompleted(0), and it arrives synchronously on the
        // caller's thread.
        if (doingOperation(key, submit)) {
            if (operationCallback != null) {
                operationCallback.onCompleted(0);
            }
            return;
        }
        Callable<Integer> operationCallable = new OperationCallable(operation);
        FutureTask<Integer> operationFutureTask = new FutureTask<Integer>(operationCallable) {
            @Override
            protected void done() {
                // A claimed key is released before any callback runs, so a callback that resubmits
                // the same key is not rejected.
                if (submit) {
                    doneOperation(key);
                }
                // If the task failed, onException runs first and onCompleted still follows with 0.
                // OperationCallable returns 0 in every case, so onCompleted always receives 0.
                int result = 0;
                try {
                    result = get();
                } catch (InterruptedException | ExecutionException e) {
                    if (operationCallback != null) {
                        operationCallback.onException(e);
                    }
                }
                LogUtils.d(TAG, "[%s] completed !!!", operation.key());
                if (operationCallback != null) {
                    operationCallback.onCompleted(result);
                }
            }
        };
        poolExecutor.execute(operationFutureTask);
    }

    /**
     * Runs under the lock. It returns true when the key is already claimed. Otherwise it returns
     * false and, only when submit is true, claims the key, so calls with an equal key are refused
     * until doneOperation. Keys (1,-1) and (1,5) are not equal and can run together.
     */
    public boolean doingOperation(OperationKey key, boolean submit) {
        lock.lock();
        try {
            Set<OperationKey> operationKeys = activeOperations.get(key.accountId);
            if (operationKeys != null && operationKeys.contains(key)) {
                LogUtils.d(TAG, "[%s] operation is doing", key);
                return true;
            }
            if (submit) {
                if (operationKeys == null) {
                    operationKeys = new HashSet<>();
                    activeOperations.put(key.accountId, operationKeys);
                }
                operationKeys.add(key);
                LogUtils.d(TAG, "[%s] operation will be done", key);
            } else {
                LogUtils.d(TAG, "[%s] will traverse mailboxes ", key);
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Releases a claim. Releasing a key that was never claimed finds no set or no element and
     * changes nothing.
     */
    public void doneOperation(OperationKey key) {
        lock.lock();
        try {
            LogUtils.d(TAG, "[%s] operation completed", key);
            Set<OperationKey> operationKeys = activeOperations.get(key.accountId);
            if (operationKeys != null){
                operationKeys.remove(key);
                if (operationKeys.isEmpty()){
                    activeOperations.remove(key.accountId);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * True while any key of the account is claimed, whatever its mailbox id, because empty sets
     * are removed.
     */
    public boolean isAccountSync(long accountID) {
        lock.lock();
        try {
            return activeOperations.containsKey(accountID);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 邮件操作
     */
    static class OperationCallable implements Callable<Integer> {

        private EmailOperation operation;

        public OperationCallable(EmailOperation operation) {
            super();
            this.operation = operation;
        }

        /**
         * The int returned by performOperation is dropped, and the task's result is always 0.
         */
        @Override
        public Integer call() throws Exception {
            LogUtils.d(TAG, "[%s] started !!!", operation.key());
            operation.performOperation();
            return 0;
        }
    }
}
