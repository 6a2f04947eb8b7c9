/*
 * Validates a list of accounts one at a time on background threads, registers each passing account
 * as a system account, and shows per-account progress in list rows. The constructor puts one
 * request per account id into a concurrent map and posts a delayed MSG_SCHEDULE_NEXT. The
 * main-thread handler then picks any scheduled request and either starts a ValidatorThread or, if
 * a worker is already running, marks the request scheduled for later. The worker reports row
 * status through MSG_UPDATE_STATUS and ends by posting either MSG_SCHEDULE_NEXT or, on
 * authentication failure, MSG_SHOW_HIDDEN_AUTH_DIALOG, whose dialog saves a new password and posts
 * MSG_START_VALIDATION. getView binds each row as its request's callback, and stopProcessing sets
 * a flag that the handler steps and the worker check before doing work.
 */
package com.huawei.email.activity.setup.snt;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.email.utils.AccountUtils;
import com.huawei.email.activity.setup.snt.ValidateAccountActivity.ValidateAccount;
import com.huawei.email.service.ATTAccountConfigurationService;
import com.huawei.email.utils.SetupUtil;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Backs the rows with its own mAccounts list. Whenever that list is non-null, getItem, getCount
 * and getPosition read from it instead of the ArrayAdapter storage. The constructor passes the
 * same list to super, so both start with the same contents.
 */
public class ValidateAccountAdapter extends ArrayAdapter<ValidateAccount> {
    private static final String TAG = "ValidateAccountAdapter";

    /**
     * Message codes handled by mUIHandler on the thread that built the adapter;
     * clearAllPendingMessages removes all four at once.
     */
    private static final int MSG_START_VALIDATION = 100;
    private static final int MSG_SCHEDULE_NEXT = 101;
    private static final int MSG_UPDATE_STATUS = 102;
    private static final int MSG_SHOW_HIDDEN_AUTH_DIALOG = 103;

    /**
     * Bundle keys filled by sendUIUpdate and read by updateListItemStatus; KEY_PROGRESS_ENABLED
     * carries the button-enabled flag, and KEY_ACCOUNT_ID also addresses MSG_START_VALIDATION.
     */
    private static final String KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_PROGRESS_VISIBILITY = "KEY_PROGRESS_VISIBILITY";
    private static final String KEY_BUTTON_VISIBILITY = "KEY_BUTTON_VISIBILITY";
    private static final String KEY_PROGRESS_ENABLED = "KEY_PROGRESS_ENABLED";

    /**
     * Results of addToSystemAccountAndSync. run maps only OK_FAILURE to the credential dialog;
     * every other value, including unknown ones, leads to MSG_SCHEDULE_NEXT.
     */
    private static final int VALIDATE_RESPONSE_OK_SUCCESS = 1;
    private static final int VALIDATE_RESPONSE_OK_FAILURE = 2;
    private static final int VALIDATE_RESPONSE_CANCEL = 3;
    private static final int VALIDATE_RESPONSE_ERROR_FAILURE = 4;

    /**
     * Replaced in the constructor by the caller's list. removeItem shrinks it, and
     * setListItemStatus writes the latest status into its elements, so a row that is rebound later
     * still shows that status.
     */
    private List<ValidateAccount> mAccounts = new ArrayList<ValidateAccount>();
    private LayoutInflater mInflater;
    private Context mContext;
    private Handler mUIHandler;
    /**
     * Set only by stopProcessing and read through isActivityStopped, which also checks whether the
     * hosting activity is finishing.
     */
    private boolean isActivityStopped = false;
    /**
     * Holds at most one request per account id. The main thread writes to it, the worker reads
     * from it, and clearRequests empties it from a separate thread, so it needs a concurrent map.
     */
    private ConcurrentMap<Long, BackgroundValidatorRequest> mRequests;
    /**
     * The flag is set when scheduleOrStart starts a ValidatorThread and cleared by that thread.
     * While it is true, scheduleOrStart marks requests as scheduled instead of starting a second
     * thread.
     */
    private volatile boolean isProcessingRequest;
    /**
     * The credential dialog currently shown, if any; showNewCredentialDialog dismisses the
     * previous one before building a new one.
     */
    private AlertDialog mDialog;
    /**
     * Each worker that scheduleOrStart starts replaces this reference.
     */
    private Thread mThread;
    // Counter to show the count of added accounts
    private int mAddedAccountsCount = 0;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so that thread must
     * have one, and every handleMessage call runs there. The handler must exist before
     * startFirstRequestDelayed posts to it. The requests are built before the delayed message
     * fires, so the first pass finds work.
     */
    @SuppressLint("HandlerLeak")
    public ValidateAccountAdapter(Context context, List<ValidateAccount> accounts) {
        super(context, 0, accounts);
        // With a null context, mContext and mInflater stay null; getView and the dialog path then
        // fetch the inflater again or return early.
        if (context != null) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mRequests = new ConcurrentHashMap<Long, BackgroundValidatorRequest>();
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SCHEDULE_NEXT:
                        processNextRequest(msg);
                        break;
                    case MSG_START_VALIDATION:
                        processCurrentRequest(msg);
                        break;
                    case MSG_UPDATE_STATUS:
                        updateListItemStatus(msg);
                        break;
                    case MSG_SHOW_HIDDEN_AUTH_DIALOG:
                        showNewCredentialDialog(msg);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        mAccounts = accounts;
        // Each non-null account is queued with shouldSchedule true, so the first MSG_SCHEDULE_NEXT
        // finds a scheduled request.
        buildInitialRequests(mAccounts);
        startFirstRequestDelayed();
    }

