package com.android.emailcommon.service.syncpool;

/**
 * 邮件操作，用于记录当前操作类型，以及此操作执行过程中 {@link #key()} 是否保持不变，不允
 * 许前后不一致。
 */
public interface EmailOperation {

    /**
     * Marks an operation with no specific mailbox. It has the same value as
     * OperationKey.SYNC_MAILBOX_VITUAL_ID.
     */
    int NO_MAILBOX = -1;

    /**
     * 返回邮件操作的 key 值，用于标识当前邮件操作的账户 Id, 以及邮件夹 Id。
     */
    OperationKey key();

    /**
     * 执行邮件操作
     */
    int performOperation();
}
