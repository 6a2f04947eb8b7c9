package com.android.email.activity;

import android.database.Cursor;

import com.amazon.pim.utils.FilterCursor;
import com.android.emailcommon.utility.ConversationUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to identify messages/conversations that are marked for archiving but not yet archived.
 *
 */
public class HideMessageManager {
    // ids of messages/conversations that are marked for archive
    private static final Set<Long> sArchivedSet = new HashSet<Long>();

    /**
     * Instances are never needed; all state is static and shared process-wide.
     */
    protected HideMessageManager() {}

    /**
     * All methods lock the class, so the shared set can be read and changed from several threads.
     */
    public synchronized static void reset() {
        sArchivedSet.clear();
    }

    /**
     * UnArchives the messages/conversations with the given ids.
     */
    public synchronized static void unArchive(long[] ids) {
        // A null array is ignored; ids that were never marked are skipped by Set.remove.
        if(ids == null) return;

        for(long id :ids) {
            sArchivedSet.remove(id);
        }
    }

    /**
     * Archives the message/conversation with the given id
     */
    public synchronized static void archive(Long id) {
        sArchivedSet.add(id);
    }

    /**
     * Archives the messages/conversations with the given ids.
     */
    public synchronized static void archive(Set<Long> ids) {
        sArchivedSet.addAll(ids);
    }

    /**
     * Indicates if the message/conversation with the given id is marked for
     * archive.
     */
    public synchronized static boolean contains(Long id){
        return sArchivedSet.contains(id);
    }

    /**
     * Filters out cursor rows whose messages/conversations are marked for archiving.
     */
    public static class HideMessagesFilter implements FilterCursor.RowFilter {

        private boolean mIsConversation;
        public HideMessagesFilter(boolean isConversation) {
            mIsConversation = isConversation;
        }

        @Override
        public boolean isAccepted(Cursor c) {
            boolean addToCursor = true;

            if(mIsConversation) {
                // A conversation row is hidden only when both its computed conversation id and the
                // id in column 0 are marked. Columns 2 and 16 feed ConversationUtils.computeId.
                long id = ConversationUtils.computeId(c.getLong(2), c.getString(16));

                if(contains(id) && contains(c.getLong(0)) ) {
                    addToCursor = false;
                }
            }
            else {
                // Message rows are hidden when the id in column 0 is marked.
                if (contains(Long.valueOf(c.getLong(0))) ) {
                    addToCursor = false;
                }
            }

            return addToCursor;
        }
    }
}
