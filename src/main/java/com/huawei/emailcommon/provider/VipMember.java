package com.huawei.emailcommon.provider;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.contact.Contact;
import com.android.email.contact.ContactRepository;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * A VIP as the VIP address dialogs edit it: the id of its row in the program's VIP store (the Contact table's
 * row with is_vip 1) and its address. It travels in the dialog's arguments, so it is parcelable.
 */
public class VipMember implements Parcelable {
    public long mId;
    public String mEmailAddress;

    private VipMember(Parcel in) {
        mId = in.readLong();
        mEmailAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mEmailAddress);
    }

    public static final Creator<VipMember> CREATOR = new Creator<VipMember>() {
        @Override
        public VipMember createFromParcel(Parcel in) {
            return new VipMember(in);
        }

        @Override
        public VipMember[] newArray(int size) {
            return new VipMember[size];
        }
    };

    /** What the adding of VIPs tells its caller. */
    public interface AddVipsCallback {
        /** An address was a VIP already. */
        void tryToAddDuplicateVip();

        /** The VIP list is full (the program's VIP store has no limit, so never). */
        void addVipOverMax();
    }

    /**
     * The addresses become VIPs (on the calling thread, a background one): the contacts of each
     * address get is_vip 1, or a new contact of the account is stored as a VIP; an address that
     * is a VIP already is told to the callback.
     */
    public static void addVIPs(Context context, long accountId, ArrayList<Address> addresses,
            AddVipsCallback callback) {
        Account account = Account.restoreAccountWithId(context, accountId);
        for (Address address : addresses) {
            List<Contact> contacts = new ArrayList<>();
            for (Contact contact : ContactRepository.getInstance().getContactDao()
                    .findContactsByAddress(address.getAddress())) {
                if (address.getAddress().equalsIgnoreCase(contact.getEmail())) {
                    contacts.add(contact);
                }
            }
            if (contacts.isEmpty()) {
                ContactRepository.getInstance().getContactDao().insertContact(new Contact(
                        address.getPersonal(), address.getAddress(), 1,
                        account != null ? account.getEmailAddress() : null));
                continue;
            }
            boolean wasVip = false;
            for (Contact contact : contacts) {
                wasVip |= contact.getFrequency() == 1;
                contact.setFrequency(1);
                ContactRepository.getInstance().getContactDao().updateContact(contact);
            }
            if (wasVip && callback != null) {
                callback.tryToAddDuplicateVip();
            }
        }
    }
}
