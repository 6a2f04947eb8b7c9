/*
 * Keeps process-wide search state in static fields: the current search parameters, the
 * server-search flags, the selected search type, the focus flag and the search status. It uses
 * that state to decide what to highlight and whether an online-search footer is shown. Search
 * parameters travel as Uri query parameters or Bundles under the same five keys, built by
 * constructBundle and read back by SearchUriParams. setCurrentSearchUriParams must run before the
 * highlight, footer and query getters report anything; until then they give false, an empty query
 * or type -1. Listeners added for search-type changes are called by dispatchSearchTypeChange, and
 * clearSearchStatusInHelper resets the status, parameters and server flags together.
 */
package com.huawei.mail.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.TextUtilities;
import com.android.email.browse.ConversationCursor;
import com.google.common.collect.Lists;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Helpers for the search function.
public class SearchHelper {

    /**
     * Current search uri params; null when not in a search result.
     */
    private static SearchUriParams sSearchUriParams = null;

    /**
     * Starts true; only setIsFocusSearchView and getIsFocusSearchView touch it here.
     */
    private static boolean mIsFocusSearchView = true;

    /**
     * Read by updateSearchFlagStatus to decide whether the server flags are reset or this flag is
     * re-armed.
     */
    private static boolean sIsDoLocalSearch = true; // whether do local search

    /**
     * Current search on server status.
     */
    private static SearchStatus mSearchStatus = null;

    /**
     * Set back to false by updateSearchFlagStatus after a local search, and by
     * clearSearchStatusInHelper.
     */
    private static boolean sSearchOnServer = false;

    /**
     * Starts true and is set back to true in the same two places that clear sSearchOnServer.
     */
    private static boolean sIsFirstSearchOnServer = true;

    /**
     * Only setHighlightColor writes it; highlight takes its span color from ImmersionStyleHelper
     * instead.
     */
    private static int sHighlightColor = Color.BLACK;

    // the selected search type.
    private static int sSearchType = -1;

    /**
     * addSearchTypeChangeListener refuses duplicates; removeSearchTypeChangeListener drops every
     * entry at once.
     */
    private static final ArrayList<Callbacks> mSearchTypeChangeListener = Lists.newArrayList();

    /**
     * Check whether the specified Uri is for a search.Currently, it is enough
     * to search query parameter only.
     *
     * @param uri Uri of parse.
     * @return if uri is for a search , return true, or else false.
     */
    public static boolean hasQueryInUri(Uri uri) {
        // Only a null parameter counts as absent, so "?query=" with an empty value still reports a
        // search. Exceptions from getQueryParameter, such as those raised for opaque Uris, are
        // logged and give false.
        boolean hasQuery = false;
        if (uri == null) {
            return hasQuery;
        }
        try {
            String query = uri.getQueryParameter("query");
            if (query != null) {
                hasQuery = true;
            }
        } catch (Exception ex) {
            SearchHelper.w("hwsearch", "hasQueryInUri->ex:"
                    + ex.getMessage(), ex);
        }
        return hasQuery;
    }

    /**
     * Type 0 is also the only type for which snippets and message bodies are highlighted.
     */
    public static boolean isAllType(int searchType) {
        return searchType == 0;
    }

    /**
     * With no current search parameters the footer is never shown.
     */
    public static boolean isShowFooter(String protocol, int mailboxType) {
        if (sSearchUriParams == null) {
            return false;
        }
        return isShowFooter(sSearchUriParams, protocol, mailboxType);
    }

    /**
     * Hides only for EAS accounts whose current search type is not 0; with no current search it
     * returns false.
     */
    public static boolean isHideFooterInExchange(String protocol) {
        if (sSearchUriParams == null) {
            return false;
        }

        boolean isHide = false;
        boolean isEasAccount = HwUtils.isEasAccount(protocol);
        if (isEasAccount && !SearchHelper.isAllType(sSearchUriParams.getSearchType())) {
            isHide = true;
        }
        return isHide;
    }

