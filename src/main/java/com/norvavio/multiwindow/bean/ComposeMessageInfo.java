/*
 * Carries the inputs for composing a message across Android Parcel boundaries: an action code,
 * attachment and message URIs, recipient strings, body, subject, the sending account URI and a
 * PDF-sign flag. Callers fill it through setters. writeToParcel flattens it, and CREATOR rebuilds
 * it through the protected Parcel constructor, which must read fields in exactly the order they
 * were written. URIs travel as ParcelableUriWrapper objects produced and unwrapped by
 * SerializeHelperKt helpers.
 */
package com.norvavio.multiwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.email.sdk.api.Account2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.norvavio.mail.serialize.ParcelableUriWrapper;
import com.norvavio.mail.serialize.SerializeHelperKt;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageAction 编写类
 */
public class ComposeMessageInfo implements Parcelable {
    private int action;
    /**
     * Starts as an empty list, so getAttachmentUri returns a list on a fresh instance.
     */
    private List<Uri2> attachmentUri = new ArrayList<>();
    private Uri2 messageUri;
    /**
     * Text fields start as empty strings on a fresh instance, but a parcel read restores null for
     * any string that was written as null.
     */
    private String to = "";
    private String cc = "";
    private String bcc = "";
    private String body = "";
    private String subject = "";
    private Uri2 accountUri;
    /**
     * Held as an int. getNeedSignPdf reports true only for exactly 1, so 0, 2 or -1 all read as
     * false.
     */
    private int needSignPdf = 0;

    public ComposeMessageInfo() {
    }

    /**
     * Keeps only the account's URI, not the Account2 object itself.
     */
    public void setAccount(Account2 account) {
        this.accountUri = account.getUri();
    }

    public void setAccount(Uri2 uri) {
        this.accountUri = uri;
    }

    /**
     * Reads must mirror writeToParcel field by field: the int action, the URI list, the wrapped
     * message URI, five strings in to, cc, bcc, body, subject order, the wrapped account URI, then
     * the sign flag. Reordering either side shifts every later field.
     */
    protected ComposeMessageInfo(Parcel in) {
        action = in.readInt();
        attachmentUri = SerializeHelperKt.readUriList(in);
        // The class's own loader resolves the ParcelableUriWrapper before it is unwrapped back
        // into a Uri2.
        messageUri = SerializeHelperKt.unwrapUri((ParcelableUriWrapper) in.readParcelable(getClass().getClassLoader()));
        to = in.readString();
        cc = in.readString();
        bcc = in.readString();
        body = in.readString();
        subject = in.readString();
        accountUri = SerializeHelperKt.unwrapUri((ParcelableUriWrapper) in.readParcelable(getClass().getClassLoader()));
        needSignPdf = in.readInt();
    }

    public static final Creator<ComposeMessageInfo> CREATOR = new Creator<ComposeMessageInfo>() {
        @Override
        public ComposeMessageInfo createFromParcel(Parcel in) {
            return new ComposeMessageInfo(in);
        }

        @Override
        public ComposeMessageInfo[] newArray(int size) {
            return new ComposeMessageInfo[size];
        }
    };

    public Uri2 getAccountUri() {
        return accountUri;
    }

    public int getAction() {
        return action;
    }

    public List<Uri2> getAttachmentUri() {
        return attachmentUri;
    }

    public String getBcc() {
        return bcc;
    }

    public String getBody() {
        return body;
    }

    public String getCc() {
        return cc;
    }

    public Uri2 getMessageUri() {
        return messageUri;
    }

    public boolean getNeedSignPdf() {return this.needSignPdf == 1;}

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAttachmentUri(List<Uri2> attachmentUri) {
        this.attachmentUri = attachmentUri;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setMessageUri(Uri2 messageUri) {
        this.messageUri = messageUri;
    }

    public void setNeedSignPdf(int needSignPdf) {this.needSignPdf = needSignPdf;}

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        // Attachment URIs are turned into wrappers and written as an array, paired with
        // SerializeHelperKt.readUriList on the read side.
        dest.writeArray(SerializeHelperKt.toUriWrappers(attachmentUri));
        dest.writeParcelable(SerializeHelperKt.wrapUri(messageUri), flags);
        dest.writeString(to);
        dest.writeString(cc);
        dest.writeString(bcc);
        dest.writeString(body);
        dest.writeString(subject);
        dest.writeParcelable(SerializeHelperKt.wrapUri(accountUri), flags);
        dest.writeInt(needSignPdf);
    }
}
