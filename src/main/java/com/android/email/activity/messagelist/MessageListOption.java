package com.android.email.activity.messagelist;

/**
 * Mutable holder of message list display state, read and written directly through public fields.
 */
public class MessageListOption {

    /**
     * Filters for the message list. VIEW_MENU_DEFAULT applies none.
     */
    public enum VIEW_MODE {
        VIEW_MENU_DEFAULT,          // Show all messages
        VIEW_MENU_UNREAD,           // Show unread messages (unread only)
        VIEW_MENU_READ,             // Show read messages (read only)
        VIEW_MENU_STARRED,          // Show starred messages (starred only)
        VIEW_MENU_FLAGGED,          // Show flagged messages (flagged only)
        VIEW_MENU_STARRED_OR_FLAGGED,   // Show starred or flagged messages (starred or flagged)
        VIEW_MENU_ATTACHMENTS,      // Show messages with attachments (attachment only)
        VIEW_MENU_PRIORITY,         // Show priority messages (priority only)
        VIEW_MENU_MEETING_REQUEST   // Show meeting request messages (meeting request only)
    }

    public static class SearchStatus {
        public boolean mIsSearchOpen = false;
        public boolean mIsAllFolderSearch = false;
    }


    /**
     * EMPTY is one shared mutable instance, so changing its fields changes them for every holder
     * of it.
     */
    public static MessageListOption EMPTY = new MessageListOption();

    public SearchStatus mSearchStatus = new SearchStatus();
    public int mSortType = 0;
    public boolean mIsConversationMode = false;
    public boolean mDrawerOpen = false;
    public boolean mIsSplitView = false;
    public VIEW_MODE mViewMode = VIEW_MODE.VIEW_MENU_DEFAULT;
    public String[] mSection = null;


}
