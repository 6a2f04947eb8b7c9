package com.norvavio.multiwindow.main.operation;

import com.android.email.providers.Conversation;

import java.util.Collection;

/**
 * What a swipe on a list row can do to its conversations: mark them read or unread, star or unstar, delete.
 */
public interface SwipeOperation {
    void read(Collection<Conversation> conversation, boolean read);

    void star(Collection<Conversation> conversation, boolean star);

    void delete(Collection<Conversation> conversation);
}
