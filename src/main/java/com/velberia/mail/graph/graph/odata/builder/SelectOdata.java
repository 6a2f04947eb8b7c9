/*
 * Builds the "$select" value, a comma-separated list of property names taken from the field-name
 * constants or from any other string passed to with.
 */
package com.velberia.mail.graph.graph.odata.builder;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 指定查询的字段
 */
public class SelectOdata extends BaseOdata {

    /**
     * Graph message and attachment property names. attachment_contentId is a type-qualified path,
     * which selects a property that belongs to file attachments.
     */
    public static final String bodyPreview = "bodyPreview";
    public static final String uniqueBody = "uniqueBody";
    public static final String body = "body";
    public static final String receivedDateTime = "receivedDateTime";
    public static final String hasAttachments = "hasAttachments";
    public static final String internetMessageHeaders = "internetMessageHeaders";
    public static final String subject = "subject";
    public static final String from = "from";
    public static final String to = "to";
    public static final String toRecipients = "toRecipients";
    public static final String ccRecipients = "ccRecipients";
    public static final String bccRecipients = "bccRecipients";
    public static final String parentFolderId = "parentFolderId";
    public static final String isRead = "isRead";
    public static final String name = "name";
    public static final String size = "size";
    public static final String id = "id";
    public static final String contentType = "contentType";
    public static final String lastModifiedDateTime = "lastModifiedDateTime";
    public static final String isInline = "isInline";
    public static final String attachment_contentId = "microsoft.graph.fileAttachment/contentId";
    public static final String flag = "flag";
    public static final String replyTo = "replyTo";
    public static final String isDraft = "isDraft";

    /**
     * A HashSet drops duplicates but keeps no order, so the joined fields may come out in any
     * order.
     */
    Set<String> valueSet = new HashSet<>();

    private SelectOdata(){
        super("$select");
    }

    public static SelectOdata get() {
        return new SelectOdata();
    }

    /**
     * Null or empty names are ignored and leave the value unchanged, which stays null if nothing
     * was ever added. Each accepted name rebuilds the whole list, and because the set is non-empty
     * at that point, deleting the last character removes a trailing comma. Example: subject, from,
     * subject yield two fields, such as "subject,from".
     */
    public SelectOdata with(String value) {
        if (!TextUtils.isEmpty(value)) {
            valueSet.add(value.trim());
            StringBuilder sb = new StringBuilder();
            for (String s : valueSet) {
                sb.append(s).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            super.value = sb.toString();
        }
        return this;
    }
}
