package com.velberia.mail.ui;

import java.util.ArrayList;

/**
 * The mode of the WPS mail screen, written from its callers (OnePaneController, TwoPaneController,
 * the list's footer, header and row views): the conversation list (1), the search results list (2)
 * and the conversation opened from it (7), a contact's conversations (5), a conversation (6), the
 * wait for the account's first sync (8) and the chat view. The number of every mode is the one its
 * callers compare with; getPreMode answers the mode that was left for the current one, which the
 * controllers go back to. Listeners hear each change of mode.
 */
public class ViewMode {
    public static final int UNKNOWN = 0;
    public static final int CONVERSATION_LIST = 1;
    public static final int SEARCH_RESULTS_LIST = 2;
    public static final int CONTACT_LIST = 5;
    public static final int CONVERSATION = 6;
    public static final int SEARCH_RESULTS_CONVERSATION = 7;
    public static final int WAITING_FOR_ACCOUNT_INITIALIZATION = 8;
    public static final int CHAT = 13;

    /** Told of the new mode after each change. */
    public interface ModeChangeListener {
        void onViewModeChanged(int newMode);
    }

    private final ArrayList<ModeChangeListener> mListeners = new ArrayList<>();
    private int mMode = UNKNOWN;
    private int mPreMode = CONVERSATION_LIST;

    public static boolean isConversationMode(int mode) {
        return mode == CONVERSATION || mode == SEARCH_RESULTS_CONVERSATION;
    }

    /** No mode of this build lists advertisements or a circular list. */
    public static boolean isAdOrCircularListMode(int mode) {
        return false;
    }

    public void addListener(ModeChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ModeChangeListener listener) {
        mListeners.remove(listener);
    }

    public int getMode() {
        return mMode;
    }

    /** The mode before the current one (the list at the start). */
    public int getPreMode() {
        return mPreMode;
    }

    /** The mode's name; the controllers tag the fragment of each mode with it. */
    public String getModeString() {
        return "mode-" + mMode;
    }

    public boolean isConversationMode() {
        return isConversationMode(mMode);
    }

    public boolean isConversationListMode() {
        return mMode == CONVERSATION_LIST;
    }

    public boolean isChatMode() {
        return mMode == CHAT;
    }

    public boolean isWaitingForSync() {
        return mMode == WAITING_FOR_ACCOUNT_INITIALIZATION;
    }

    public void enterConversationListMode() {
        setModeInternal(CONVERSATION_LIST);
    }

    public void enterConversationMode() {
        setModeInternal(CONVERSATION);
    }

    public void enterSearchResultsListMode() {
        setModeInternal(SEARCH_RESULTS_LIST);
    }

    public void enterSearchResultsConversationMode() {
        setModeInternal(SEARCH_RESULTS_CONVERSATION);
    }

    public void enterWaitingForInitializationMode() {
        setModeInternal(WAITING_FOR_ACCOUNT_INITIALIZATION);
    }

    public void enterChatMode() {
        setModeInternal(CHAT);
    }

    public void enterMode(int mode) {
        setModeInternal(mode);
    }

    public void setMode(int mode) {
        setModeInternal(mode);
    }

    private void setModeInternal(int mode) {
        if (mMode == mode) {
            return;
        }
        // Only a list mode is remembered as the place to go back to.
        if (mMode != UNKNOWN && !isConversationMode(mMode) && mMode != CHAT
                && mMode != WAITING_FOR_ACCOUNT_INITIALIZATION) {
            mPreMode = mMode;
        }
        mMode = mode;
        for (ModeChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onViewModeChanged(mode);
        }
    }

    @Override
    public String toString() {
        return "[mode=" + mMode + " pre=" + mPreMode + "]";
    }
}