    /*
     * Action on Processing next request
     */
    private void processNextRequest(Message msg) {
        // Checking this first means no new worker starts after stopProcessing or while the
        // activity is finishing.
        if (isActivityStopped()) {
            return;
        }
        // A null result, meaning nothing is scheduled, makes scheduleOrStart return. The chain
        // then stops until a retry or the dialog posts MSG_START_VALIDATION.
        BackgroundValidatorRequest nextRequest = computeNextRequest();
        scheduleOrStart(nextRequest);
    }

    /*
     * Finds any one of the requests that is scheduled and returns it.
     */
    private BackgroundValidatorRequest computeNextRequest() {
        if (mRequests == null) {
            return null;
        }
        // ConcurrentHashMap iteration has no defined order, so the next scheduled request is not
        // necessarily the next row in the list. The weakly consistent iterator also tolerates
        // removals made during the loop.
        Set<Long> lAccounts = mRequests.keySet();
        for (long id : lAccounts) {
            BackgroundValidatorRequest req = mRequests.get(id);
            if (req != null) {
                if (req.isScheduled()) {
                    return req;
                }
            }
        }
        return null;
    }

    /*
     * Action on Processing current request
     */
    private void processCurrentRequest(Message msg) {
        if (isActivityStopped()) {
            return;
        }
        if (mRequests == null) {
            return;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        // getLong returns 0 when the key is absent, and the map lookup then normally yields null,
        // which scheduleOrStart ignores.
        long accountId = bundle.getLong(KEY_ACCOUNT_ID);
        BackgroundValidatorRequest request = mRequests.get(accountId);
        scheduleOrStart(request);
    }

    /*
     * Checks if it is active request and start processing it immediately.
     * Otherwise mark it for scheduled processing later.
     */
    private void scheduleOrStart(BackgroundValidatorRequest aRequest) {
        if (aRequest == null) {
            /* if no request available do nothing */
            return;
        }
        // The main thread sets this flag and the worker clears it. A retry or dialog restart that
        // arrives while a worker runs is only marked scheduled, and the worker's closing
        // MSG_SCHEDULE_NEXT later picks it up.
        if (isProcessingRequest) {
            /*
             * If any request is already processed, mark next one as scheduled.
             * And some other one else will pick it up later.
             */
            aRequest.markScheduled(true);
        } else {
            /*
             * if none is active, then start one immediately
             * That one will be disabled but entry will remain in the request set.
             * Other entries are still treated as scheduled.
             */
            aRequest.markScheduled(false);
            // The request is unmarked before its worker starts, so computeNextRequest cannot
            // return it again while it is running.
            mThread = new ValidatorThread(aRequest);
            // The flag is set before start, so any message handled while this worker runs sees it
            // as busy.
            isProcessingRequest = true;
            mThread.start();
        }
    }

    /**
     * Applies one worker status update on the main thread: first to the model list, then to the
     * row callback that the worker captured in msg.obj when it sent the message.
     */
    private void updateListItemStatus(Message msg) {
        if (isActivityStopped()) {
            return;
        }
        Object callbackObject = msg.obj;
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        long accountId = bundle.getLong(KEY_ACCOUNT_ID);
        String statusMessage = bundle.getString(KEY_MESSAGE);
        boolean progressVisibility = bundle.getBoolean(KEY_PROGRESS_VISIBILITY);
        boolean buttonVisibility = bundle.getBoolean(KEY_BUTTON_VISIBILITY);
        boolean buttonEnabled = bundle.getBoolean(KEY_PROGRESS_ENABLED);

        /**
         * First set the corresponding data set, for the cases when they are already removed.
         */
        setListItemStatus(accountId, statusMessage, buttonVisibility, buttonEnabled);

        // msg.obj is null when no row has bound a callback yet. In that case only the model
        // changes, and getView shows the new status when the row is drawn.
        if (callbackObject instanceof ValidateAccountCallback) {
            ValidateAccountCallback validateAccountCallback = (ValidateAccountCallback)
                    callbackObject;
            validateAccountCallback.onStatusChanged(statusMessage);
            validateAccountCallback
                    .changeButtonState(buttonEnabled, buttonVisibility);
            validateAccountCallback
                    .onProgressUpdate(progressVisibility);
        }
    }

    /**
     * Linear search that stops at the first matching id; ids whose rows were already removed are
     * ignored. setButtonsState takes (visibility, enabled), the reverse of the order in
     * changeButtonState.
     */
    private void setListItemStatus(long accountId, String status, boolean visibility,
            boolean enabled) {
        if (mAccounts == null) {
            return;
        }
        int size = mAccounts.size();
        for (int i = 0; i < size; i++) {
            ValidateAccount validateAccount = mAccounts.get(i);
            if (validateAccount != null && validateAccount.account != null) {
                if (accountId == validateAccount.account.getId()) {
                    validateAccount.setStatus(status);
                    validateAccount.setButtonsState(visibility, enabled);
                    break;
                }
            }
        }
    }

    /**
     * Reached when the worker reports an authentication failure, with the request in obj. Once a
     * request object is found, each way out posts MSG_SCHEDULE_NEXT or MSG_START_VALIDATION, so
     * the queue keeps moving. The earlier returns for a stopped activity, null message or null
     * context post nothing.
     */
    private void showNewCredentialDialog(Message aMessage) {
        if (isActivityStopped()) {
            return;
        }
        if (aMessage == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        Object requestObject = aMessage.obj;
        if (requestObject instanceof BackgroundValidatorRequest) {
            final BackgroundValidatorRequest lBackgroundValidatorRequest =
                    (BackgroundValidatorRequest) requestObject;

            // Dismisses any previous dialog first, so mDialog always refers to the only one that
            // can still be shown.
            dismissDialog();
            if (mInflater == null) {
                mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            View lDialogView = mInflater.inflate(R.layout.add_account_basic_info, null);
            final EditText email = (EditText) lDialogView
                    .findViewById(R.id.account_email);
            final EditText password = (EditText) lDialogView
                    .findViewById(R.id.account_password);
            SetupUtil.setPasswordEyeListener(lDialogView, password, true, false);
            // Without both fields or the account, no usable dialog can be built, so the request is
            // skipped and the next one is scheduled.
            if (email == null || password == null || lBackgroundValidatorRequest.mAccount == null) {
                mUIHandler.sendEmptyMessage(MSG_SCHEDULE_NEXT);
                return;
            }
            // The email field is only prefilled; on OK the login is taken from
            // account.getEmailAddress(), not from this field.
            email.setText(lBackgroundValidatorRequest.mAccount.getEmailAddress());
            // Because the dialog is not cancelable, it can close only through one of its buttons,
            // and each button posts a follow-up message.
            mDialog = new AlertDialog
                    .Builder(mContext)
                    .setTitle(R.string.validate_account_query_rules_failed)
                    .setView(lDialogView)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mUIHandler.sendEmptyMessage(MSG_SCHEDULE_NEXT);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    if (password == null || lBackgroundValidatorRequest == null) {
                                dialog.dismiss();
                                mUIHandler.sendEmptyMessage(MSG_SCHEDULE_NEXT);
                                return;
                            }
                    String pwd = password.getText().toString();
                            // An empty password is handled like Cancel: the account is not changed
                            // and the next request is scheduled.
                            if (TextUtils.isEmpty(pwd)) {
                                dialog.dismiss();
                                mUIHandler.sendEmptyMessage(MSG_SCHEDULE_NEXT);
                                return;
                            }
                    Account account = lBackgroundValidatorRequest.mAccount;
                            // Stores the login on the receive host auth and persists it through
                            // update with its content values.
                            HostAuth receiveAuth = account.getOrCreateHostAuthRecv(mContext);
                            String mailId = account.getEmailAddress();
                            receiveAuth.setLogin(mailId, pwd);
                            receiveAuth.update(mContext, receiveAuth.toContentValues());
                            // Non-EAS accounts keep a separate send host auth, so the same login
                            // is written and persisted there as well.
                            if (!account.isEasAccount(mContext)) {
                                HostAuth sendAuth = account.getOrCreateHostAuthSend(mContext);
                            sendAuth.setLogin(mailId, pwd);
                                sendAuth.update(mContext, sendAuth.toContentValues());
                            } else {
                                /* For EAS account outgoing server and password
                                 * should be same as incoming server
                                 */
                                account.mHostAuthSend = receiveAuth;
                                HostAuth sendAuth = account.getOrCreateHostAuthSend(mContext);
                                sendAuth.update(mContext, sendAuth.toContentValues());
                            }
                            /*
                             * Refresh the request after the password was edited
                             * in the credential dialog, then validate again.
                             */

                    updateRequests(account.getId(),
                                    lBackgroundValidatorRequest.mCallBack);
                    // This goes through processCurrentRequest, which starts the worker at once or,
                    // if another worker is running, marks the request scheduled.
                    Message message = mUIHandler.obtainMessage();
                            message.what = MSG_START_VALIDATION;
                    Bundle bundle = new Bundle();
                            bundle.putLong(KEY_ACCOUNT_ID, account.getId());
                    message.setData(bundle);
                            mUIHandler.sendMessage(message);
                        }
                    })
                    .create();
            mDialog.show();
        }
    }

