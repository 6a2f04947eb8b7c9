package com.android.exchange.eas;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.huawei.exchange.utility.EasUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Syncs the contacts and calendar of one account by delegating to
 * {@link EasUtils#doContactsCalendarSync}.
 */
public class EasContactsCalendarSyncOperation extends EasOperation {
    private static final String LOG_TAG = "EasContactsCalendarSyncOperation";

    /**
     * Not read by this class; it is handed unchanged to doContactsCalendarSync in
     * performOperation.
     */
    final Bundle mSyncExtras;

    /**
     * Creates the operation, using the account stored in the provider under {@code accountId}.
     * @param context The caller's context.
     * @param accountId the account id to sync.
     * @param syncExtras the extras passed on to the sync.
     */
    public EasContactsCalendarSyncOperation(Context context, long accountId, Bundle syncExtras) {
        super(context, accountId);
        mSyncExtras = syncExtras;
    }

    /**
     * performOperation below is overridden and never calls this, getRequestEntity or
     * handleResponse, so a call to any of them is logged as unexpected.
     */
    @Override
    protected String getCommand() {
        LogUtils.e(LOG_TAG, "unexpected call to EasContactsCalendarSyncOperation.getCommand");
        return null;
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException {
        LogUtils.e(LOG_TAG, "unexpected call to EasContactsCalendarSyncOperation.getRequestEntity");
        return null;
    }

    @Override
    protected int handleResponse(final EasResponse response) throws IOException,
            CommandStatusException {
        // Responses are handled inside doContactsCalendarSync, which is called from performOperation.
        LogUtils.e(LOG_TAG, "unexpected call to EasContactsCalendarSyncOperation.handleResponse");
        return 0;
    }

    /**
     * Initializes the account and runs the contacts and calendar sync. {@inheritDoc}
     */
    @Override
    public int performOperation() {
        // If init fails, no sync is attempted and -10 is returned.
        if (!init(false)) {
            LogUtils.i(LOG_TAG, "Failed to initialize %d before operation EasFullSyncOperation",
                  getAccountId());
            return -10;
        }
        
        LogUtils.i(LOG_TAG, "performOperation->doContactsCalendarSync start;");

        // The sync sends its own requests and handles its own responses; its result is returned as
        // is.
        int result = EasUtils.doContactsCalendarSync(getContext(), getAccountId(), mSyncExtras);

        LogUtils.i(LOG_TAG, "performOperation->end, result:" + result);
        return result;
    }
}
