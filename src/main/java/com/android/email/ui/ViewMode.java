package com.android.email.ui;

import android.os.Bundle;

import com.android.email.utils.LogUtils;

import java.util.ArrayList;

/**
 * The mode of the mail screen: which of the conversation list, the conversation, the search
 * suggestions and the search results is shown. Listeners hear every change with the old and the
 * new mode.
 */
public class ViewMode {
    public static final int UNKNOWN = 0;
    public static final int CONVERSATION = 1;
    public static final int CONVERSATION_LIST = 2;
    public static final int SEARCH_RESULTS_LIST = 3;
    public static final int SEARCH_RESULTS_CONVERSATION = 4;
    public static final int WAITING_FOR_ACCOUNT_INITIALIZATION = 5;
    public static final int FILTER_LIST = 6;
    public static final int SEARCH_SUGGESTIONS = 7;
    public static final int SEARCH_NO_RESULT = 8;

    private static final String[] MODE_NAMES = {"Unknown", "Conversation", "Conversation list",
            "Search results list", "Search results conversation", "Waiting for sync",
            "Filter list", "Search suggestions", "Search no result"};
    private static final String VIEW_MODE_KEY = "view-mode";
    private static final String PREVIOUS_MODE_KEY = "previous-view-mode";

    /** Called whenever the mode changes. */
    public interface ModeChangeListener {
        void onViewModeChanged(int oldMode, int newMode);
    }

    private final ArrayList<ModeChangeListener> mListeners = new ArrayList<>();
    private int mMode = UNKNOWN;
    private int mPreviousMode = UNKNOWN;

    public ViewMode() {
    }

    public static String modeToString(int mode) {
        return mode >= 0 && mode < MODE_NAMES.length ? MODE_NAMES[mode] : "Mode " + mode;
    }

    public static String modeName(int mode) {
        return modeToString(mode);
    }

    public static boolean isConversationMode(int mode) {
        return mode == CONVERSATION || mode == SEARCH_RESULTS_CONVERSATION;
    }

    public static boolean isMessageViewMode(int mode) {
        return isConversationMode(mode);
    }

    public static boolean isConversationListMode(int mode) {
        return mode == CONVERSATION_LIST;
    }

    public static boolean isConversationListType(int mode) {
        return mode == CONVERSATION_LIST || mode == FILTER_LIST;
    }

    public static boolean isSearchResultsListMode(int mode) {
        return mode == SEARCH_RESULTS_LIST;
    }

    public static boolean isSearchResultConversationMode(int mode) {
        return mode == SEARCH_RESULTS_CONVERSATION;
    }

    public static boolean isListMode(int mode) {
        return isConversationListType(mode) || mode == SEARCH_RESULTS_LIST || mode == SEARCH_NO_RESULT;
    }

    public static boolean isSearchMode(int mode) {
        return mode == SEARCH_RESULTS_LIST || mode == SEARCH_RESULTS_CONVERSATION
                || mode == SEARCH_SUGGESTIONS || mode == SEARCH_NO_RESULT;
    }

    public static boolean isSuggestionMode(int mode) {
        return mode == SEARCH_SUGGESTIONS;
    }

    public static boolean isNoResultMode(int mode) {
        return mode == SEARCH_NO_RESULT;
    }

    /**
     * The Huawei builds' aggregation group modes (huawei/mail/ui/SearchTypeView): the program's
     * groups are no view mode (AggregationController shows them in the list mode), so no mode is one.
     */
    public static boolean isAggregationGroupMode(int mode) {
        return false;
    }

    public static boolean isSearchResultsAggregationGroupMode(int mode) {
        return false;
    }

    public static boolean isBrowseMode(int mode) {
        return !isSearchMode(mode);
    }

    public static boolean isFolderMode(int mode) {
        return isConversationListType(mode);
    }

    public static boolean isNarrowMode(int mode) {
        return isConversationListType(mode);
    }

    public static boolean isSupportedMode(int mode) {
        return isConversationListType(mode);
    }

    public int getMode() {
        return mMode;
    }

    public int getCurrentMode() {
        return mMode;
    }

    public String getModeString() {
        return modeToString(mMode);
    }

