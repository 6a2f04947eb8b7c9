/*
 * Stands in for a message list by inflating only a loading layout, while reporting mailbox id -1,
 * no mailbox, not an inbox and no data loaded. getInstance puts the account id both in the field
 * and in the arguments bundle. getAccountId can therefore recover it from the arguments when the
 * framework recreates the fragment and the field starts again at -1. When mailbox retrieval fails,
 * the list area is shown.
 */
package com.android.email.activity;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Mailbox;

/**
 * Message list placeholder that shows a loading screen for the given account ID.
 */
public class LoadingMessageListFragment extends MessageListFragmentBase {
    private long mAccountId = -1;

    private static final String ARG_ACCOUNT_ID = "accountId";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UiUtilities.installFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE)
            Log.d("Email", this + " onCreateView");

        // The layout is inflated with no parent, so the parent does not apply the layout XML's
        // root layout parameters.
        View result = inflater.inflate(R.layout.loading_list_fragment, null);
        return result;
    }

    @Override
    public long getMailboxId() {
        return -1L;
    }

    @Override
    public Mailbox getMailbox() {
        return null;
    }

    @Override
    public long getAccountId() {
        // -1 serves as the unset marker, so a missing argument or a stored id of -1 makes each
        // call read the arguments again and return -1.
        if (mAccountId == -1 && getArguments() != null) {
            mAccountId = getArguments().getLong(ARG_ACCOUNT_ID, -1);
        }
        return mAccountId;
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    @Override
    public boolean isInboxList() {
        return false;
    }

    @Override
    public boolean hasDataLoaded() {
        return false;
    }

    public static Fragment getInstance(long accountId) {
        LoadingMessageListFragment result = new LoadingMessageListFragment();
        result.mAccountId = accountId;
        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accountId);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onMailboxRetrievalFailed() {
        setListShown(true);
    }
}
