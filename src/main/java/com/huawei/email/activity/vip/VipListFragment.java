package com.huawei.email.activity.vip;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.contact.Contact;
import com.android.email.contact.ContactRepository;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.huawei.emailcommon.provider.VipMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the Huawei VIP screen (VipListActivity), written from its host: the program's VIPs
 * (the Contact table's rows with is_vip 1), one VipListItem row each. A long press starts the
 * selection; its start button takes the selected contacts out of the VIPs, its end button and
 * back end it. The host hears of every change through Callback. It takes the address dialog's
 * (VipEditDialog) results: an added address makes its contact a VIP, an edited one changes the VIP's address.
 */
public class VipListFragment extends ListFragment implements VipEditDialog.Callback {
    /** The host: the title and the tool bar's buttons follow the selection. */
    public interface Callback {
        void onVipMemberChanged(boolean isInMultiMode, int selectSize);

        void onStartMultiMode(View.OnClickListener acListener, View.OnClickListener cancelListener);

        void onQuitMultiMode();
    }

    private final List<Contact> mVips = new ArrayList<>();
    private final VipSelectionSet mSelection = new VipSelectionSet();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mMultiMode;
    private Callback mCallback;
    private final VipAdapter mAdapter = new VipAdapter();

    public static VipListFragment newInstance(long accountId) {
        VipListFragment fragment = new VipListFragment();
        Bundle args = new Bundle();
        args.putLong("accountId", accountId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (Callback) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(mAdapter);
        getListView().setOnItemLongClickListener((parent, item, position, id) -> {
            if (!mMultiMode) {
                startMultiMode();
            }
            toggle(position);
            return true;
        });
        load();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mMultiMode) {
            toggle(position);
        }
    }

    /** Ends the selection when one is on; false when back is left to the host. */
    public boolean handleBackPressed() {
        if (!mMultiMode) {
            return false;
        }
        quitMultiMode();
        return true;
    }

    private void toggle(int position) {
        mSelection.toggle((long) mVips.get(position).getContactId());
        mAdapter.notifyDataSetChanged();
        mCallback.onVipMemberChanged(true, mSelection.size());
    }

    private void startMultiMode() {
        mMultiMode = true;
        mCallback.onStartMultiMode(v -> removeSelected(), v -> quitMultiMode());
        mAdapter.notifyDataSetChanged();
    }

    private void quitMultiMode() {
        mMultiMode = false;
        mSelection.clear();
        mCallback.onQuitMultiMode();
        mCallback.onVipMemberChanged(false, 0);
        mAdapter.notifyDataSetChanged();
    }

    /** Reads the VIPs off the main thread and shows them. */
    private void load() {
        new Thread(() -> {
            List<Contact> vips = ContactRepository.getInstance().getContactDao().getVipContacts();
            mHandler.post(() -> {
                mVips.clear();
                mVips.addAll(vips);
                mAdapter.notifyDataSetChanged();
                if (mCallback != null) {
                    mCallback.onVipMemberChanged(mMultiMode, mSelection.size());
                }
            });
        }).start();
    }

    /** The selected contacts stay contacts but are no VIPs any more (is_vip 0). */
    private void removeSelected() {
        List<Contact> removed = new ArrayList<>();
        for (Contact contact : mVips) {
            if (mSelection.containsId((long) contact.getContactId())) {
                removed.add(contact);
            }
        }
        quitMultiMode();
        new Thread(() -> {
            for (Contact contact : removed) {
                contact.setFrequency(0);
                ContactRepository.getInstance().getContactDao().updateContact(contact);
            }
            mHandler.post(this::load);
        }).start();
    }

    /**
     * The address (with the name the field remembered, "Name <address>") becomes a VIP: the account's contacts of
     * that address get is_vip 1, or a new contact of the account is stored as a VIP.
     */
    @Override
    public void onAddNewAccount(String mailBoxName) {
        final Address address = Address.getFirstAddress(mailBoxName);
        if (address == null) {
            return;
        }
        final Activity activity = getActivity();
        final long accountId = getArguments().getLong("accountId", -1);
        new Thread(() -> {
            // The query matches by LIKE, where '_' stands for any character: only the same address counts.
            List<Contact> contacts = new ArrayList<>();
            for (Contact contact : ContactRepository.getInstance().getContactDao()
                    .findContactsByAddress(address.getAddress())) {
                if (address.getAddress().equalsIgnoreCase(contact.getEmail())) {
                    contacts.add(contact);
                }
            }
            if (contacts.isEmpty()) {
                Account account = Account.restoreAccountWithId(activity, accountId);
                ContactRepository.getInstance().getContactDao().insertContact(new Contact(address.getPersonal(),
                        address.getAddress(), 1, account != null ? account.getEmailAddress() : null));
            }
            for (Contact contact : contacts) {
                contact.setFrequency(1);
                ContactRepository.getInstance().getContactDao().updateContact(contact);
            }
            mHandler.post(this::load);
        }).start();
    }

    /** The VIP's contact row (its id) takes the edited address. */
    @Override
    public void onEditAccount(VipMember entry, long vipMemberId) {
        final String newAddress = entry.mEmailAddress;
        new Thread(() -> {
            for (Contact contact : ContactRepository.getInstance().getContactDao().getVipContacts()) {
                if (contact.getContactId() == vipMemberId) {
                    contact.setEmail(newAddress);
                    ContactRepository.getInstance().getContactDao().updateContact(contact);
                }
            }
            mHandler.post(this::load);
        }).start();
    }

    private class VipAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVips.size();
        }

        @Override
        public Contact getItem(int position) {
            return mVips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mVips.get(position).getContactId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VipListItem item = convertView instanceof VipListItem ? (VipListItem) convertView
                    : (VipListItem) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.vip_list_item, parent, false);
            Contact contact = getItem(position);
            item.setVipId(contact.getContactId());
            item.setVipName(contact.getName());
            item.setVipEmailAddress(contact.getEmail());
            if (mMultiMode) {
                item.showSelectView();
            } else {
                item.hidSelectView();
            }
            item.setItemSelected(mSelection.containsId((long) contact.getContactId()));
            item.setDivider(position < mVips.size() - 1);
            return item;
        }
    }
}
