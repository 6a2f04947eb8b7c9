/*
 * Lists content URI strings for the mail content provider, covering accounts, mailboxes, messages,
 * attachments, contacts, UI folders, UI messages and filter rules. Entries ending in ':id' carry a
 * placeholder for a row id, while entries ending in '/' are bases for appending one. The search
 * entry also carries an ':emailaddress' placeholder in its query string.
 */
package com.norvavio.multiwindow.utils;

public interface UriConstants {
    // Content provider uris
    String ACCS_URI = "content://com.android.email.provider/uiaccts";
    String ACCOUNTS_URI = "content://com.android.email.provider/uiaccts/";
    String ATTACHMENT_ID_URI = "content://com.android.email.provider/attachment/:id";
    String ATTACHMENT_URI = "content://com.android.email.provider/attachment/";
    String ATTACHMENT_UI_ID_URI = "content://com.android.email.provider/uiattachment/:id";
    String MAILBOX_ID_URI = "content://com.android.email.provider/mailbox/:id";
    String MAILBOX_URI = "content://com.android.email.provider/mailbox/";
    String ACCOUNT_ID_URI = "content://com.android.email.provider/account/:id";
    String ACCOUNT_URI = "content://com.android.email.provider/account/";
    String CONTACT_URI = "content://com.android.email.provider/contact";
    String MESSAGE_URI = "content://com.android.email.provider/message";
    String MESSAGE_ID_URI = "content://com.android.email.provider/message/:id";
    String ACCOUNT_UI_URI = "content://com.android.email.provider/uiaccount/:id";
    String FOLDER_ID_URI = "content://com.android.email.provider/uifolder/:id";
    String FOLDERS_URI = "content://com.android.email.provider/uifolders/:id";
    String FOLDERS_FULL_URI = "content://com.android.email.provider/uifullfolders/:id";
    /**
     * Holds the same string as FOLDER_ID_URI, so both names give the same template.
     */
    String FOLDER_URI = "content://com.android.email.provider/uifolder/:id";
    String UI_MESSAGES_URI = "content://com.android.email.provider/uimessages/:id";
    String UI_MESSAGE_URI = "content://com.android.email.provider/uimessage/";
    String UI_SEARCH_MESSAGE_URI = "content://com.android.email.provider/uimessages/:id?myemail=:emailaddress";
    String FILTER_RULE_LIST_URI = "content://com.android.email.provider/uifilterrulelist/:id";
}
