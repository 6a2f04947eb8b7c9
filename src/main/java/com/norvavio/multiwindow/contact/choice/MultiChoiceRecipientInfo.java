/*
 * Carries a contact-picker request or result between screens as a Parcelable: the chosen
 * recipients, their count, the sender, the compose field and the account URI. writeToParcel and
 * the Parcel constructor must keep the fields in the same order, and the sender travels as a
 * string.
 */
package com.norvavio.multiwindow.contact.choice;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.email.sdk.customUtil.sdk.Uri2;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.velberia.email.provider.EmailSmallBean;

import java.util.ArrayList;

public class MultiChoiceRecipientInfo implements Parcelable {
    public static String TAG = "MultiChoiceRecipientInfo";
    /** The result bundle's key of the picked recipients. */
    public static final String KEY = "multi_choice_recipient_info";
    public static final Parcelable.Creator<MultiChoiceRecipientInfo> CREATOR =
            new Parcelable.Creator<MultiChoiceRecipientInfo>() {
                public MultiChoiceRecipientInfo createFromParcel(Parcel source) {
                    return new MultiChoiceRecipientInfo(source);
                }

                public MultiChoiceRecipientInfo[] newArray(int size) {
                    return new MultiChoiceRecipientInfo[size];
                }
            };
    /**
     * Raw list returned by both getRecipients and getSmallBeans, which give back this same list
     * object; the parcel helpers treat its items as EmailSmallBean.
     */
    private ArrayList recipients;
    private Uri2 sender;
    /**
     * Kept apart from the list and not derived from its size; callers set it.
     */
    private int recipientCount;
    /** The compose field the recipients are for: 1 to, 2 cc, 3 bcc. */
    private int type;
    private Uri accountUri;

    public MultiChoiceRecipientInfo() {
        recipients = new ArrayList<>();
    }

    /**
     * Reads the fields in the order writeToParcel writes them: recipients, count, sender, type,
     * account URI.
     */
    protected MultiChoiceRecipientInfo(Parcel in) {
        recipients = SerializeHelperKt.readEmailSmallBeanList(in);
        recipientCount = in.readInt();
        String senderText = in.readString();
        // An empty string is how a null sender is written, so it maps back to null.
        if (senderText != null && !senderText.isEmpty()) {
            sender = Uri2.Companion.parse(senderText);
        } else {
            sender = null;
        }
        type = in.readInt();
        accountUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri2 getSender() {
        return sender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList getRecipients() {
        return recipients;
    }

    public int getRecipientCount() {
        return recipientCount;
    }

    public void setSender(Uri2 sender) {
        this.sender = sender;
    }

    public void setRecipients(ArrayList recipients) {
        this.recipients = recipients;
    }

    public ArrayList<EmailSmallBean> getSmallBeans() {
        return recipients;
    }

    public void setSmallBeans(ArrayList<EmailSmallBean> smallBeans) {
        this.recipients = smallBeans;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Uri getAccountUri() {
        return accountUri;
    }

    public void setAccountUri(Uri accountUri) {
        this.accountUri = accountUri;
    }

    public void setRecipientCount(int recipientCount) {
        this.recipientCount = recipientCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes out as an array through toEmailSmallBeans and comes back through
        // readEmailSmallBeanList, so the two helpers must agree on the format.
        dest.writeArray(SerializeHelperKt.toEmailSmallBeans(recipients));
        dest.writeInt(recipientCount);
        // A null sender is written as an empty string, which the Parcel constructor turns back
        // into null.
        dest.writeString(sender != null ? sender.toString() : "");
        dest.writeInt(type);
        dest.writeParcelable(accountUri, flags);

    }
}
