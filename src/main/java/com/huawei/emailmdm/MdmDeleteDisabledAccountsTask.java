/*
 * Runs MDM account-policy work in the background, either deleting accounts the policy rejects or
 * only checking for them and then showing WarningToDeleteDisabledAccountActivity. Tasks pass
 * through one static FIFO queue and run one after another: enqueueTask starts a task only when it
 * is the sole entry, and onPostExecute calls dequeueTask to drop the finished head and start the
 * next. An account is rejected when it is IMAP or POP3 while MdmPolicyManager disallows those, or
 * when the policy says it was added manually and must be deleted. The tag given at construction
 * picks the mode.
 */
package com.huawei.emailmdm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSecurity;
import com.android.emailcommon.provider.Account;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.LinkedList;
import java.util.Queue;

public class MdmDeleteDisabledAccountsTask extends AsyncTask<Integer, Void, Boolean> {

    private final static String TAG = "HwEmailMDM->MdmDeleteDisabledAccountsTask";

    /**
     * May be null; both worker methods and startWarningActivity return early in that case.
     */
    private final Activity mActivity;

    /**
     * Shared by all instances in the process and guarded by synchronizing on itself; the head is
     * the running task. With A (tag 2) queued then B (tag 1), A starts at once, B waits, and when
     * A finishes dequeueTask removes A and starts B with tag 1.
     */
    private static Queue<MdmDeleteDisabledAccountsTask> sTaskQueue =
            new LinkedList<MdmDeleteDisabledAccountsTask>();

    // 1: run method deleteDisabledAccounts()
    // 2: run method hasAccountToDelete()
    private int mTagDeleteAccount = 1;

    /**
     * Tag 1 deletes accounts, tag 2 only checks for them; any other value makes doInBackground
     * return false and onPostExecute only dequeue.
     */
    public MdmDeleteDisabledAccountsTask(Activity activity, int tag) {
        mActivity = activity;
        this.mTagDeleteAccount = tag;
    }

