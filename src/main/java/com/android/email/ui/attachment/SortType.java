/*
 * Lists the attachment sort choices, each tied to the table-qualified column it orders by, named
 * as in the attachment projections.
 */
package com.android.email.ui.attachment;

public enum SortType {
    RECENTLY_OPENED(0, "Attachment.attachmentViewed"),
    TYPE(1, "Attachment.mimeType"),
    SENDER(2, "Message.displayName"),
    DATE(3, "Message.timeStamp");
    
    private final String column;
    private final int order;

    private SortType(int order, String column) {
        this.order = order;
        this.column = column;
    }

    public String getColumn() {
        return this.column;
    }
}