    /**
     * Shows only when all five hold: not a draft or outbox mailbox, not a virtual mailbox, not the
     * combined account, an IMAP or EAS protocol, and a non-empty query. EAS is then turned off
     * again when isMoxierEngine is true. Example: an IMAP inbox with query "abc" gives true; the
     * same inbox with an empty query gives false.
     */
    private static boolean isShowFooter(final SearchUriParams searchUriParams, String protocol,
            int mailboxType) {
        boolean isShow = false;
        long virtualMailboxId = searchUriParams.getVirtualMailboxId();

        boolean isCombinedAccount = searchUriParams.isCombinedAccount();
        boolean isMagicMailBox = HwUtils.isVirtualMailbox(virtualMailboxId);
        boolean isDraftOrOutBox = HwUtils.isDraftOrOutbox(mailboxType);
        boolean isEas = HwUtils.isEasAccount(protocol);
        boolean isQueryEmpty = searchUriParams.isQueryEmpty();

        boolean isShowOnlineSearchAccount = HwUtils.isImapAccount(protocol) || isEas;
        if (!isDraftOrOutBox && !isMagicMailBox && !isCombinedAccount && isShowOnlineSearchAccount
                && !isQueryEmpty) {
            isShow = true;
        }

        if (isShow && isEas && HwUtils.isMoxierEngine()) {
            isShow = false;
        }

        return isShow;
    }

    public static Bundle constructBundle(String query, long accountId, long virtualMailboxId,
            long folderId, int searchType) {
        // Capacity 5 matches the five keys below, which are the keys SearchUriParams(Bundle) reads
        // back.
        final Bundle args = new Bundle(5);
        args.putString("query", query);
        args.putLong("account_id", accountId);
        args.putLong("virtual_mailbox_id", virtualMailboxId);
        args.putLong("folder_id", folderId);
        args.putInt("search_type", searchType);
        return args;
    }

    /**
     * Highlights only for search types 0 and 1. Matching runs over subject.toString(), bounded by
     * subjectText's length. If subjectText is longer than the subject, highlight's range check
     * returns without adding spans.
     */
    public static void highlightSubject(Spannable subject, String subjectText, Context context) {
        if (TextUtils.isEmpty(subjectText) || subject == null) {
            return;
        }

        if (isHighlightSubject()) {
            String currentQueryKey = getCurrentQuery();
            highlight(subject.toString(), 0, subjectText.length(), subject, currentQueryKey, context);
        }
    }

    /**
     * Only search type 0 highlights snippets.
     */
    public static void highlightSnippet(Spannable snippet, String snippetText, Context context) {

        if (TextUtils.isEmpty(snippetText) || snippet == null) {
            return;
        }
        if (isHighlightSnippet()) {
            String currentQueryKey = getCurrentQuery();
            highlight(snippet.toString(), 0, snippetText.length(), snippet, currentQueryKey, context);
        }
    }

    /**
     * Any cursor that is not a ConversationCursor is ignored. The mailbox type comes from the
     * cursor extras, and a missing "mailbox_type" (-1) turns highlighting off.
     */
    public static void highlightSender(Spannable sender, Cursor c, Context context) {

        if (sender == null || !(c instanceof ConversationCursor)) {
            return;
        }

        Bundle b = ((ConversationCursor) c).getExtras();
        int mailboxType = b.getInt("mailbox_type", -1);

        if (!isHighlightSender(mailboxType)) {
            return;
        }
        String currentQueryKey = getCurrentQuery();
        String senderStr = sender.toString();
        highlight(senderStr, 0, senderStr.length(), sender, currentQueryKey, context);
    }

