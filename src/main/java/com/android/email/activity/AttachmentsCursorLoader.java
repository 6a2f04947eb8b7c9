/*
 * Loads, on a background thread with throttled updates, the attachments for the current
 * message-list context, then hides rows the list should not show. loadInBackground picks the join
 * URI and sort order by whether conversations are supported. It then builds a selection from the
 * context: combined inbox, combined VIP, search or filtered mailbox, or a plain mailbox. Every
 * selection passes through setSelection, which appends the hidden-account exclusion. The query
 * result is wrapped in AttachmentFilterCursor, whose AttachmentFilterProvider scans all rows once
 * up front and records the ids to skip: small images, files that are neither media nor a document
 * type, and repeats of the same name and rounded size.
 */
package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.amazon.pim.utils.IdFilterCursor;
import com.amazon.pim.utils.IdFilterProvider;
import com.android.email.AttachmentInfo;
import com.android.email.MessageListContext;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.provider.ConversationHelper;
import com.android.email.provider.VIPQueryCache;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AttachmentsCursorLoader extends ThrottlingCursorLoader {

    /**
     * Used when conversations are unsupported: newest server timestamp first, with file name
     * breaking ties.
     */
    private static final String MESSAGE_JOIN_SORT_ORDER = "syncServerTimeStamp desc, fileName";
    /**
     * Default order: conversation timestamp first, then server timestamp and file name as
     * tie-breakers.
     */
    private static final String CONVERSATION_JOIN_SORT_ORDER =
            "conversationTimestamp desc, syncServerTimeStamp desc, fileName";
    /**
     * Read on every load to choose the URI, sort order and selection; it is held by reference, so
     * changes made by its owner apply on the next load.
     */
    private MessageListContext mListContext;

    public AttachmentsCursorLoader(Context context, MessageListContext mailboxListContext,
            int minUpdatePeriod, int maxUpdatePeriod) {
        // Starts on the conversation join; loadInBackground switches to the message join when
        // conversations are not supported for the context.
        super(context, EmailContent.Attachment.CONVERSATION_JOIN_URI,
                AttachmentInfo.MESSAGE_JOIN_PROJECTION, null, null,
                CONVERSATION_JOIN_SORT_ORDER, minUpdatePeriod, maxUpdatePeriod);
        mListContext = mailboxListContext;
    }

    /**
     * Every selection, including the ones loadInBackground sets, is ANDed with the hidden-account
     * clause on accountKey; e.g. "a=1" becomes "a=1 AND <clause>", and an empty or null selection
     * yields the clause alone. The suffix does not pile up across loads because each call rebuilds
     * from the string passed in.
     */
    @Override
    public void setSelection(String selection) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(selection)) {
            sb.append(selection).append(" AND ");
        }
        sb.append(EmailContent.buildExcludeHiddenAccountsAppendage(getContext(),
                "accountKey"));
        super.setSelection(sb.toString());
    }

    @Override
    public final Cursor loadInBackground() {
        // Checked on each load before the selection is built, so the query below runs on the
        // message join URI with its sort order.
        if(!ConversationHelper.isSupported(getContext(), mListContext)){
            setUri(EmailContent.Attachment.MESSAGE_JOIN_URI);
            setSortOrder(MESSAGE_JOIN_SORT_ORDER);
        }

        MessageListContext.MailboxFilter mailboxFilter = mListContext.getMailboxFilter();
        // The special account ids are tested before the search branch, so a combined view never
        // takes the search or filter path.
        if(mListContext.accountId == 0x1000000000000000L) {
            // Combined view over the inboxes of all accounts
            setSelection("mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0)");
        } else if(mListContext.accountId == 0x1000000000000001L) {
            // Combined VIP view
            String selection = VIPQueryCache.getInstance().getVipSelectionQuery(getContext());
            // With no VIP selection no query runs: an empty cursor with the attachment content
            // columns is returned, not wrapped in AttachmentFilterCursor.
            if(!TextUtils.isEmpty(selection)) {
                setSelection(selection);
            } else {
                return new MatrixCursor(EmailContent.Attachment.CONTENT_PROJECTION);
            }
        }else if (mListContext.isSearch()
                || (mailboxFilter != null && mailboxFilter.isFiltered())) {
            // Also reached for a filtered-only view; when it is null, category and text stay null.
            SearchParams searchParams = mListContext.getSearchParams();
            String mailboxFilterQueryString =
                mailboxFilter != null ? mailboxFilter.toQueryString() : null;

            EmailContent.Message.SearchCategory filterCategory = null;
            String filterText = null;
            if(searchParams != null) {
                // A search over all categories from the local search box is passed on as NO_FILTER
                // with the same text; every other search keeps its own category.
                if(searchParams.mCategory == EmailContent.Message.SearchCategory.ALL
                        && searchParams.mLocale == EmailContent.Message.SearchLocale.LOCAL_SEARCH_BOX) {
                    filterCategory = EmailContent.Message.SearchCategory.NO_FILTER;
                    filterText = searchParams.mFilter;
                } else {
                    filterCategory = searchParams.mCategory;
                    filterText = searchParams.mFilter;
                }
            }

            // Filled by the search-selection builder; handed to the loader only when it got at
            // least one entry.
            ArrayList<String> selectionArgs = new ArrayList<String>();

            long searchBoxId = 0;
            // A search runs against the searched mailbox, a filtered view against the current
            // mailbox.
            if (mListContext.isSearch()) {
                searchBoxId =  mListContext.getSearchedMailbox();
            } else {
                searchBoxId =  mListContext.getMailboxId();
            }

            String search = EmailContent.Message.buildMessageListSearchSelection(getContext(),
                    mListContext.accountId, searchBoxId, filterCategory,
                    filterText, selectionArgs);
            // Joins the search clause with the mailbox filter's query string, which is null when
            // there is no filter object.
            String select = EmailContent.Message.buildFilteredSearchSelection(search,
                    mailboxFilterQueryString, false);
            setSelection(select);
            if (selectionArgs.size() > 0) {
                setSelectionArgs(selectionArgs.toArray(new String[selectionArgs.size()]));
            }
        } else {
            // Plain mailbox view: the selection depends only on the account and mailbox ids, and
            // no selection arguments are set here.
            setSelection(EmailContent.Message.buildMailboxSelection(getContext(),
                    mListContext.accountId, mListContext.getMailboxId()));
        }
        // The parent runs the query; wrapping then scans every row once, still on the loader
        // thread.
        return new AttachmentFilterCursor(super.loadInBackground());
    }

    /**
     * Decides once, at construction, which attachment ids to hide; the set never changes
     * afterwards.
     */
    private static class AttachmentFilterProvider implements IdFilterProvider {

        // The database is not optimized for searching attachments, thus extensive filtering
        // is being done here.
        //
        // Here is the filtering process :
        //  * images up to 15Ko are hidden
        //  * media files are always shown
        //  * for any other file type, we only allow document like files (doc, ppt, xls).
        //
        //  We do divide the file size by a delta in bytes so we don't filter multiple version
        //  of the same image.

        private static final long MINIMUM_SIZE = 15 * 1024;
        /**
         * Sizes are integer-divided by this before comparing: 12340 to 12349 bytes all give 1234,
         * while 12350 gives 1235, so sizes on either side of a step count as different.
         */
        private static final long FILESIZE_DELTA_BASE = 10;
        /**
         * Ids of every row to hide: those rejected by shouldShowAttachment or replaced by a later
         * duplicate.
         */
        private Set<Long> mRemovedSet = new HashSet<Long>();

        /**
         * Scans the whole cursor once. Its columns are the attachment's (Attachment.CONTENT_PROJECTION):
         * 0 the id, 1 the file name, 2 the MIME type and 3 the size. The position is reset to -1 before and after the scan so the wrapping
         * cursor reads from the start.
         */
        public AttachmentFilterProvider(Cursor cursor) {

            // Rewinding first makes moveToNext start at row 0, whatever position the cursor was
            // left at.
            cursor.moveToPosition(-1);
            Map<String, AttachmentHolder> attMap = new HashMap<String, AttachmentHolder>();

            // Duplicates are keyed by rounded size and file name, and the later row in cursor
            // order replaces the earlier one. E.g. rows 5 and 9, both "a.pdf" of 2003 and 2007
            // bytes, share the key 200|a.pdf: id 5 goes into the set and 9 is shown.
            while(cursor.moveToNext()) {
                long id = cursor.getLong(0);
                AttachmentHolder att = new AttachmentHolder(id);

                // Rejected rows never enter the map, so they cannot push out a kept duplicate.
                if (!shouldShowAttachment(cursor, att)) {
                    mRemovedSet.add(id);
                } else {
                    String key = att.getKey();
                    AttachmentHolder prevAtt = attMap.get(key);
                    attMap.put(key, att);
                    if (prevAtt != null) {
                        mRemovedSet.add(prevAtt.mId);
                    }
                }
            }
            // Rewound again so the wrapping cursor starts its own iteration from the beginning.
            cursor.moveToPosition(-1);
        }

        // Returns true if the attachment can be added to the list of displayed attachments
        private boolean shouldShowAttachment(Cursor cursor, AttachmentHolder att) {
            // Fills the holder's rounded size and name as a side effect, even for rows that end up
            // rejected.
            long size = cursor.getLong(3);
            String mimeType = cursor.getString(2);
            String fileName = cursor.getString(1);

            att.mSize = size / FILESIZE_DELTA_BASE;
            att.mFilename = fileName;

            boolean showAttachment = true;
            // Images need more than MINIMUM_SIZE bytes: 15360 is hidden and 15361 shown. Media is
            // shown at any size; anything else is shown only when its extension, taken from name
            // and MIME type, is a document type.
            if (AttachmentUtilities.isImage(mimeType)) {
                showAttachment = size > MINIMUM_SIZE;
            } else if (!AttachmentUtilities.isMedia(mimeType)) {
                String ext = AttachmentUtilities.getFilenameExtension(fileName,mimeType);
                showAttachment =  AttachmentUtilities.isDocType(ext);
            }

            return showAttachment;
        }

        @Override
        public boolean isExcluded(long id) {
            return mRemovedSet.contains(id);
        }

        /**
         * The excluded set is fixed once built, so there is never a change to report to listeners.
         */
        @Override
        public void addListener(IdFilterProvider.IdFilterListener listener) {
        }

        @Override
        public void removeListener(IdFilterProvider.IdFilterListener listener) {
        }
    }

    /**
     * Per-row data for duplicate detection; mSize holds the size already divided by
     * FILESIZE_DELTA_BASE.
     */
    private static class AttachmentHolder {
        private long mId;
        private long mSize;
        private String mFilename;

        public AttachmentHolder(long id) {
            mId = id;
        }

        /**
         * Joins rounded size and name with a bar, e.g. 1234|report.doc; a null name becomes the
         * text "null".
         */
        public String getKey() {
            return mSize + "|" + mFilename;
        }
    }

    /**
     * Hides each row whose column-0 id the provider excluded.
     */
    public static class AttachmentFilterCursor extends IdFilterCursor {

        public AttachmentFilterCursor(Cursor cursor) {
            // The provider is built, scanning every row, before the parent wrapper is set up.
            super(cursor, new AttachmentFilterProvider(cursor));
        }

        @Override
        protected long getRowId(Cursor cursor) {
            // Column 0 is the id the provider recorded, so exclusions line up with rows.
            return cursor.getLong(0);
        }
    }
}
