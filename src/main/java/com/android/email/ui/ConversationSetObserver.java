package com.android.email.ui;

/**
 * Told when the set of checked conversations fills, changes or empties.
 */
public interface ConversationSetObserver {
    void onSetEmpty();

    void onSetPopulated(ConversationCheckedSet set);

    void onSetChanged(ConversationCheckedSet set);
}