    /*
     * Add teask into the quune of teasks
     */
    public void enqueueTask() {
        LogUtils.d(TAG, "enqueueTask");
        synchronized (sTaskQueue) {
            sTaskQueue.add(this);
            // Only the task that makes the queue non-empty starts here, so the head is this task;
            // later ones are started by dequeueTask. An AsyncTask runs only once, so an instance
            // must not be enqueued twice.
            if (sTaskQueue.size() == 1) {
                MdmDeleteDisabledAccountsTask tmpTask = sTaskQueue.peek();
                if (tmpTask != null) {
                    LogUtils.i(TAG, "enqueueTask->tmpTask != null->mTagDeleteAccount:"
                            + mTagDeleteAccount);
                    tmpTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mTagDeleteAccount);
                }
            }
        }
    }

    /**
     * Dequeue this task from the queue of pending tasks. This should only be
     * called once after {@link AsyncTask#onPostExecute} has been called.
     */
    private void dequeueTask() {
        LogUtils.d(TAG, "dequeueTask");
        synchronized (sTaskQueue) {
            // Removes the finished task; this must run only after its work is done, or the next
            // task would start alongside it.
            MdmDeleteDisabledAccountsTask ipTask = sTaskQueue.poll();
            LogUtils.i(TAG, "dequeueTask->task =" + ipTask);
            MdmDeleteDisabledAccountsTask task = sTaskQueue.peek();
            if (task != null) {
                LogUtils.i(TAG, "dequeueTask->task != null->task.mTagDeleteAccount:"
                        + task.mTagDeleteAccount);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.mTagDeleteAccount);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // mTagDeleteAccount indicates run which method
        LogUtils.d(TAG, "doInBackground->params[0]: " + params[0]);
        // params[0] is the task's own tag, as passed by enqueueTask or dequeueTask.
        if (null == params[0]) {
            return Boolean.FALSE;
        }
        int type = params[0];
        if (1 == type) {
            deleteDisabledAccounts();
            // The deletion result is not reported; mode 1 in onPostExecute does not read it.
            return Boolean.FALSE;
        } else if (2 == type) {
            return hasAccountToDelete();
        }
        return false;

    }

    /**
     * Returns true at the first rejected account without reading the rest, and false when there is
     * no activity, no cursor or no rows. The finally block closes the cursor on every return.
     */
    private boolean hasAccountToDelete() {
        Cursor c = null;
        try {
            if (mActivity == null) {
                return false;
            }
            ContentResolver resolver = mActivity.getContentResolver();
            c = resolver.query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, null, null, null);
            if (c == null || c.getCount() == 0) {
                // no accounts found
                return false;
            }

            Account account;
            while (c.moveToNext()) {
                account = new Account();
                account.restore(c);
                MdmPolicyManager mdmPolicyManager = MdmPolicyManager.getInstance();
                boolean isImapOrPop3Account = HwUtils.isImapOrPop3Account(account.getProtocol(mActivity));
                if (!mdmPolicyManager.isAllowPop3Imap()
                        && isImapOrPop3Account) {
                    LogUtils.d(TAG, "MDM6->hasAccountToDelete->account:"
                            + account.toString());
                    return true;
                }
                if (mdmPolicyManager.isManuallyAddedAndShouldDelete
                        (mActivity, account.getEmailAddress(), isImapOrPop3Account)) {
                    return true;
                }
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Sorts rejected accounts into an IMAP/POP3 list and a list for every other protocol, then
     * passes each to MDMUtils.deleteAccountWithoutKillProcess with false for the first and true
     * for the second.
     */
    private boolean deleteDisabledAccounts() {
        Cursor c = null;
        try {
            if (mActivity == null) {
                return false;
            }
            ContentResolver resolver = mActivity.getContentResolver();
            c = resolver.query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, null, null, null);
            if (c == null || c.getCount() == 0) {
                // no accounts found
                return false;
            }
            LinkedList<Account> deleteImapPopList = new LinkedList<Account>();
            LinkedList<Account> deleteEasList = new LinkedList<Account>();
            Account account;
            while (c.moveToNext()) {
                account = new Account();
                account.restore(c);
                MdmPolicyManager mdmPolicyManager = MdmPolicyManager.getInstance();
                boolean isImapOrPop3Account = HwUtils.isImapOrPop3Account(account.getProtocol(mActivity));
                // put accounts into different list.
                if (isImapOrPop3Account && !mdmPolicyManager.isAllowPop3Imap()) {
                    deleteImapPopList.add(account);
                    // Keeps an account that is both disallowed and manually added from being
                    // listed twice.
                    continue;
                }
                // If Manually Added, should be deleted
                if (mdmPolicyManager.isManuallyAddedAndShouldDelete
                        (mActivity, account.getEmailAddress(), isImapOrPop3Account)) {
                    if (isImapOrPop3Account) {
                        deleteImapPopList.add(account);
                    } else {
                        deleteEasList.add(account);
                    }
                }
            }
            MDMUtils.deleteAccountWithoutKillProcess(deleteImapPopList, mActivity, false);
            MDMUtils.deleteAccountWithoutKillProcess(deleteEasList, mActivity, true);
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogUtils.d(TAG, "onPostExecute->result: " + result);
        // Runs on the main thread. Mode 1 closes the warning page when it is the host, once
        // deletion has run.
        if (1 == mTagDeleteAccount) {
            if (mActivity instanceof WarningToDeleteDisabledAccountActivity) {
                LogUtils.i(TAG, "finish warning activity.");
                mActivity.finish();
            }
        } else if (2 == mTagDeleteAccount) {
            startWarningActivity(result.booleanValue());
        }
        // Must come last: it starts the next queued task, and without it the queue stays blocked
        // because enqueueTask only starts a task that finds the queue empty.
        dequeueTask();
    }

    private void startWarningActivity(boolean hasAccountToDel) {
        if (mActivity == null) {
            LogUtils.w(TAG, "startWarningActivity->mActivity is null!");
            return;
        }

        // nothing to delete, so no warning is shown
        if (!hasAccountToDel) {
            return;
        }
        // The policy is checked again on the main thread, so the warning appears only if it still
        // disallows POP3/IMAP or has accounts to delete.
        if (!MdmPolicyManager.getInstance().isAllowPop3Imap() ||
                MdmPolicyManager.getInstance().hasAccountsToDelete()) {
            LogUtils.i(TAG, "start startWarningActivity.");
            try {
                Intent intent = new Intent(mActivity,
                        WarningToDeleteDisabledAccountActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing warning activity instead of
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A missing warning activity is only logged; onPostExecute still dequeues
                // afterwards.
                LogUtils.w(TAG, "startWarningActivity->ActivityNotFoundException.");
            }
        }
    }

    /**
     * Enqueues this task when the MDM policy disallows POP3/IMAP or has accounts
     * to delete, unless the current activity is the warning, MDM account setting
     * or account security page.
     */
    public void processMdmRestrictImapOrPop3() {
        LogUtils.d(TAG, "processMdmRestrictImapOrPop3 start->mActivity: " + mActivity);
        // Base on MDM, to decide whether and how account should be deleted
        if ((!MdmPolicyManager.getInstance().isAllowPop3Imap()
                || MdmPolicyManager.getInstance().hasAccountsToDelete())
                && !(mActivity instanceof WarningToDeleteDisabledAccountActivity)
                && !(mActivity instanceof MdmAccountSettingActivity)
                && !(mActivity instanceof AccountSecurity)) {
            LogUtils.i(TAG, "processMdmRestrictImapOrPop3->disallow, and start AsyncTask.");
            enqueueTask();
        }
    }

}
