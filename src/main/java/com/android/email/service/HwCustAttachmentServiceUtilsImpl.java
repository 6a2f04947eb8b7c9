package com.android.email.service;

/**
 * The Huawei customization of the attachment service: whether a carrier limits the size of the attachments that
 * are downloaded in the background. This program sets no such limit, so the account settings' limit row stays off.
 */
public class HwCustAttachmentServiceUtilsImpl {
    public static final boolean LIMIT_ATTACHMENT_AUTO_DOWNLOAD = false;
}
