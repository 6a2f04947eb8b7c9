package com.android.email.providers;

/**
 * One message of a conversation as the Huawei builds' conversation info lists it (written from
 * mail/ui/ContactViewControllerForPad): its sender's name and address, its star and its recipient
 * lists (packed, as the message rows keep them; null where not known).
 */
public class MessageInfo {
    public final String sender;
    public final String senderEmail;
    public boolean starred;
    public String mTo;
    public String mCc;
    public String mBcc;

    public MessageInfo(String sender, String senderEmail, boolean starred) {
        this.sender = sender;
        this.senderEmail = senderEmail;
        this.starred = starred;
    }
}
