/*
 * Shared integer and string constants for composing mail: recipient field codes, compose action
 * codes, keys for extras, a permission request code, a feedback address and an attachment limit.
 */
package com.norvavio.multiwindow.compose;

public class ComposeConstant {
    public static final String FEEDBACK_ADDRESS = "feedback@vendor.example";

    public static final int PERMISSION_REQUEST_COMPOSE_QUERY_CONTACT = 1;
    public static final int MAX_INNER_ATTACHMENT = 5;

    /**
     * Recipient field codes, numbered 1 to 3.
     */
    public static final int TO = 1;
    public static final int CC = 2;
    public static final int BCC = 3;


    /**
     * Action codes: REPLY through FEEDBACK take 0 to 4 and COMPOSE takes -1, so every code is
     * distinct; INVITE further down takes the next value, 5.
     */
    public static final int REPLY = 0;
    public static final int REPLY_ALL = 1;
    public static final int FORWARD = 2;
    public static final int EDIT_DRAFT = 3;
    public static final int FEEDBACK = 4;
    public static final int COMPOSE = -1;

    /**
     * String keys for extras; writer and reader must use the same constant, because any change to
     * the text means the reader no longer finds the value.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_REF_MESSAGE = "ref_message";

    public static final String EXTRA_COMPOSE_INFO = "compose_info";
    public static final String EXTRA_NOTIFICATION_FOLDER = "extra-notification-folder";

    public static final String EXTRA_FROM_EMAIL = "fromEmail";

    public static final String EXTRA_ATTACHMENTS_IDS = "attachments_ids";

    public static final int INVITE = 5;
}