    public void addListener(ModeChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ModeChangeListener listener) {
        mListeners.remove(listener);
    }

    public void addModeChangeListener(ModeChangeListener listener) {
        addListener(listener);
    }

    public void removeModeChangeListener(ModeChangeListener listener) {
        removeListener(listener);
    }

    private boolean setModeInternal(int mode) {
        if (mMode == mode) {
            return false;
        }
        final int oldMode = mMode;
        mPreviousMode = oldMode;
        mMode = mode;
        dispatchModeChange(oldMode, mode);
        return true;
    }

    private void dispatchModeChange(int oldMode, int newMode) {
        LogUtils.debug("ViewMode", "mode %s -> %s", modeToString(oldMode), modeToString(newMode));
        for (ModeChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onViewModeChanged(oldMode, newMode);
        }
    }

    public void enterConversationListMode() {
        setModeInternal(CONVERSATION_LIST);
    }

    public void enterListMode() {
        setModeInternal(CONVERSATION_LIST);
    }

    public void enterConversationMode() {
        setModeInternal(CONVERSATION);
    }

    /** From the search results list, opens a conversation of the results. */
    public void enterSearchMode() {
        setModeInternal(SEARCH_RESULTS_CONVERSATION);
    }

    public void enterSearchSuggestions() {
        setModeInternal(SEARCH_SUGGESTIONS);
    }

    public void enterSearchNoResult() {
        setModeInternal(SEARCH_NO_RESULT);
    }

    public void enterFilterMode() {
        setModeInternal(FILTER_LIST);
    }

    public void enterWaitingForInitializationMode() {
        setModeInternal(WAITING_FOR_ACCOUNT_INITIALIZATION);
    }

    public void startSearch() {
        setModeInternal(SEARCH_RESULTS_LIST);
    }

    public void exitSearch() {
        setModeInternal(CONVERSATION_LIST);
    }

    public void exitConversationMode() {
        setModeInternal(mMode == SEARCH_RESULTS_CONVERSATION ? SEARCH_RESULTS_LIST : CONVERSATION_LIST);
    }

    public void exitToPreviousMode() {
        setModeInternal(mPreviousMode == mMode || mPreviousMode == UNKNOWN
                ? CONVERSATION_LIST : mPreviousMode);
    }

    /** Tells the listeners the current mode again, after a restore. */
    public void restoreMode() {
        dispatchModeChange(UNKNOWN, mMode);
    }

    public void reset() {
        mMode = UNKNOWN;
        mPreviousMode = UNKNOWN;
    }

    public boolean isListMode() {
        return isListMode(mMode);
    }

    public boolean isInConversationMode() {
        return isConversationMode(mMode);
    }

    public boolean isShowingConversation() {
        return isConversationMode(mMode);
    }

    public boolean isSearchResultsMode() {
        return mMode == SEARCH_RESULTS_LIST || mMode == SEARCH_RESULTS_CONVERSATION;
    }

    public boolean isFilterMode() {
        return mMode == FILTER_LIST;
    }

    public boolean isDrawerMode() {
        return isConversationListType(mMode);
    }

    /** A conversation opened over the folder's list: back returns to the list. */
    public boolean isRootMode() {
        return mMode == CONVERSATION;
    }

    public boolean isSearchRootMode() {
        return mMode == SEARCH_RESULTS_CONVERSATION;
    }

    public boolean isListExpandable() {
        return mMode == CONVERSATION_LIST;
    }

    public boolean shouldSaveState() {
        return mMode != UNKNOWN;
    }

    public void handleSaveInstanceState(Bundle outState) {
        outState.putInt(VIEW_MODE_KEY, mMode);
        outState.putInt(PREVIOUS_MODE_KEY, mPreviousMode);
    }

    public void handleRestore(Bundle inState) {
        if (inState == null) {
            return;
        }
        final int previousMode = inState.getInt(PREVIOUS_MODE_KEY, UNKNOWN);
        setModeInternal(inState.getInt(VIEW_MODE_KEY, UNKNOWN));
        mPreviousMode = previousMode;
    }

    public void restoreState(Bundle inState) {
        handleRestore(inState);
    }

    @Override
    public String toString() {
        return "[mode=" + modeToString(mMode) + "]";
    }
}
