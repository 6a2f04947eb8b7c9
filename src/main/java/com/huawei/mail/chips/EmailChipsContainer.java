/*
 * Holds the address chips of one recipient field (To, Cc or Bcc, chosen by type) and answers its
 * EmailChipsEditText through IEmailChipsCallback. Addresses live in the inherited mList, and
 * duplicates are matched by address, ignoring case. New chips take a display name from the contact
 * entry or from names recorded by setAddressNames. Each add or remove also updates a spoken
 * description built from friendly names, which is set on both the label and the container.
 * setParams must run after inflation, and expand and shrink then switch between the chip editor
 * and a read-only address view.
 */
package com.huawei.mail.chips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.mail.utils.CommonHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * show information of receivers, including address and initials of recipients.
 * In recipients edit mode, it will show AutoCompleteTextView for user to add/delete receivers.
 */
public class EmailChipsContainer extends ChipsContainer<Address> implements EmailChipsEditText.IEmailChipsCallback {

    public interface Callback {
        /**
         * show Cc/Bcc text view and edit text if they has content
         */
        void showCcBccFieldsIfFilled();

        /**
         * hide cc/bcc field
         */
        void shrinkCcField();

        boolean isCcBccFromLayoutVisible();

        int getCcChipsEditTextId();

        void setMessageChanged(boolean isMessageChanged);

        void updateNewMessageFocus();

        void showOrHideCcBccFields();

        void shrinkAttListIfNeeded();

        /**
         * move Chips
         *
         * @param to        to Chips
         * @param addresses out addresses
         */
        void moveChipsTo(int to, Address addresses);
    }

    /**
     * Wraps each friendly name in one space on both sides, so a remove takes out exactly the text
     * that add appended. For example, adding "Ann" and then "Bob" gives " Ann  Bob ", and removing
     * "Ann" leaves " Bob ".
     */
    private static class Description{
        private final StringBuilder mDescriptionsBuilder;

        private Description(){
            mDescriptionsBuilder = new StringBuilder();
        }

        private void clear(){
            mDescriptionsBuilder.setLength(0);
        }

        private String format(String source){
            return " "+source+" ";
        }

        public void remove(String str){
            String temp = mDescriptionsBuilder.toString();
            clear();
            mDescriptionsBuilder.append(temp.replace(format(str), ""));
        }

        public void add(String str){
            mDescriptionsBuilder.append(format(str));
        }
        
        public boolean isContains(String names){
            String temp = mDescriptionsBuilder.toString();
            return temp.contains(names);
        }
        
        public String toString(){
            return mDescriptionsBuilder.toString();
        }
    }
    
    private Callback mCallback;
    private TextView mChipsLabel;
    private AddressView mAddressTextView;
    /**
     * Display names are keyed by the exact address string, so a lookup that differs in letter case
     * finds nothing.
     */
    private HashMap<String, String> mAddressNamesMap = new HashMap<>();
    private Description mDescription = new Description();
    private int mType;

    private boolean mIsNeededVipOptions = true;
    /**
     * Read by the chip menu through isChipsEditable. Only setChipsContainerUneditable sets it to
     * false.
     */
    private boolean mIsChipsEditable = true;

    public EmailChipsContainer(Context context) {
        super(context);
    }

