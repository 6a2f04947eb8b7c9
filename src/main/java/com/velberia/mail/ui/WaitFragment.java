/*
 * Shows a waiting screen and picks one of three layouts from the account state. If bit 0x10 of the
 * account's sync flags is set, it offers manual sync and a link to sync settings. If no account
 * was given, it shows a default view. Otherwise it shows a syncing view and schedules a 30-second
 * timeout on mHandler, which swaps in a retry view if it fires while that view is visible. Retry
 * requests an expedited manual sync and rearms the timeout. The manual-sync button restarts a
 * loader querying the account's manualSyncUri. updateAccount rebuilds the content in place, and
 * onDetach cancels pending messages.
 */
package com.velberia.mail.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.android.email.providers.Account;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.Fragment;
import com.norvavio.mail.core.sync.SyncDispatcher;
import com.velberia.mail.utils.safewrapper.SafeCursorLoader;

/**
 * The fragment containing an informative message telling the user that the message
 * list is loading.
 */
public class WaitFragment extends Fragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String ACCOUNT_KEY = "account";
    private static final String DEFAULT_KEY = "isDefault";
    public static final String NEED_FINISH = "NEED_FINISH";

    /**
     * Loader id for the manual sync query; each tap restarts the loader with this id, so it
     * queries again.
     */
    private static final int MANUAL_SYNC_LOADER = 0;

    // Account sync status bit meaning the account requires a manual sync.
    private static final int MANUAL_SYNC_STATUS = 0x10;

    private Account mAccount;
    // Whether WaitFragment is attached the activity without account (default state).
    private boolean mDefault;

    private LayoutInflater mInflater;
    private SwipeBackView mRootViewGroup;
    private View sync_layout;

    private View resetSyncLayout;

    private View nowSyncLayout;

    /**
     * 30 * 1000 milliseconds, so the timeout fires 30 seconds after it is scheduled.
     */
    private final static long DELAY_MINUTE = 30 * 1000;

    /**
     * Survives getContent rebuilds, so after a timeout updateAccount shows the retry view directly
     * instead of starting a new timer.
     */
    private boolean syncError = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts only while the activity is alive and the syncing layout exists and is still
            // visible.
            if (msg.what == MSG_TIME_OUT && getActivity() != null && !getActivity().isFinishing()) {
                if(null != sync_layout && sync_layout.getVisibility() == View.VISIBLE){
                    nowSyncLayout.setVisibility(View.GONE);
                    resetSyncLayout.setVisibility(View.VISIBLE);
                    syncError = true;

                    // Reports a statistics event for the timeout.
                    KingsoftAgent.onEventHappened("WPSMAIL_B33");
                }
            }
        }
    };

    public static final int MSG_TIME_OUT = 1;

    public WaitFragment() {
    }

    public static WaitFragment newInstance(Account account) {
        // Delegates with isDefault false.
        return newInstance(account, false);
    }

    public static WaitFragment newInstance(Account account, boolean isDefault) {
        final WaitFragment fragment = new WaitFragment();
        final Bundle args = new Bundle();
        // Stored in the arguments Bundle so the framework restores the values when it recreates
        // the fragment.
        args.putParcelable(ACCOUNT_KEY, account);
        args.putBoolean(DEFAULT_KEY, isDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.MiUiDefaultTheme);
        final Bundle args = getArguments();
        // Assumes arguments are present, so the fragment must be built through newInstance.
        mAccount = args.getParcelable(ACCOUNT_KEY);
        mDefault = args.getBoolean(DEFAULT_KEY, false);
    }

    @Override
    public void onDetach() {
        // A null token removes every pending callback and message, including the timeout, so
        // nothing touches the views after detach.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public android.view.View onInflateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        Utils.setActionBarBigTitleDisable(getActionBar());
        // Must be set before getContent runs, because getContent inflates with mInflater.
        mInflater = inflater;

        // The wait_container layout's root must be a SwipeBackView, or this cast throws.
        mRootViewGroup = (SwipeBackView) inflater.inflate(R.layout.wait_container,
                container, false /* attachToRoot */);

        View content = getContent(mRootViewGroup);
        mRootViewGroup.addView(content);

        return mRootViewGroup;
    }

    private View getContent(ViewGroup container) {
        final View view;

        // Bit test example: syncFlags 0x12 & 0x10 gives 0x10, selecting the manual layout; 0x02 &
        // 0x10 gives 0 and falls through.
        if (mAccount != null && (mAccount.syncFlags & MANUAL_SYNC_STATUS) == MANUAL_SYNC_STATUS) {
            view = mInflater.inflate(R.layout.wait_for_manual_sync, container, false);
            view.findViewById(R.id.manual_sync).setOnClickListener(this);
            view.findViewById(R.id.change_sync_settings).setOnClickListener(this);
        } else if (mDefault) {
            view = mInflater.inflate(R.layout.wait_default, container, false);
        } else {
            view = mInflater.inflate(R.layout.wait_for_sync, container, false);
            // Kept in fields because the timeout handler and the retry listener toggle these views
            // later.
            sync_layout = view.findViewById(R.id.sync_layout);
            resetSyncLayout = view.findViewById(R.id.sync_restart);
            nowSyncLayout = view.findViewById(R.id.sync_now);

            View sync_restart = view.findViewById(R.id.sync_restart_text);
            sync_restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared so a later rebuild schedules a fresh timeout rather than showing
                    // retry again.
                    syncError = false;

                    KingsoftAgent.onEventHappened("WPSMAIL_IL3A");

                    resetSyncLayout.setVisibility(View.GONE);
                    nowSyncLayout.setVisibility(View.VISIBLE);
                    sync_layout.setVisibility(View.VISIBLE);
                    requestSync(getActivity(), mAccount);
                    // Removing first keeps at most one pending timeout, so repeated taps restart
                    // the 30-second window.
                    mHandler.removeMessages(MSG_TIME_OUT);
                    mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DELAY_MINUTE);
                }
            });
            // After a timeout, a rebuild shows the retry view with no timer running.
            if(syncError){
                sync_layout.setVisibility(View.VISIBLE);
                resetSyncLayout.setVisibility(View.VISIBLE);
                nowSyncLayout.setVisibility(View.GONE);
            } else {
                sync_layout.setVisibility(View.VISIBLE);
                mHandler.removeMessages(MSG_TIME_OUT);
                mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DELAY_MINUTE);
            }
        }

        return view;
    }

    /**
     * Returns true for any context, including null; the instance overload just forwards
     * getActivity().
     */
    public synchronized static boolean isActivity(Context context) {
        return true;
    }

    synchronized boolean isActivity() {
        return isActivity(getActivity());
    }

    /**
     * Update with the newly set account and rebuild the displayed content.
     */
    public void updateAccount(Account account) {
        mAccount = account;
        // Before onInflateView has run, only the field is updated, and the content is built later
        // at inflation.
        if (mRootViewGroup != null) {
            mRootViewGroup.removeAllViews();
            mRootViewGroup.addView(getContent(mRootViewGroup));
        }
    }

    Account getAccount() {
        return mAccount;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, and every selected item below is reported as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return true;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.change_sync_settings) {
            Intent settings = new Intent(Settings.ACTION_SYNC_SETTINGS);
            // The sync settings screen is started in a new task.
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settings);
        } else if (id == R.id.manual_sync) {
            // This guard matters because onCreateLoader dereferences mAccount.manualSyncUri
            // without checking it.
            if (mAccount != null && mAccount.manualSyncUri != null) {
                getLoaderManagerX().restartLoader(MANUAL_SYNC_LOADER, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries with no projection, selection, selection arguments or sort order, and the
        // returned cursor is not read in onLoadFinished.
        return new SafeCursorLoader(getActivity(), mAccount.manualSyncUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Nothing to do.
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do.
    }

    private void requestSync(Context context, Account account) {
        // With no account there is nothing to sync, so the request is skipped.
        if (account == null) {
            return;
        }
        // The protocol's service info supplies the account type, which is paired with the email
        // address to name the platform sync account.
        final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(
                context, account.getProtocol(context));
        final android.accounts.Account systemAccount = new android.accounts.Account(
                account.getEmailAddress(), info.accountType);

        // Sized for the three flags below: a user-initiated sync that is not retried on failure
        // and is run ahead of queued syncs.
        final Bundle extras = new Bundle(3);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        SyncDispatcher.requestSync(systemAccount, EmailContent.AUTHORITY, extras);
    }
}