    /**
     * Called from both the main thread and the worker. When the context is not a
     * ValidateAccountActivity, only the flag set by stopProcessing counts.
     */
    private boolean isActivityStopped() {
        boolean retValue = isActivityStopped;
        if (mContext instanceof ValidateAccountActivity) {
            retValue = retValue || ((ValidateAccountActivity) mContext).isFinishing();
        }
        return retValue;
    }

    /**
     * enQueueRequest keeps the first request for an id, so if two entries share an account id,
     * only the first entry's request is queued.
     */
    private void buildInitialRequests(List<ValidateAccount> accounts) {
        if (accounts == null) {
            return;
        }
        if (mAccounts == null) {
            return;
        }
        int size = accounts.size();
        for (int i = 0; i < size; i++) {
            if (accounts.get(i) != null) {
                enQueueRequest(accounts.get(i).account, true);
            }
        }
    }

    /**
     * Reads from mAccounts whenever it is set; an index outside the list throws
     * IndexOutOfBoundsException, as List.get does.
     */
    @Override
    @Nullable
    public ValidateAccount getItem(int position) {
        if (mAccounts != null) {
            return mAccounts.get(position);
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public int getCount() {
        if (mAccounts != null) {
            return mAccounts.size();
        } else {
            return super.getCount();
        }
    }

    /**
     * indexOf returns -1 when the item is not in mAccounts.
     */
    @Override
    public int getPosition(@Nullable ValidateAccount item) {
        if (mAccounts != null) {
            return mAccounts.indexOf(item);
        } else {
            return super.getPosition(item);
        }
    }

    /**
     * Binds one row and registers its holder as the request's callback for that account. Because
     * this runs on every redraw, the request's callback always points to the holder most recently
     * bound to that id.
     */
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (mAccounts == null) {
            return convertView;
        }
        // Inflates a new row only when there is no recycled view; the inflater is fetched lazily
        // if the constructor could not get one.
        if (convertView == null) {
            if (mInflater == null) {
                if (mContext == null) {
                    return null;
                }
                mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = mInflater.inflate(R.layout.add_account_item, parent, false);
        }
        // The holder is kept in the view tag, and initViews runs on every bind so that a fresh
        // holder also gets its view references.
        ValidateAccountListItem item = (ValidateAccountListItem) convertView.getTag();
        if (item == null) {
            item = new ValidateAccountListItem();
        }
        final ValidateAccountListItem listItem = item;
        listItem.initViews(convertView);
        final ValidateAccount validateAccount = mAccounts.get(position);
        if (validateAccount == null) {
            return convertView;
        }
        if (validateAccount.account == null) {
            return convertView;
        }
        Account account = validateAccount.account;
        final long id = account.getId();
        // The tag is set only after the null checks, so rows that return early are not registered.
        convertView.setTag(listItem);
        listItem.mEmailView.setText(account.getEmailAddress());
        listItem.onStatusChanged(validateAccount.status);
        listItem
                .changeButtonState(validateAccount.buttonsEnabled,
                        validateAccount.buttonsVisibility);
        // The account id is stored on the button and read back on click. The listener depends on
        // the tag, not on the position at bind time.
        listItem.mRetryButton.setTag(id);
        listItem.mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // -1 means no usable id; any negative id, or a missing request map, stops the
                // retry.
                long accountId = -1;
                if (tag instanceof Long) {
                    accountId = (long) tag;
                }
                if (accountId < 0 || mRequests == null) {
                    LogUtils.i(TAG, "Retry failed, no valid account id");
                    return;
                }
                BackgroundValidatorRequest request = mRequests.get(accountId);
                if (request != null) {
                    ValidateAccountCallback listItemCallBack = request
                            .mCallBack;
                    if (listItemCallBack != null) {
                        // onRetryClicked lets the row reset itself, updateRequests rebinds the
                        // callback to this holder, and MSG_START_VALIDATION then runs or schedules
                        // the request.
                        listItemCallBack.onRetryClicked();
                        updateRequests(accountId, listItemCallBack);
                        Message message = mUIHandler
                                .obtainMessage();
                        message.what = MSG_START_VALIDATION;
                        Bundle bundle = new Bundle();
                        bundle.putLong(KEY_ACCOUNT_ID, accountId);
                        message.setData(bundle);
                        mUIHandler.sendMessage(message);
                    }
                }
            }
        });
        listItem.mDeleteButton.setTag(id);
        listItem.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long accountId;
                Object tag = v.getTag();
                accountId = (tag instanceof Long) ? (Long) tag : -1L;
                // Only ids greater than zero are deleted; the retry path also accepts id 0.
                if (accountId > 0L) {
                    // The row and its request are removed on the main thread first. The provider
                    // delete runs on a new thread, so the ContentResolver call stays off the UI
                    // thread.
                    removeItem(validateAccount, position);
                    Runnable r = new Runnable() {
                        public void run() {
                            if (mContext != null) {
                                Uri uri =
                                        Uri.parse("content://com.android.email.provider/account");
                                mContext.getContentResolver()
                                        .delete(uri, "_id=\"" + accountId + "\"", null);
                            }
                        }
                    };
                    new Thread(r).start();
                }
            }
        });

        // If the account has no request yet, one is added unscheduled, so it runs only after a
        // retry.
        checkAndUpdateRequest(id, account, listItem);
        return convertView;
    }

    /**
     * Dropping the request first keeps computeNextRequest from choosing it. A worker already
     * running for it keeps its own reference and finishes.
     */
    public void removeItem(ValidateAccount validateAccount, int index) {
        if (mRequests != null) {
            if (validateAccount.account != null) {
                mRequests.remove(validateAccount.account.getId());
            }
        }
        if (mAccounts == null) {
            return;
        }
        // Removes by index; the delete listener passes the position captured when the row was
        // bound.
        mAccounts.remove(index);
        notifyDataSetChanged();
        finishIfNeeded();
    }

    /**
     * Finishes the activity when no rows remain, or when every remaining row has been added. For
     * example, with 3 rows of which 2 were added, deleting the third leaves a size of 2, which
     * equals the count of 2, so the activity finishes. Called by removeItem and by the worker
     * after a success.
     */
    private void finishIfNeeded() {
        if ((mAccounts == null || (mAccounts.size() <= 0
                || mAddedAccountsCount == mAccounts.size()))
                && mContext instanceof ValidateAccountActivity) {
            ((ValidateAccountActivity) mContext).finish();
        }
    }

    /**
     * Used on each bind, so a row whose request was missing gets one. The row's holder then
     * becomes the request's callback.
     */
    private void checkAndUpdateRequest(long accountId, Account account,
            ValidateAccountCallback aCallBack) {
        if (mRequests == null) {
            return;
        }
        if (mRequests.get(accountId) == null) {
            enQueueRequest(account, false);
        }
        updateRequests(accountId, aCallBack);
    }

    /**
     * A request that already exists for this id is kept and the new one is discarded, so its
     * scheduled flag and callback are preserved.
     */
    private void enQueueRequest(Account account, boolean shouldSchedule) {
        if (account == null || mRequests == null) {
            return;
        }
        BackgroundValidatorRequest aRequest = new BackgroundValidatorRequest(account,
                shouldSchedule);
        if (!mRequests.containsKey(account.getId())) {
            mRequests.put(account.getId(), aRequest);
        }
    }

    /**
     * A null callback is ignored, so a bound callback is never cleared here.
     */
    private void updateRequests(long accountId, ValidateAccountCallback aCallBack) {
        if (aCallBack == null) {
            return;
        }
        if (mRequests == null) {
            return;
        }
        BackgroundValidatorRequest request = mRequests.get(accountId);
        if (request != null) {
            request.setAccountCallback(aCallBack);
        }
    }

    private void startFirstRequestDelayed() {
        // After 500 ms the handler picks any scheduled request from the map.
        mUIHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_NEXT, 500);
    }

    /**
     * The flag is set first so that handler steps and the worker's checks stop. Then the dialog is
     * closed, queued messages are removed and the requests are cleared. A running worker is not
     * interrupted; it stops at its next isActivityStopped check.
     */
    public void stopProcessing() {
        isActivityStopped = true;
        dismissDialog();
        clearAllPendingMessages();
        clearRequests();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Clears all the messages that are internally handled by the handler instance.
     */
    private void clearAllPendingMessages() {
        // removeMessages alone is a no-op when nothing matches, so the hasMessages checks change
        // no outcome.
        if (mUIHandler.hasMessages(MSG_SCHEDULE_NEXT)) {
            mUIHandler.removeMessages(MSG_SCHEDULE_NEXT);
        }
        if (mUIHandler.hasMessages(MSG_START_VALIDATION)) {
            mUIHandler.removeMessages(MSG_START_VALIDATION);
        }
        if (mUIHandler.hasMessages(MSG_UPDATE_STATUS)) {
            mUIHandler.removeMessages(MSG_UPDATE_STATUS);
        }
        if (mUIHandler.hasMessages(MSG_SHOW_HIDDEN_AUTH_DIALOG)) {
            mUIHandler.removeMessages(MSG_SHOW_HIDDEN_AUTH_DIALOG);
        }
    }

    private void clearRequests() {
        // Clears the concurrent map on a new thread; readers on other threads see either entries
        // or none.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (mRequests != null) {
                    mRequests.clear();
                }
            }
        };
        thread.start();
    }

    /**
     * Callback to be implemented.
     */
    public interface ValidateAccountCallback {
        public void onStatusChanged(String aMessage);

        public void onProgressUpdate(boolean aVisibility);

        /**
         * Parameter order is (enabled, visibility), the reverse of
         * ValidateAccount.setButtonsState.
         */
        public void changeButtonState(boolean enabled, boolean visibility);

        public void onRetryClicked();
    }

    /**
     * Runs exactly one request. It sends status updates through sendUIUpdate and ends by clearing
     * isProcessingRequest and posting a follow-up message.
     */
    private class ValidatorThread extends Thread {
        private final BackgroundValidatorRequest mReq;

        public ValidatorThread(BackgroundValidatorRequest aRequest) {
            super("ValidatorThread");
            mReq = aRequest;
        }

        /**
         * The early return still clears the busy flag, but it posts no follow-up, so scheduling
         * waits for the next retry or dialog message.
         */
        public void run() {
            if (mContext == null || mReq == null || isActivityStopped()) {
                // The flag scheduleOrStart set is cleared, so a later request starts a thread.
                isProcessingRequest = false;
                return;
            }

            /* let UI know if validation start */
            sendUIUpdate(mReq.mCallBack, mContext
                    .getString(R.string.validate_account_query_rules_progress), true, false, true);
            // Blocks this thread until the add finishes or fails.
            int response = addToSystemAccountAndSync(mContext, mReq);
            final Message msg = mUIHandler.obtainMessage();

            switch (response) {
                case VALIDATE_RESPONSE_OK_SUCCESS:
                    // On success the activity may finish here, when all rows have been added,
                    // before the next request is scheduled.
                    finishIfNeeded();
                    msg.what = MSG_SCHEDULE_NEXT;
                    break;
                case VALIDATE_RESPONSE_OK_FAILURE:
                    msg.what = MSG_SHOW_HIDDEN_AUTH_DIALOG;
                    msg.obj = mReq;
                    break;
                case VALIDATE_RESPONSE_ERROR_FAILURE:
                    msg.what = MSG_SCHEDULE_NEXT;
                    break;
                case VALIDATE_RESPONSE_CANCEL:
                    msg.what = MSG_SCHEDULE_NEXT;
                    break;
                default:
                    msg.what = MSG_SCHEDULE_NEXT;
                    break;
            }
            // The busy flag is cleared before the message is sent. Otherwise the handler could
            // still see it set, mark the next request scheduled instead of starting it, and leave
            // no worker to pick it up.
            mReq.markScheduled(false);
            isProcessingRequest = false;
            mUIHandler.sendMessage(msg);
        }

        /**
         * Sends a MSG_UPDATE_STATUS message to the main thread. The arguments are (progress,
         * buttonEnabled, buttonVisibility); for example, the start call passes true, false, true
         * to show the spinner with visible but disabled buttons.
         */
        private void sendUIUpdate(Object obj, String aStatusMsg, boolean aProgressVisibility,
                boolean aButtonEnabled, boolean aButtonVisibility) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = MSG_UPDATE_STATUS;
            msg.obj = obj;
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_ACCOUNT_ID, mReq.mAccount.getId());
            bundle.putString(KEY_MESSAGE, aStatusMsg);
            bundle.putBoolean(KEY_PROGRESS_VISIBILITY, aProgressVisibility);
            bundle.putBoolean(KEY_PROGRESS_ENABLED, aButtonEnabled);
            bundle.putBoolean(KEY_BUTTON_VISIBILITY, aButtonVisibility);
            msg.setData(bundle);
            mUIHandler.sendMessage(msg);
        }

        /**
         * The worker thread runs the full add, and it blocks on the AccountManager future, so it
         * must stay off the UI thread. For EAS it checks settings first. It then clears
         * FLAGS_INCOMPLETE, deletes the old provider row and sets mId to -1 so commitSettings
         * stores a new row. It reloads that row by email address and creates the system account.
         * Every early exit returns VALIDATE_RESPONSE_CANCEL.
         */
        private int addToSystemAccountAndSync(Context context,
                BackgroundValidatorRequest lRequest) {
            // Nothing is shown on these early returns, so the row keeps the progress status sent
            // at the start.
            if (context == null) {
                return VALIDATE_RESPONSE_CANCEL;
            }
            int result = VALIDATE_RESPONSE_CANCEL;
            if (lRequest == null) {
                return result;
            }
            if (lRequest.mAccount == null || lRequest.mAccount.getProtocol(context) == null) {
                return result;
            }
            if (isActivityStopped()) {
                return result;
            }
            Account account = lRequest.mAccount;
            ErrorData errorData;
            boolean createSuccess = false;
            if (account.isEasAccount(context)) {
                errorData = checkEasAccountSettings(context, account);
                // Null covers a stopped activity, a missing settings bundle and any exception
                // thrown during the check.
                if (errorData == null) {
                    /* account settings check fails internally*/
                    sendUIUpdate(lRequest.mCallBack, context
                            .getString(R.string.validate_account_query_rules_failed), false, true,
                            true);
                    return VALIDATE_RESPONSE_CANCEL;
                }

                if (errorData.errorCode != MessagingException.NO_ERROR) {
                    LogUtils.i(TAG, "error during check settings. errorCode=" + errorData.errorCode);
                    // The credential prompt is shown only for AUTHENTICATION_FAILED; run then
                    // posts the dialog message carrying this request.
                    if (errorData.errorCode == MessagingException.AUTHENTICATION_FAILED) {
                        /* Show dialog for auth failure */
                        sendUIUpdate(lRequest.mCallBack, context
                                .getString(R.string.validate_account_show_credential_progress),
                                false, true, true);
                        return VALIDATE_RESPONSE_OK_FAILURE;
                    }
                    /* error code 7 lets the account setup go on */
                    if (MessagingException.SECURITY_POLICIES_REQUIRED != errorData.errorCode) {
                        if (MessagingException.SECURITY_POLICIES_UNSUPPORTED == errorData.errorCode) {
                            // errorMessage lists the unsupported policies, or is null when the
                            // bundle had no policy.
                            sendUIUpdate(lRequest.mCallBack, errorData.errorMessage, false, true,
                                    true);
                            return VALIDATE_RESPONSE_ERROR_FAILURE;
                        }
                        sendUIUpdate(lRequest.mCallBack, context
                                .getString(R.string.validate_account_query_rules_failed), false,
                                true, true);
                        return VALIDATE_RESPONSE_CANCEL;
                    }
                }
            }
            // For EAS accounts this point is reached only on NO_ERROR or
            // SECURITY_POLICIES_REQUIRED; all other codes have already returned.
            String protocol = account.getProtocol(context);
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
            HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
            if (isActivityStopped()) {
                return result;
            }
            account.setIsValidated(true);
            // When a receive auth exists, both auth objects are attached to the account. Otherwise
            // the getter is called again, and any auth it returns gets the protocol read earlier.
            if (recvAuth != null) {
                account.mHostAuthRecv = recvAuth;
                account.mHostAuthSend = sendAuth;
            } else {
                recvAuth = account.getOrCreateHostAuthRecv(context);
                if (recvAuth != null) {
                    recvAuth.mProtocol = protocol;
                }
            }
            // Only the incomplete bit is cleared. For example, a value of FLAGS_INCOMPLETE | X
            // becomes X.
            int flags = account.getFlags();
            flags &= ~Account.FLAGS_INCOMPLETE;
            account.setFlags(flags);
            if (isActivityStopped()) {
                /* activity is stopped, do not do sync settings. */
                return result;
            }
            // Deletes the previous stale record from db.
            Uri uri = Uri.parse("content://com.android.email.provider/account");
            mContext.getContentResolver().delete(uri, "_id=\"" + account.mId + "\"", null);
            account.mId = -1;
            AccountSettingsUtils.commitSettings(mContext, account);
            // The account is read back by address, not by id, because the new row's id is not
            // known here.
            Account savedAccount = Account.restoreAccountWithAddress(context,
                    account.getEmailAddress());
            // The array is read by position: index 0 is email, 1 is calendar and 2 is contacts.
            boolean[] syncInfoFromPreference = ATTAccountConfigurationService
                    .getSyncInfoFromPreference(context,
                            savedAccount.getEmailAddress());
            boolean syncEmail = syncInfoFromPreference[0];
            boolean syncCalendar = syncInfoFromPreference[1];
            boolean syncContacts = syncInfoFromPreference[2];

            AccountManagerFuture<Bundle> future = EmailServiceUtils
                    .setupAccountManagerAccount(context, savedAccount,
                            syncEmail, syncCalendar, syncContacts, null /* callback */);
            // A null future leaves createSuccess false, which leads to the failure path below.
            if (future != null) {
                try {
                    // Waits for AccountManager. Any of the three checked exceptions is logged and
                    // counted as a failed add.
                    future.getResult();
                    createSuccess = true;
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    LogUtils.e(TAG, "Exception while adding account to AccountManager");
                }
            }
            if (createSuccess) {
                result = VALIDATE_RESPONSE_OK_SUCCESS;
                // Incremented on the worker thread; finishIfNeeded compares it with the list size.
                mAddedAccountsCount++;
                /* Success in adding account */
                sendUIUpdate(lRequest.mCallBack, context
                        .getString(R.string.validate_account_query_rules_success),
                        false, false, false);
                // After a successful add, this enables the provider's services and requests a sync
                // of the saved account.
                EmailProvider.setServicesEnabledAsync(context);
                AccountUtils.syncAccount(context.getApplicationContext(), savedAccount);
                LogUtils.i(TAG, "Added account " + HwUtils.convertAddress(
                        savedAccount.getDisplayName()));
            } else {
                result = VALIDATE_RESPONSE_CANCEL;
                LogUtils.i(TAG, "add account failed");
                sendUIUpdate(lRequest.mCallBack, context
                        .getString(R.string.validate_account_query_rules_failed), false, true,
                        true);
                return result;
            }
            return result;
        }

    /**
     * Checks if the Eas account is valid. If it is not valid, returns the error data.
     */
        private ErrorData checkEasAccountSettings(Context context, Account account) {
            if (context == null || account == null) {
                return null;
            }
            if (isActivityStopped()) {
                return null;
            }
            if (account.isEasAccount(context)) {
                try {
                    Store store = Store.getInstance(account, context);
                    Bundle checkSettingsBundle = store.checkSettings();
                    if (checkSettingsBundle != null) {
                        int resultCode = checkSettingsBundle.getInt(
                                "validate_result_code");
                        String errorMessage = null;
                        account.mProtocolVersion = checkSettingsBundle.getString(
                                "validate_protocol_version");
                        Policy policy = checkSettingsBundle.getParcelable(
                                "validate_policy_set");
                        // A policy in the bundle turns its unsupported-policy text into the error
                        // message; otherwise the message stays null.
                        if (policy != null) {
                            errorMessage = context.getString(
                                    R.string.setup_eas_policey_error,
                                    policy.mProtocolPoliciesUnsupported);
                        }
                        return new ErrorData(resultCode, errorMessage);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "exception when doing account check settings");
                }
            } else {
                return new ErrorData(-1, null);
            }
            return null;
        }

        /**
         * Pairs the settings-check result code with an optional message for the caller.
         */
        private class ErrorData {
            public int errorCode;
            public String errorMessage;

            public ErrorData(int code, String msg) {
                errorCode = code;
                errorMessage = msg;
            }
        }
    }

    /**
     * One validation job per account. mAccount is fixed. mCallBack is rebound to the current row
     * holder by getView, the retry click and the dialog, and the worker reads it each time it
     * sends an update.
     */
    private class BackgroundValidatorRequest {
        public ValidateAccountCallback mCallBack;
        private final Account mAccount;
        /**
         * Marks the request for pickup by computeNextRequest. The flag is set while a worker is
         * busy and cleared when the request starts or finishes.
         */
        private boolean mIsScheduled = false;

        public BackgroundValidatorRequest(Account aAccount, boolean shouldSchedule) {
            mAccount = aAccount;
            mIsScheduled = shouldSchedule;
        }

        public void setAccountCallback(ValidateAccountCallback aCallBack) {
            mCallBack = aCallBack;
        }

        public void markScheduled(boolean flag) {
            mIsScheduled = flag;
        }

        public boolean isScheduled() {
            return mIsScheduled;
        }

        /**
         * Requests are equal when both accounts exist and have the same id; if either account is
         * null, the result is false.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BackgroundValidatorRequest) {
                BackgroundValidatorRequest backgroundValidatorRequest =
                        (BackgroundValidatorRequest) obj;
                if (mAccount == null || backgroundValidatorRequest.mAccount == null) {
                    return false;
                }
                return (mAccount.getId() == backgroundValidatorRequest.mAccount.getId());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
