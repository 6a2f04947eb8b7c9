package com.norvavio.multiwindow.main.operation;

import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;

import java.util.Collection;

/**
 * What the list's selection can do to its conversations: all a swipe can, and a move to another folder.
 */
public interface MultiSelectOperation extends SwipeOperation {
    void move(Collection<Conversation> conversation, Folder folder);
}
