package com.android.email.activity;

/**
 * The Samsung mailbox list's request keys, as the folder-name dialog (messagelist/NameInputDialog) reads them; the
 * list screen itself is not in the tree.
 */
public class MailboxListFragment {
    /** A request bundle's flag: the folder is renamed (its old name stands in the field). */
    public static final String REQUEST_BUNDLE_RENAME = "request_bundle_rename";
}
