/*
 * Identifies a claim by account id and mailbox id. Two keys are equal exactly when both ids match,
 * and hashCode uses the same pair, so keys work in hash sets. toString gives accountId:mailboxId,
 * for example 7:-1.
 */
package com.android.emailcommon.service.syncpool;

import java.util.Objects;

/**
 * 邮件操作 Key, 用于描述邮件同步时候的操作类型，每一个 key 值为邮件账户Id 与 MailboxId
 * 列表。当执行某一个邮件同步类型时候，当前操作会被同时扔到 {@link EmailOperationExecutor}
 * 操作执行线程池中。当有相同的操作被执行的时候，只会执行一个。同一种类型的邮件操作只能有
 * 一个，可能造成同步问题。多种邮件同步也会造成同步问题。
 */
public class OperationKey {
    public static final long SYNC_MAILBOX_VITUAL_ID = -1L;//普通邮箱同步标识
    /**
     * The fields are public and mutable. Changing one while the key sits in the executor's set
     * changes its hash, and the set can then no longer find the key to release it.
     */
    public long accountId;
    /**
     * mailbox 为 -1，表示同步当前账户下的所有邮件夹邮件
     */
    public long mailboxId;

    public OperationKey(long accountId, long mailboxId) {
        this.accountId = accountId;
        this.mailboxId = mailboxId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        OperationKey OperationKey = (OperationKey) obj;
        return accountId == OperationKey.accountId && mailboxId == OperationKey.mailboxId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, mailboxId);
    }

    @Override
    public String toString() {
        return accountId + ":" + mailboxId;
    }
}
