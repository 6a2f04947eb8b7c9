/*
 * Lets the user add VIP addresses in one of two ways: by typing one into an edit dialog, or by
 * picking up to 20 contacts. showChooseAddDialog shows a two-item chooser whose clicks come back
 * to onClick. Item 0 opens VipEditDialog with this fragment as its callback, and item 1 starts the
 * contacts picker, whose result arrives in onActivityResult. Both paths end in saveAddressAsVips
 * on a background task, which writes through VipMember.addVIPs under mImmutableAccountId and then
 * passes the last address to scrollToNewAddress. onAddedVipAddresses and scrollToNewAddress are
 * empty hooks for subclasses.
 */
package com.huawei.mail.ui.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.huawei.email.utils.ComposeUtil;
import com.huawei.emailcommon.provider.VipMember;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;

public class AddVipFragment extends ListFragment implements DialogInterface.OnClickListener,
        VipEditDialog.Callback {
    private static final String TAG = "AddVipFragment";

    /**
     * Argument key read in onActivityCreated; when present, its long value replaces the default
     * account id.
     */
    private static final String IM_EXCHANGE_ACCOUNT_ID = "accountId";

    /**
     * Default account id under which VIPs are saved when no "accountId" argument is given.
     */
    private static final long IMMUTABLE_EXCHANGE_ACCOUNT_ID = 0x1000000000000000L;

    /**
     * Position of the "type an address" item in R.array.vip_chooseadd_option, matched against
     * which in onClick and also sent as the reported method value.
     */
    private static final int ADD_FROM_KEYINPUT = 0;

    /**
     * Position of the "pick from contacts" item in the chooser list.
     */
    private static final int ADD_FROM_CONTACTS = 1;

    /**
     * Request code handed to the contacts picker and matched again in onActivityResult.
     */
    private static final int PICK_CONTACT = 7;

    /**
     * Upper limit on how many contacts the picker may return in one pick.
     */
    private static final int CONTACTS_SELECT_MAX = 20;

    /**
     * Event id passed with each report of which add method was chosen.
     */
    private static final int VIP_SETTING_ADD = 1062;

    /**
     * Format paired with the method index in the report, e.g. contacts gives value 1.
     */
    private static final String METHOD_FORMAT = "{METHOD:%d}";

    /**
     * Built lazily on first showChooseAddDialog call and reused afterwards.
     */
    private AlertDialog mChooseAddDialog;

    public long mImmutableAccountId = IMMUTABLE_EXCHANGE_ACCOUNT_ID;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The default id is kept unless the argument key is actually present.
        if (bundle != null && bundle.containsKey(IM_EXCHANGE_ACCOUNT_ID)) {
            mImmutableAccountId = getArguments().getLong(IM_EXCHANGE_ACCOUNT_ID);
        }
    }

    /**
     * Callback to add a new Vip Account, from a dialog
     *
     * @param address that need to be add the vip list.
     */
    @Override
    public void onAddNewAccount(final Address address) {
        // A null address is ignored entirely, and the added hook is not called.
        if (address != null) {
            // The write runs on a parallel background task; a one-element list lets it share
            // saveAddressAsVips with the contacts path.
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Address> addrs = new ArrayList<>(1);
                    addrs.add(address);
                    saveAddressAsVips(addrs);
                }
            });

            // Runs on the calling thread right after the task is queued, so the save may not have
            // finished when a subclass reacts.
            onAddedVipAddresses();
        }
    }

    protected void onAddedVipAddresses() {
        // Need to be override.
    }

    /**
     * Callback to edit an existing VIP Account
     *
     * @param account that need to be updated.
     * @param id that the relative Mailbox ID.
     */
    @Override
    public void onEditAccount(VipMember account, long id) {
        // need update
    }

    /**
     * Add addresses as VIP.
     * @param addrs those addresses that need to be save to the database.
     */
    private void saveAddressAsVips(ArrayList<Address> addrs) {

        // Null (returned by the contacts helpers on any failure) or an empty list means no write
        // and no scroll.
        if (addrs == null || addrs.size() <= 0) {
            return;
        }

        // Duplicates are ignored silently by the empty callback; going over the VIP limit shows a
        // short toast instead.
        VipMember.addVIPs(getActivity(), mImmutableAccountId, addrs,
                new VipMember.AddVipsCallback() {
            @Override
            public void tryToAddDuplicateVip() {
            }

            @Override
            public void addVipOverMax() {
                HwUtils.showToastShort(getActivity(),
                        com.android.email.R.string.add_to_vip_over_maximum);
            }

        });

        // Scrolls to the last element, which for contacts is the last distinct row read from the
        // cursor.
        String lastEmail = addrs.get(addrs.size() - 1).getAddress();
        scrollToNewAddress(lastEmail);
    }

    /**
     * before view the new vip address, need to scroll the window.
     * @param address the address that add just now.
     */
    protected void scrollToNewAddress(String address) {
        // need to be override
    }

    private ArrayList<Address> getEmailAddressFromContacts(Intent data) {
        LogUtils.d(TAG, "getEmailAddressFromContacts->collecting contacts");

        // The picker result becomes a list of URIs, then a base URI without ids, then an id string
        // used in the query below.
        ArrayList<Uri> listUri = ComposeUtil.getContactsResultUriList(data);

        String uri = ComposeUtil.getUriWithoutId(listUri);

        String ids = ComposeUtil.getContactsResultIds(listUri, uri);

        // If either part is empty, null is returned and the save step treats it as nothing to add.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(ids)) {
            LogUtils.w(TAG, "getEmailAddressFromContacts->uri or ids is error");
            return null;
        }

        return collectContactsAddresses(Uri.parse(uri), ids);
    }

    /**
     * get add addresses from the contacts database by use the id got from intent.
     * @param lookupUri the contacts lookup uri.
     * @param contactsIds the ids that need to get from database.
     * @return ArrayList<Address> the addres from contacts.
     */
    private ArrayList<Address> collectContactsAddresses(Uri lookupUri, String contactsIds) {
        if (lookupUri == null || TextUtils.isEmpty(contactsIds)) {
            LogUtils.w(TAG, "collectContactsAddresses->param is invalid");
            return null;
        }

        ArrayList<Address> arrayList = new ArrayList<>(1);
        Cursor cursor = null;

        try {
            // Order matters: column 0 is read as the address and column 1 as the display name.
            final String[] queryColumns = {
                    CommonDataKinds.Email.DATA, CommonDataKinds.Email.DISPLAY_NAME_PRIMARY
            };

            // The id string is inserted as-is after "in", so getContactsResultIds decides the
            // clause's form, e.g. an id string of (3,5) gives "_id in (3,5)".
            String whereString = CommonDataKinds.Email._ID + " in " + contactsIds;

            cursor = getActivity().getContentResolver().query(lookupUri, queryColumns, whereString,
                    null, null);
            // No rows yields null rather than an empty list.
            if (null == cursor || 0 == cursor.getCount()) {
                return null;
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String address = cursor.getString(0);
                String personal = cursor.getString(1);
                // Commas and semicolons separate entries in address lists, so such a name is
                // wrapped in double quotes, e.g. Lee, Ann becomes "Lee, Ann" with quotes.
                if (null != personal && (personal.contains(",") || personal.contains(";"))) {
                    personal = "\"" + personal + "\"";
                }
                Address target = new Address(address, personal);
                // Drops rows whose address and name equal one already collected, by Address
                // equality.
                if (!arrayList.contains(target)) {
                    arrayList.add(target);
                }
                cursor.moveToNext();
            }

        } catch (IllegalArgumentException ex) {
            LogUtils.e(TAG, "collectContactsAddresses->ex:" + ex.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "collectContactsAddresses->collecting contacts finished");
        return arrayList;
    }

    private void addNewAccountFromContacts(final Intent data) {
        // A missing result logs and returns, though onActivityResult still calls
        // onAddedVipAddresses.
        if (null == data) {
            LogUtils.w(TAG, "onAddNewAccountFromContacts-> " +
                    "data from contacts may be null");
            return;
        }

        // Reading the contacts and saving them run in sequence on one background task, off the UI
        // thread.
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ArrayList<Address> addrs = getEmailAddressFromContacts(data);
                saveAddressAsVips(addrs);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick adds nothing; super is called in every
        // case.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                //Select contact from contacts.
                case PICK_CONTACT:
                    LogUtils.d(TAG, "onActivityResult-> add from contacts");
                    addNewAccountFromContacts(data);
                    onAddedVipAddresses();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case ADD_FROM_KEYINPUT : {
                EmailBigDataReport.reportData(VIP_SETTING_ADD,
                        METHOD_FORMAT, ADD_FROM_KEYINPUT);
                // A null account opens the dialog in add mode, and its OK button comes back
                // through onAddNewAccount.
                VipEditDialog.newInstance(null, this).show(getFragmentManager(),
                        "vip_edit_dialog");
                break;
            }
            case ADD_FROM_CONTACTS : {
                EmailBigDataReport.reportData(VIP_SETTING_ADD,
                        METHOD_FORMAT, ADD_FROM_CONTACTS);
                startContactsActivity();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dialog builder
     */
    protected void showChooseAddDialog() {
        // The builder runs once; later calls reuse the same dialog and listener.
        if (mChooseAddDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.vip_chooseadd_option, this);
            mChooseAddDialog = builder.create();
        }

        // Prevents a second show while the chooser is already on screen.
        if (mChooseAddDialog.isShowing()) {
            LogUtils.i(TAG, "dialog is showing, return");
            return;
        }

        mChooseAddDialog.show();
    }

    private void startContactsActivity() {
        ComposeUtil.startContactsActivityForResult(this, PICK_CONTACT,
                CONTACTS_SELECT_MAX);
    }
}