    /**
     * tagEndPos is the inclusive last index. Example: tagPos 0 and tagLength 5 give tagEndPos 4,
     * so a match must start at 0 or later and end at 5 or earlier.
     */
    private static void highlight(String tagString, int tagPos, int tagLength, Spannable target,
            String currentQueryKey, Context context) {
        int tagEndPos = tagPos + tagLength - 1;

        if (TextUtils.isEmpty(tagString) || target == null || TextUtils.isEmpty(currentQueryKey)
                || tagLength <= 0) {
            return;
        }

        // The window must lie wholly inside tagString, or nothing is highlighted.
        if (tagPos < 0 || tagPos >= tagString.length() || tagEndPos < 0
                || tagEndPos >= tagString.length()) {
            return;
        }

        int colorSet = ImmersionStyleHelper
                .getControlColor(context.getResources());

        // A 0 from ImmersionStyleHelper falls back to the app's toggle-button color resource.
        if (colorSet == 0) {
            colorSet = context.getColor(R.color.checked_toggle_button_color);
        }
        // escape regex metacharacters so the query is matched literally
        currentQueryKey = formatRegexMetaCharactor(currentQueryKey);

        int length = tagString.length();
        try {
            Pattern p = Pattern.compile(currentQueryKey, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tagString);
            // Example: query "a.b" is escaped to "a\.b" and matched without case against "A.B and
            // a.b", giving spans at 0 to 3 and 8 to 11.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                // A match gets a span only if it lies inside [tagPos, tagEndPos + 1].
                if (isLegal(length, start, end) && start >= tagPos) {
                    if (end <= tagEndPos + 1) {
                        ForegroundColorSpan foreground = new ForegroundColorSpan(colorSet);
                        target.setSpan(foreground, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure stops the loop, but spans already set stay on the target.
            SearchHelper.w("hwsearch",
                    "highlight->pattern ex:" + ex.getMessage(), ex);
        }

    }

    /**
     * Bounds include the length itself, because a match end offset may equal it.
     */
    private static boolean isLegal(int legnth, int start, int end) {
        if (start < 0 || start > legnth || end < 0 || end > legnth) {
            return false;
        }
        return true;
    }

    /**
     * Escapes each of the 13 characters backslash . ^ $ | * + ? ( ) [ { } by prefixing a
     * backslash. Example: "a+b" becomes "a\+b". Null or empty input is returned unchanged.
     */
    private static String formatRegexMetaCharactor(String str) {
        String rtnStr = str;
        if (str == null || str.length() == 0) {
            return rtnStr;
        }

        // Backslash comes first in the list, so the backslashes added for later characters are not
        // escaped a second time.
        int len = "\\.^$|*+?()[{}".length();
        for (int i = 0; i < len; i++) {
            try {
                String tempStr = String.valueOf("\\.^$|*+?()[{}".charAt(i));
                // String.replace replaces every literal occurrence, not only the first.
                rtnStr = rtnStr.replace(tempStr, "\\" + tempStr);
            } catch (Exception ex) {
                SearchHelper.w("hwsearch",
                        "formatRegexMetaCharactor-> ex:" + ex.getMessage(), ex);
            }
        }

        return rtnStr;
    }

    public static void setCurrentSearchUriParams(SearchUriParams searchUriParams) {
        sSearchUriParams = searchUriParams;
    }

    public static SearchUriParams getCurrentSearchUriParams() {
        return sSearchUriParams;
    }

    public static void resetSearchUriParams() {
        sSearchUriParams = null;
    }

    /**
     * The empty string makes highlight return early, so nothing is highlighted outside a search.
     */
    public static String getCurrentQuery() {
        return sSearchUriParams != null ? sSearchUriParams.getQuery() : "";
    }

    public static boolean isInsearchResult() {
        return sSearchUriParams != null;
    }

    /**
     * Bodies are highlighted only in a search result of type 0.
     */
    public static boolean isHighlightBody() {
        return isInsearchResult()
                && getCurrentSearchType() == 0;
    }

    /**
     * Highlights the query twice: first as typed, then HTML-encoded, so terms with &, <, > or
     * non-ASCII characters also match as they appear in the HTML source. Example: "a&b" is also
     * searched as "a&amp;b". bodyHtml is reassigned only after both calls succeed, so on any
     * exception the original body is returned.
     */
    public static String highlightHtml(String bodyHtml) {
        if (TextUtils.isEmpty(bodyHtml)) {
            return bodyHtml;
        }
        try {
            String currentQueryKey = getCurrentQuery();
            String encodeQuery = encodeQuery(currentQueryKey);
            String highlightSimpleQuery = TextUtilities.highlightTermsInHtml(bodyHtml,
                    currentQueryKey);
            bodyHtml = TextUtilities.highlightTermsInHtml(highlightSimpleQuery, encodeQuery);
        } catch (Exception ex) {
            SearchHelper.w("hwsearch",
                    "highlightHtml->ex:" + ex.getMessage(), ex);
        }
        return bodyHtml;
    }

    /**
     * A null query throws NullPointerException here, which the handler in highlightHtml catches
     * and logs.
     */
    private static String encodeQuery(String currentQueryKey) {
        StringBuilder out = new StringBuilder();
        withinStyle(out, currentQueryKey, 0, currentQueryKey.length());
        return out.toString();
    }

    /**
     * Appends the content of `text' between `start' and `end' to `out',
     * encoding angle brackets, ampersands, runs of spaces and characters
     * outside printable ASCII as HTML entities.
     *
     * @param out The output to append the styles to.
     * @param text The text to add styles to.
     * @param start The position where the styles should be added.
     * @param end The position where the styles should end.
     */
    private static void withinStyle(StringBuilder out, CharSequence text, int start, int end) {
        // Runs of spaces become one "&nbsp;" per extra space followed by a single plain space. For
        // example, three spaces become "&nbsp;&nbsp; ". Characters below ' ' or above 0x7E become
        // numeric entities, e.g. 'é' (233) becomes "&#233;".
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);

            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c > 0x7E || c < ' ') {
                out.append("&#");
                out.append((int) c);
                out.append(";");
            } else if (c == ' ') {
                // Consumes the extra spaces by advancing i, so the outer loop does not visit them
                // again. A single space is written as one plain space.
                while (i + 1 < end && text.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            } else {
                out.append(c);
            }
        }
    }

    /**
     * -1 when there is no current search, which no highlight check accepts.
     */
    public static int getCurrentSearchType() {
        int currentSearchType = -1;
        SearchUriParams searchUriParams = getCurrentSearchUriParams();
        if (searchUriParams != null) {
            currentSearchType = searchUriParams.getSearchType();
        }
        return currentSearchType;
    }

    /**
     * Subjects are highlighted for search types 0 and 1.
     */
    private static boolean isHighlightSubject() {
        boolean isHighlight = false;
        int currentSearchType = getCurrentSearchType();
        if (currentSearchType == 1
                || currentSearchType == 0) {
            isHighlight = true;
        }
        return isHighlight;
    }

    private static boolean isHighlightSnippet() {
        boolean isHighlight = false;
        int currentSearchType = getCurrentSearchType();
        if (currentSearchType == 0) {
            isHighlight = true;
        }
        return isHighlight;
    }

    /**
     * Type 0 highlights senders everywhere. Type 3 highlights only in draft, sent or outbox
     * mailboxes, and type 2 only outside them. Example: type 2 in the sent mailbox gives false.
     */
    private static boolean isHighlightSender(int mailboxType) {
        boolean isHighlight = false;
        if (mailboxType == -1) {
            return isHighlight;
        }

        int currentSearchType = getCurrentSearchType();
        switch (currentSearchType) {
            case 0:
                isHighlight = true;
                break;
            case 3:
                isHighlight = HwUtils.isDraftOrSentOrOutbox(mailboxType) ? true : false;
                break;
            case 2:
                isHighlight = HwUtils.isDraftOrSentOrOutbox(mailboxType) ? false : true;
                break;
            default:
                break;
        }
        return isHighlight;
    }

    /**
     * The color is passed on as hex with alpha included. Example: Color.BLACK (0xFF000000) becomes
     * "#ff000000".
     */
    public static void setHighlightColor(int color) {
        sHighlightColor = color;
        String highlightColor = "#" + Integer.toHexString(sHighlightColor);
        TextUtilities.setHighlightColor(highlightColor);
    }

    public static void clearFocusOnSearchView(View searchWidget) {
        LogUtils.d("hwsearch", "clearFocusOnSearchView->");
        if (searchWidget != null) {
            searchWidget.clearFocus();
        }
    }

    public static boolean getSearchOnSeverFlag() {
        return sSearchOnServer;
    }

    public static void setSearchOnSeverFlag(boolean searchOnServer) {
        sSearchOnServer = searchOnServer;
    }

    public static boolean getIsFirstSearchOnServer() {
        return sIsFirstSearchOnServer;
    }

    public static void setIsFirstSearchOnServer(boolean flag) {
        sIsFirstSearchOnServer = flag;
    }

    public static String combinedUriString(String authority, String path, String id) {
        return "content://" + authority + "/" + path + "/" + id;
    }

    public static void setSearchStatus(SearchStatus mAutoSearchStatus) {
        SearchHelper.mSearchStatus = mAutoSearchStatus;
    }

    public static SearchStatus getSearchStatus() {
        return SearchHelper.mSearchStatus;
    }

    /**
     * Logs only when LogUtils.getHwLog() is true, and otherwise returns 0. The message gets a
     * "hwsearch->" prefix.
     */
    public static int i(String tag, String msg) {
        int rtn = 0;
        if (LogUtils.getHwLog()) {
            rtn = LogUtils.i(tag, "hwsearch->" + msg);
        }

        return rtn;
    }

    public static int w(String tag, String msg) {
        return LogUtils.w(tag, "hwsearch->" + msg);
    }

    /**
     * Unlike the two-argument form, this overload adds no prefix to the message.
     */
    public static int w(String tag, String msg, Throwable tr) {
        return LogUtils.w(tag, msg, tr);
    }

    public static void setIsDoLocalSearch(boolean isDoLocalSearch) {
        sIsDoLocalSearch = isDoLocalSearch;
    }

    public static boolean getIsDoLocalSearch() {
        return sIsDoLocalSearch;
    }

    /**
     * After a local search, the server flags are reset. Otherwise only the local flag is re-armed
     * and the server flags stay untouched, so one call after a server search leaves them set and
     * the next call clears them.
     */
    public static void updateSearchFlagStatus() {
        if (getIsDoLocalSearch()) {
            setSearchOnSeverFlag(false);
            setIsFirstSearchOnServer(true);
        } else {
            setIsDoLocalSearch(true);
        }
    }

    /**
     * The platform view id is resolved at run time. If it is not found, findViewById gives null
     * and nothing changes. A null searchView or a frame that is not a LinearLayout throws inside
     * the try and is logged.
     */
    public static void updateSearchFramePadding(SearchView searchView) {
        try {
            // Clear the padding of the platform's android:id/search_edit_frame.
            int searchFrameId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_edit_frame", null, null);
            LinearLayout search_frame = (LinearLayout) searchView.findViewById(searchFrameId);
            if (search_frame != null) {
                search_frame.setPadding(0, 0, 0, 0);
            }
        } catch (Exception ex) {
            LogUtils.e("hwsearch", "updateSearchFramePadding->ex:", ex);
        }
    }

    public static void setIsFocusSearchView(boolean isFocused) {
        i("hwsearch", "setIsFocusSearchView->flag:" + isFocused);
        mIsFocusSearchView = isFocused;
    }

    public static boolean getIsFocusSearchView() {
        return mIsFocusSearchView;
    }

    /**
     * Leaves sIsDoLocalSearch, sSearchType, the focus flag and the listeners unchanged.
     */
    public static void clearSearchStatusInHelper() {
        setSearchStatus(null);
        resetSearchUriParams();
        setSearchOnSeverFlag(false);
        setIsFirstSearchOnServer(true);
    }

    /**
     * Same five keys as constructBundle, plus "aggregation_id".
     */
    public static Bundle constructBundleForAggregationGroup(String query, long accountId,
            long virtualMailboxId, long folderId, int searchType, String aggregationId) {
        Bundle args = constructBundle(query, accountId, virtualMailboxId, folderId, searchType);
        args.putString("aggregation_id", aggregationId);
        return args;
    }

    /**
     * A missing or empty aggregation id gives false.
     */
    public static boolean isAggregationGroupSearchUri(Uri uri) {
        return uri != null
                && !TextUtils.isEmpty(uri.getQueryParameter("aggregation_id"));
    }

    /**
     * Held apart from the current params' search type. It starts at -1 until setSearchType or
     * setDefaultSearchType (0) runs.
     */
    public static int getSearchType() {
        return sSearchType;
    }

    public static void setSearchType(int searchType) {
        LogUtils.d("hwsearch", "setSearchType : " + searchType);
        sSearchType = searchType;
    }

    public static void setDefaultSearchType() {
        setSearchType(0);
    }

    public static void addSearchTypeChangeListener(Callbacks callbacks) {
        // contains uses equals, so an equal callback is not added twice.
        if (!mSearchTypeChangeListener.contains(callbacks)) {
            mSearchTypeChangeListener.add(callbacks);
        }
    }

    /**
     * Removes every listener, whoever registered it.
     */
    public static void removeSearchTypeChangeListener() {
        mSearchTypeChangeListener.clear();
    }

    public static void dispatchSearchTypeChange() {
        // Iterating a copy lets callbacks add or remove listeners during dispatch without shifting
        // indices or raising ConcurrentModificationException.
        ArrayList<Callbacks> listenerSnapshot = new ArrayList<Callbacks>(
                mSearchTypeChangeListener);
        final int searchListenerCount = listenerSnapshot.size();
        for (int i = 0; i < searchListenerCount; i++) {
            Callbacks callbacks = listenerSnapshot.get(i);
            LogUtils.d("hwsearch", "dispatchSearchTypeChange-->callbacks : " + callbacks);
            callbacks.onSearchTypeChange();
        }
    }

    /**
     * Implemented by listeners that dispatchSearchTypeChange calls with no arguments.
     */
    public interface Callbacks {
        public void onSearchTypeChange();
    }

    /**
     * Search params read from a search uri or bundle.
     */
    public static class SearchUriParams {
        /**
         * These defaults remain when the Uri constructor gets null.
         */
        private String mQuery = "";

        private long mAccountId = -1;

        private long mVirtualMailboxId = -1;

        private long mFolderId = -1;

        /**
         * Type 2 is the fallback for both a missing Uri and an unparsable "search_type".
         */
        private int mSearchType = 2;

        /**
         * Missing or unparsable numbers fall back to type 2 and ids of -1. Example:
         * "search_type=abc" gives 2. A missing "query" stores null, which isQueryEmpty treats as
         * empty.
         */
        public SearchUriParams(Uri searchUri) {
            if (searchUri == null) {
                return;
            }
            String query = searchUri.getQueryParameter("query");
            String folderId = searchUri.getQueryParameter("folder_id");
            String searchType = searchUri.getQueryParameter("search_type");
            String virtualMailboxId = searchUri
                    .getQueryParameter("virtual_mailbox_id");
            String accountId = searchUri.getQueryParameter("account_id");

            int searchType_i = parseInt(searchType, 2);
            long folderId_l = parseLong(folderId, -1);
            long virtualMailboxId_l = parseLong(virtualMailboxId, -1);
            long accountId_l = parseLong(accountId, -1);
            init(query, accountId_l, virtualMailboxId_l, folderId_l, searchType_i);
        }

        /**
         * args must be non-null. Missing keys read as 0 for the ids and type, not -1 or 2, and a
         * missing query reads as null.
         */
        public SearchUriParams(Bundle args) {
            String query = args.getString("query");
            long folderId = args.getLong("folder_id");
            int searchType = args.getInt("search_type");
            long virtualMailboxId = args.getLong("virtual_mailbox_id");
            long accountId = args.getLong("account_id");
            init(query, accountId, virtualMailboxId, folderId, searchType);
        }

        public String getQuery() {
            return mQuery;
        }

        public boolean isQueryEmpty() {
            return TextUtils.isEmpty(mQuery);
        }

        /**
         * True only when the account id equals this exact constant; isShowFooter then hides the
         * footer.
         */
        public boolean isCombinedAccount() {
            return 268435456L == mAccountId;
        }

        public long getAccountId() {
            return mAccountId;
        }

        public void setAccountId(long accountId) {
            mAccountId = accountId;
        }

        public long getVirtualMailboxId() {
            return mVirtualMailboxId;
        }

        public long getFolderId() {
            return mFolderId;
        }

        public void setFolderId(long folderId) {
            mFolderId = folderId;
        }

        public int getSearchType() {
            return mSearchType;
        }

        /**
         * A null or malformed string raises an exception that is logged, and the default is
         * returned. Example: parseLong("12x", -1) gives -1. Absent parameters are logged too.
         */
        public static long parseLong(String str, long defValue) {
            long rtn = defValue;
            try {
                rtn = Long.parseLong(str);
            } catch (Exception ex) {
                SearchHelper.w("hwsearch",
                        "parseLong->ex:" + ex.getMessage(), ex);
            }

            return rtn;
        }

        public static int parseInt(String str, int defValue) {
            int rtn = defValue;
            try {
                rtn = Integer.parseInt(str);
            } catch (Exception ex) {
                SearchHelper.w("hwsearch",
                        "parseInt->ex:" + ex.getMessage(), ex);
            }

            return rtn;
        }

        /**
         * The query is stored as given, including null.
         */
        private void init(String query, long accountId, long virtualMailboxId, long folderId,
                int searchType) {
            mQuery = query;
            mFolderId = folderId;
            mSearchType = searchType;
            mVirtualMailboxId = virtualMailboxId;
            mAccountId = accountId;
        }

        /**
         * Writes the same five keys both constructors read, so a Uri built from them round-trips
         * the values.
         */
        public void appendQueryParameter(Uri.Builder searchBuilder) {
            searchBuilder.appendQueryParameter("query", mQuery);
            searchBuilder.appendQueryParameter("folder_id",
                    String.valueOf(mFolderId));
            searchBuilder.appendQueryParameter("search_type",
                    String.valueOf(mSearchType));
            searchBuilder.appendQueryParameter("virtual_mailbox_id",
                    String.valueOf(mVirtualMailboxId));
            searchBuilder.appendQueryParameter("account_id",
                    String.valueOf(mAccountId));
        }

        @Override
        public String toString() {
            // The query is left out of this text.
            return "mSearchType:" + mSearchType + " ;mFolderId:" + mFolderId
                    + "; mVirtualMailboxId:"
                    + mVirtualMailboxId + "; mAccountId:" + mAccountId;
        }
    }

    /**
     * Holds a query and search type for setSearchStatus and getSearchStatus.
     * clearSearchStatusInHelper drops it.
     */
    public static class SearchStatus {

        private String mQuery = "";

        private int mSearchType = 2;

        public SearchStatus(String query, int searchType) {
            mQuery = query;
            mSearchType = searchType;
        }

        public String getQuery() {
            return mQuery;
        }

        public int getSearchType() {
            return mSearchType;
        }

        @Override
        public String toString() {
            return "mSearchType:" + mSearchType;
        }
    }

    public static class AggregationSearchParams extends SearchUriParams {
        private String mAggregationId = "";

        /**
         * The aggregation id stays "" for a null Uri and becomes null when the parameter is
         * absent.
         */
        public AggregationSearchParams(Uri searchUri) {
            super(searchUri);
            if (searchUri != null) {
                mAggregationId = searchUri.getQueryParameter(
                        "aggregation_id");
            }
        }

        /**
         * args must be non-null, as in the base constructor. A missing "aggregation_id" gives
         * null.
         */
        public AggregationSearchParams(Bundle args) {
            super(args);
            mAggregationId = args.getString("aggregation_id");
        }

        public String getAggregationId() {
            return mAggregationId;
        }

        /**
         * Adds "aggregation_id" after the five base parameters.
         */
        @Override
        public void appendQueryParameter(Uri.Builder searchBuilder) {
            super.appendQueryParameter(searchBuilder);
            searchBuilder.appendQueryParameter("aggregation_id",
                    mAggregationId);
        }
    }

}