    public EmailChipsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so the label, the address view and
        // the callback link are set up here.
        initViews();
    }

    private void initViews() {
        mChipsLabel = (TextView) findViewById(R.id.email_chips_edit_label);
        mAddressTextView = (AddressView) findViewById(R.id.email_chips_text_view);

        // The edit text comes from the parent class. Only an EmailChipsEditText gets this
        // container as its callback.
        if (mChipsEditText instanceof EmailChipsEditText) {
            ((EmailChipsEditText) mChipsEditText).setEmailChipsCallback(this);
        }
    }

    /**
     * initial params, type and callback
     *
     * @param callback callback of the hosting view
     * @param type     Type: 0 To, 1 Cc, 2 Bcc
     */
    public void setParams(Callback callback, int type, boolean isEditable) {
        // set chipsEditText's drop down list's anchor view. It will pop up under this container
        mChipsEditText.setDropDownAnchor(getId());
        mCallback = callback;
        mEditable = isEditable;
        mChipsEditLayout.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mChipsExpender.setVisibility(!isEditable ? View.VISIBLE : View.GONE);
        mChipsExpender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first chip is shown only in the shrunk state, so its visibility tells which
                // way to toggle.
                if (mChipsFirst.getVisibility() == View.VISIBLE) {
                    expand();
                } else {
                    shrink();
                    EmailBigDataReport.reportData(1119, "{CONVERSATION_CHIPS_TO:%d}", 2);
                }
            }
        });

        String label = "";
        String contentDescription = "";
        Context context = getContext();
        mType = type;
        // Any other type leaves the label and the description empty.
        switch (type) {
            case 0:
                label = context.getString(R.string.mail_to);
                contentDescription = context.getString(R.string.mail_to_uncolon);
                break;
            case 1:
                label = context.getString(R.string.mail_cc);
                contentDescription = context.getString(R.string.mail_cc_uncolon);
                break;
            case 2:
                label = context.getString(R.string.mail_bcc);
                contentDescription = context.getString(R.string.mail_bcc_uncolon);
                break;
            default:
                break;
        }
        mChipsLabel.setText(label);
        mChipsLabel.setContentDescription(contentDescription);
        mAddressTextView.init(label, contentDescription, this);
    }

    public int getType() {
        return mType;
    }

    /**
     * add the given addresses as elements
     *
     * @param addresses
     */
    public void addAddresses(Address[] addresses) {
        addElements(addresses);
    }

    @Override
    protected boolean isDuplicated(Address newElement, Address element) {
        boolean isDuplicated =  newElement.getAddress().equalsIgnoreCase(element.getAddress());
        return isDuplicated;
    }

    @Override
    protected boolean updateElemnet(Address newElement, Address element) {
        if (!isDuplicated(newElement, element)) {
            return false;
        }
        String newName = newElement .getPersonal();
        String oldName = element.getPersonal();
    
        if (TextUtils.isEmpty(newName) && !TextUtils.isEmpty(oldName)) {
            mList.set(mList.indexOf(newElement), new Address(newElement.getAddress(), oldName));
            return true;
        }
        return false;
    }

    @Override
    protected boolean isValidate(Address element) {
        // A null element yields a null address, which is passed to the check as it is.
        String address = element != null ? element.getAddress() : null;
        boolean valid = Address.isValidAddress(address);
        if (!valid) {
            LogUtils.w("EmailChipsContainer", "isValidate->false: element is null ? " + (element == null) + ", address is " + address);
        }
        return valid;
    }

    public ArrayList<Address> getAddresses() {
        // Returns the container's own list rather than a copy, so callers see and can change the
        // live chip data.
        return mList;
    }

    /**
     * commit the text not yet turned into chips
     */
    public void getReadyToSendOrSave() {
        //there is address not added in ChipsEditText
        if (mChipsEditText.needCommitChips()) {
            // Without this commit, text that was typed but not yet turned into a chip would be
            // missing from the address list read afterwards.
            mChipsEditText.commitDefault();
        }
    }

    @Override
    public void expand() {
        super.expand();

        if (mCallback != null) {
            mCallback.shrinkAttListIfNeeded();
        }
        // Only expanding the To field asks the host to show or hide the Cc/Bcc fields.
        if (mType == 0 && mCallback != null) {
            mCallback.showOrHideCcBccFields();
        }
        mChipsExpender.setImageResource(R.drawable.ic_chevron_down_expander_default);

        // In read-only mode the expander stays for To when the addresses need more than one line
        // or there are other recipients. For Cc it stays only when they need more than one line
        // and there are no others, and Bcc keeps its current state. The full address view then
        // replaces the label and the first chip.
        if (!mEditable) {
            if (mType == 0) {
                setExpenderVisibility(!isOnlyOneLine() || mOtherRecipientSize > 0);
            } else if (1 == mType) {
                setExpenderVisibility(!isOnlyOneLine() && mOtherRecipientSize == 0);
            }
            mAddressTextView.expand();
            mChipsFirst.setVisibility(View.GONE);
            mChipsLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void shrink() {
        super.shrink();
        // Shrinking the To field also collapses the Cc field on the host.
        if (mType == 0 && mCallback != null) {
            mCallback.shrinkCcField();
        }

        mChipsExpender.setImageResource(R.drawable.ic_chevron_up_expander_default);
        if (!mEditable) {
            setExpenderVisibility(false);
            mAddressTextView.shrink();
            mChipsLabel.setVisibility(View.VISIBLE);
            mChipsFirst.setVisibility(View.VISIBLE);
        }
    }

    public void setNeedVipOptions(boolean isNeeded) {
        this.mIsNeededVipOptions = isNeeded;
    }

    /**
     * add the addresses and commit them as chips
     *
     * @param addresses
     * @param isMessageChange
     */
    public void addAddressesAndCommitChips(Address[] addresses, boolean isMessageChange) {
        mChipsEditText.addAddressesAndCommitChips(addresses, isMessageChange);
    }

    @Override
    protected Address constructNewObject(RecipientEntry recipientEntry) {
        String address = recipientEntry.getDestination();
        Address newAddress = new Address(address);

        // Names are taken in this order: a valid contact name first, then a name recorded by
        // setAddressNames for this exact address. Otherwise the bare address is used with no name.
        String name = recipientEntry.getValidContactName();
        if (name != null) {
            newAddress = new Address(address, name);
        } else if (mAddressNamesMap.containsKey(address)) {
            // get name from compose when user don't name the according address
            newAddress = new Address(address, mAddressNamesMap.get(address));
        }

        return newAddress;
    }

    public void setExpenderVisibility(boolean isShow) {
        mChipsExpender.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first address parsed from each string is kept, and a null array adds nothing.
     */
    public static void addAddresses(EmailChipsContainer view, String[] addressesStr) {
        if (addressesStr == null) {
            return;
        }

        ArrayList<Address> addresses = new ArrayList<Address>();
        for (String oneAddress : addressesStr) {
            Address address = Address.getFirstAddress(oneAddress);
            addresses.add(address);
        }

        view.addAddresses(addresses.toArray(new Address[addresses.size()]));
    }

    @Override
    public void onElementRemoved(Address element) {
        if (mCallback != null) {
            mCallback.setMessageChanged(true);
        }

        // Only a name already in the description is removed. The result is the label text plus the
        // remaining names, e.g. "To:" + " Bob ".
        if (mDescription.isContains(element.toFriendly())) {
            mDescription.remove(element.toFriendly());
            mChipsLabel.setContentDescription(mChipsLabel.getText() + mDescription.toString());
            setContentDescription(mChipsLabel.getContentDescription());
        }
    }

    @Override
    public void onElementAdded(Address element) {
        // Each friendly name is added once, so a repeat leaves the description unchanged.
        if (!mDescription.isContains(element.toFriendly())) {
            mDescription.add(element.toFriendly());
            mChipsLabel.setContentDescription(mChipsLabel.getText() + mDescription.toString());
            setContentDescription(mChipsLabel.getContentDescription());
        }
    }

    @Override
    public Address getAddresse(int index) {
        return getElement(index);
    }

    @Override
    public int getViewType() {
        return getType();
    }

    @Override
    public void removeAddress(int index) {
        removeElement(index);
    }

    @Override
    public void emailMoveChipsTo(int to, Address addresses) {
        if (mCallback != null) {
            mCallback.moveChipsTo(to, addresses);
        }
    }

    @Override
    public ArrayList<Address> getAllAddresses() {
        return mList;
    }

    @Override
    public boolean isDuplicated() {
        // Returns the inherited duplicate flag, unlike the two-argument isDuplicated, which
        // compares addresses.
        return mHasDuplicated;
    }

    @Override
    public void clearAddress() {
        mList.clear();
    }

    @Override
    public void setAddressNames(String emailAddress, String displayName) {
        mAddressNamesMap.put(emailAddress, displayName);
    }

    @Override
    public String getDisplayName(RecipientEntry recipientEntry) {
        // Uses the same name order as constructNewObject, but returns an empty string when neither
        // name exists.
        String address = recipientEntry.getDestination();
        String name = recipientEntry.getValidContactName();

        String displayName = "";
        if (name != null) {
            displayName = name;
        } else if (mAddressNamesMap.containsKey(address)) {
            // get name from compose when user don't name the according address
            displayName = mAddressNamesMap.get(address);
        }

        return displayName;
    }

    @Override
    public void showCcBccFrom() {
        // Without a host callback nothing happens, not even the shrink.
        if (mCallback != null) {
            mCallback.showCcBccFieldsIfFilled();
            shrink();
        }
    }

    @Override
    public void shrinkCcBcc() {
        if (mType == 1 || mType == 2) {
            shrink();
        }
    }

    @Override
    public void updateNewMessageFocus() {
        if (mCallback != null) {
            mCallback.updateNewMessageFocus();
        }
    }

    public void createContactDialog(int position) {
        Address address = getElement(position);
        Context context = getContext();
        // No dialog opens when no address is found at the position.
        if (address != null) {
            CommonHelper.createContactDialog(context, this,
                address.getAddress(), address.getPersonal(), null, mIsNeededVipOptions, 1);
        }
    }

    public boolean isOnlyOneLine() {
        return mAddressTextView.isOnlyOneLine();
    }

    public void setAddressList() {
        mAddressTextView.setAddressList(mList);
    }

    public AddressView getAddressTextView() {
        return mAddressTextView;
    }

    @Override
    public int getLabelWidth() {
        // Returns 0 before the label is found, and the width itself is 0 before layout.
        if (mChipsLabel != null) {
            return mChipsLabel.getWidth();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isChipsEditable() {
        return mIsChipsEditable;
    }

    public void setChipsContainerUneditable(Context context) {
        // The flag makes the chip menu grey every row but the first. INVISIBLE keeps the add
        // button's space, so the layout does not shift.
        mIsChipsEditable = false;
        getChipsEditText().setClickable(false);
        getChipsEditText().setFocusable(false);
        getChipsEditText().setLongClickable(false);
        getChipsAdd().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Only editable fields route focus below.
        if (!mEditable) {
            return;
        }
        if (hasFocus && mCallback != null) {
            // When the To edit text gains focus, moving focus down goes to the subject if the
            // Cc/Bcc/From layout is already visible, and otherwise to the Cc edit text.
            if (mType == 0) {
                if (mCallback.isCcBccFromLayoutVisible()) {
                    getChipsEditText().setNextFocusDownId(R.id.compose_subject);
                } else {
                    getChipsEditText().setNextFocusDownId(mCallback.getCcChipsEditTextId());
                }
            }
        }
    }
}
