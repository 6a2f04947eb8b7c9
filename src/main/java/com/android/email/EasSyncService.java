package com.android.email;

import android.content.ContentResolver;
import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.provider.GalError;
import com.android.email.provider.GalResult;
import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * The older Exchange engine's service of one account (and, for a collection's sync, one mailbox), written from its
 * callers (the engine's sync adapters, folder commands and settings parser). Its commands go over the program's own
 * Exchange transport: the account's sync thread posts them ({@link EasSyncThread#sendHttpClientPost}).
 */
public class EasSyncService {
    private static final String TAG = "EasSyncService";

    public final Context context;
    public final ContentResolver contentResolver;
    public final Account account;
    public Mailbox mailbox;
    /** Items handled in this sync (the adapters count them). */
    public int counter;

    private EasSyncThread mThread;

    public EasSyncService(Context context, Account account, Mailbox mailbox) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.account = account;
        this.mailbox = mailbox;
    }

    /** Sends a command (its WBXML body) with the account's policy key; the caller closes the answer. */
    public EasResponse postCommand(String cmd, byte[] bytes) throws IOException {
        if (mThread == null) {
            mThread = EasSyncThread.setupServiceForAccount(context, account);
            if (mThread == null) {
                throw new IOException(cmd + ": the account has no server settings");
            }
        }
        return mThread.sendHttpClientPost(cmd, bytes);
    }

    public void log(String... args) {
        Logging.log(TAG, (Object[]) args);
    }

    public void userLog(String text, int value) {
        Logging.log(TAG, text, value);
    }

    // Search (code page 15) and GAL (code page 16) tags
    private static final int SEARCH_SEARCH = 965;
    private static final int SEARCH_STORE = 967;
    private static final int SEARCH_NAME = 968;
    private static final int SEARCH_QUERY = 969;
    private static final int SEARCH_OPTIONS = 970;
    private static final int SEARCH_RANGE = 971;
    private static final int SEARCH_STATUS = 972;
    private static final int SEARCH_RESPONSE = 973;
    private static final int SEARCH_RESULT = 974;
    private static final int SEARCH_PROPERTIES = 975;
    private static final int SEARCH_TOTAL = 976;
    private static final String[] GAL_FIELDS = {"displayName", "workPhone", "office", "title", "company", "alias",
            "firstName", "lastName", "homePhone", "mobilePhone", "emailAddress"};
    private static final int GAL_FIRST = 1029;

    /**
     * Searches the account's global address list (GAL) for a name or address: at most limit entries from the
     * start-th on. Null when the account is gone; a GalError when the server refused or could not be reached.
     */
    public static GalResult searchGal(Context context, long accountId, String filter, int limit, int start) {
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null || filter == null || limit <= 0) {
            return null;
        }
        EasSyncService svc = new EasSyncService(context, account, null);
        try {
            Serializer s = new Serializer();
            s.start(SEARCH_SEARCH).start(SEARCH_STORE);
            s.data(SEARCH_NAME, "GAL").data(SEARCH_QUERY, filter);
            s.start(SEARCH_OPTIONS).data(SEARCH_RANGE, start + "-" + (start + limit - 1)).end();
            s.end().end().done();
            EasResponse resp = svc.postCommand("Search", s.toByteArray());
            try {
                if (resp.getStatus() != 200) {
                    return new GalError(resp.getStatus());
                }
                GalParser parser = new GalParser(resp.getInputStream());
                parser.parse();
                return parser.status == 1 ? parser.result : new GalError(parser.status);
            } finally {
                resp.close();
            }
        } catch (IOException e) {
            Logging.log(TAG, "GAL search failed: ", e.getMessage());
            return new GalError(-1);
        }
    }

    /** Reads the answer to a GAL search: its status (the last one given), its total and its entries. */
    private static final class GalParser extends Parser {
        final GalResult result = new GalResult();
        int status;

        GalParser(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            if (nextTag(0) != SEARCH_SEARCH) {
                throw new IOException("not a Search answer");
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == SEARCH_STATUS) {
                    status = getValueInt();
                } else if (tag == SEARCH_TOTAL) {
                    result.total = getValueInt();
                } else if (tag == SEARCH_PROPERTIES) {
                    GalResult.GalData data = new GalResult.GalData();
                    while (nextTag(SEARCH_PROPERTIES) != END) {
                        int field = tag - GAL_FIRST;
                        if (field >= 0 && field < GAL_FIELDS.length) {
                            data.put(GAL_FIELDS[field], getValue());
                        } else {
                            skipTag();
                        }
                    }
                    result.entries.add(data);
                } else if (tag != SEARCH_RESPONSE && tag != SEARCH_STORE && tag != SEARCH_RESULT) {
                    skipTag();
                }
            }
            return status == 1;
        }
    }
}
