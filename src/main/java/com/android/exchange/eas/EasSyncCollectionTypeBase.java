package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * The base of the Huawei build's Exchange sync of one kind of collection (written from its
 * subclass, the task sync EasSyncTasks): what the collection adds to a Sync request, the parser of
 * the answer, the clean-up after it, and the PIM options shared by its kinds.
 */
public abstract class EasSyncCollectionTypeBase {
    private static final int SYNC_GET_CHANGES = 19;
    private static final int SYNC_WINDOW_SIZE = 21;
    private static final int SYNC_OPTIONS = 23;
    private static final int SYNC_FILTER_TYPE = 24;
    private static final int SYNC_DELETES_AS_MOVES = 30;
    private static final int BASE_BODY_PREFERENCE = 1093;
    private static final int BASE_TYPE = 1094;

    /** The traffic-stats flag of this collection's requests. */
    public abstract int getTrafficFlag();

    /** The parser of a Sync response of this collection. */
    public abstract AbstractSyncParser getParser(Context context, Account account, Mailbox mailbox,
            InputStream is) throws IOException;

    /** What the collection writes into the Collection element of a Sync request. */
    public abstract void setSyncOptions(Context context, Serializer s, double protocolVersion,
            Account account, Mailbox mailbox, boolean initialSync, int windowSize) throws IOException;

    /** Local work after a sync of the collection. */
    public abstract void cleanup(Context context, Account account);

    /** Whether the collection's sync is switched on for the account. */
    protected abstract boolean isSyncEnable();

    /**
     * The options of a contacts, calendar or tasks collection: deletes as moves, the changes, the
     * window, the filter where one is given and, from Exchange 12 on, plain-text bodies.
     */
    protected void setPimSyncOptions(Serializer s, String filter, double protocolVersion, int windowSize)
            throws IOException {
        s.tag(SYNC_DELETES_AS_MOVES);
        s.tag(SYNC_GET_CHANGES);
        s.data(SYNC_WINDOW_SIZE, Integer.toString(windowSize));
        s.start(SYNC_OPTIONS);
        if (filter != null) {
            s.data(SYNC_FILTER_TYPE, filter);
        }
        if (protocolVersion >= 12.0) {
            s.start(BASE_BODY_PREFERENCE).data(BASE_TYPE, "1").end();
        }
        s.end();
    }
}
