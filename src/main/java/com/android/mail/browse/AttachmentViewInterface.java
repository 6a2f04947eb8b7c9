package com.android.mail.browse;

/**
 * The Huawei attachment views' side of the attachment handler (the program's
 * {@link com.android.email.browse.AttachmentViewInterface}), as the image attachment bar
 * implements it: open the attachment, show its download's progress and state, load it.
 */
public interface AttachmentViewInterface extends com.android.email.browse.AttachmentViewInterface {
    void viewAttachment();

    void updateProgress();

    void onUpdateStatus();

    void loadAttachment();
}
