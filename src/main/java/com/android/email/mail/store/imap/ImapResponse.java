package com.android.email.mail.store.imap;

/**
 * One response line of an IMAP server: tagged ("A12 OK ..."), untagged ("* 3 EXISTS") or a
 * continuation request ("+ ..."). Its elements are the words after the tag.
 */
public class ImapResponse extends ImapList {
    private final String mTag;
    private final boolean mIsContinuationRequest;

    /** {@code tag} is null for an untagged response. */
    public ImapResponse(String tag, boolean isContinuationRequest) {
        mTag = tag;
        mIsContinuationRequest = isContinuationRequest;
    }

    public static boolean isStatusResponse(String keyword) {
        return "OK".equalsIgnoreCase(keyword) || "NO".equalsIgnoreCase(keyword)
                || "BAD".equalsIgnoreCase(keyword) || "PREAUTH".equalsIgnoreCase(keyword)
                || "BYE".equalsIgnoreCase(keyword);
    }

    public boolean isTagged() {
        return mTag != null;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isContinuationRequest() {
        return mIsContinuationRequest;
    }

    public boolean isStatusResponse() {
        return isStatusResponse(getStringOrEmpty(0).getString());
    }

    public boolean isOk() {
        return is(0, "OK");
    }

    /**
     * Whether this is an untagged response whose element at {@code index} is
     * {@code responseType} ("* LIST ...", index 0; "* 3 EXISTS", index 1).
     */
    public boolean isDataResponse(int index, String responseType) {
        return !isTagged() && is(index, responseType);
    }

    /** The code in brackets of a status response ("OK [UIDVALIDITY 3857529045]"), or empty. */
    public ImapString getResponseCodeOrEmpty() {
        return isStatusResponse() ? getListOrEmpty(1).getStringOrEmpty(0) : ImapString.EMPTY;
    }
    /** The human-readable text of a status response, after its response code if it has one. */
    public ImapString getStatusResponseTextOrEmpty() {
        if (!isStatusResponse()) {
            return ImapString.EMPTY;
        }
        return getStringOrEmpty(getElementOrNone(1).isList() ? 2 : 1);
    }

    @Override
    public String toString() {
        String prefix = mIsContinuationRequest ? "+" : (mTag == null ? "*" : mTag);
        return "#" + prefix + "# " + super.toString();
    }

    /** Whether this is a mailbox's message count ("* 3 EXISTS"). */
    public boolean isExist() {
        return isDataResponse(1, "EXISTS");
    }

    /** Whether this lists uids that are gone from the mailbox ("* VANISHED (EARLIER) 41,43:116", QRESYNC). */
    public boolean isVanished() {
        return isDataResponse(0, "VANISHED");
    }

    /** Whether this is a message's data ("* 12 FETCH (...)"). */
    public boolean isFetch() {
        return isDataResponse(1, "FETCH");
    }
}
