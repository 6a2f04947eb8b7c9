/*
 * Lets the user tick contacts from the contact list and returns them as the To, Cc or Bcc
 * recipients of the message being composed. The recipient type and the starting list come from the
 * launching intent, or from saved state after recreation. Each item click toggles a checkbox and
 * updates the selected list, the OK button and the title count. OK returns the list with the
 * type's result code and a flag for whether any address is new. Cancel and key presses return only
 * the result code.
 */
package com.velberia.mail.compose;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.provider.EmailSmallBean;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;

/**
 * 联系人列表多选页面。
 */
public class ContactMultiChoiceActivity extends ContactListDisplayActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {


    /**
     * Bundle keys for the selection and its type, used as a pair by onSaveInstanceState and
     * restoreData.
     */
    private final String SAVE_STATE_SELECTED_CONTACT = "save_state_selected_contact";
    private final String SAVE_STATE_SELECTED_TYPE = "save_state_selected_type";

    private Context mContext;
    /**
     * Selects both the extras key holding the recipient list and the result code: to maps to 3, cc
     * to 4, bcc to 5.
     */
    private String mType = "to_bean_list";
    private int mResultCode = 3;

    private Button mOk;
    private Button mCancel;
    private TextView mTitle;

    /**
     * Snapshot of the recipients passed in, kept unchanged so that containNewEmail can compare the
     * final selection against it.
     */
    private ArrayList<EmailSmallBean> mOldRecipientList = new ArrayList<EmailSmallBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place during the base class's
        // own creation.
        mMode = 1;
        super.onCreate(savedInstanceState);
        // Without a current account no action bar buttons are created and no data is loaded.
        if (mActivityController.mCurrentAccount != null) {
            mContext = this;
            setActionbarViews();
            // The selection is saved only when it is non-empty, so an empty selection falls back
            // to initData and reloads the list from the intent.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(SAVE_STATE_SELECTED_CONTACT)) {
                restoreData(savedInstanceState);
            } else {
                initData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the type together with the list guarantees that restoreData never reads one
        // without the other.
        if (mAllCheckedList != null && mAllCheckedList.size() > 0) {
            outState.putParcelableArrayList(SAVE_STATE_SELECTED_CONTACT, mAllCheckedList);
            outState.putString(SAVE_STATE_SELECTED_TYPE, mType);
        }
        super.onSaveInstanceState(outState);
    }

    private void setActionbarViews() {

        ActionBar actionBar = getActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The custom bar uses android.R.id.button2 as OK and button1 as Cancel, matching the ids
        // checked in onClick.
        View mCustomerView = inflater.inflate(R.layout.contact_list_action_bar, null);
        mOk = (Button) mCustomerView.findViewById(android.R.id.button2);
        mOk.setOnClickListener(this);
        mCancel = (Button) mCustomerView.findViewById(android.R.id.button1);
        mCancel.setOnClickListener(this);
        mTitle = (TextView) mCustomerView.findViewById(android.R.id.title);

        if (actionBar != null)
            actionBar.setCustomView(mCustomerView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
    }

    private void restoreData(Bundle savedInstanceState) {
        mAllCheckedList = savedInstanceState.getParcelableArrayList(SAVE_STATE_SELECTED_CONTACT);
        mType = savedInstanceState.getString(SAVE_STATE_SELECTED_TYPE);
        // The result code is not saved, so it is derived again from the restored type.
        setResultCode();
        updateButtonImg();
    }

    /**
     * A type outside the three known keys leaves the previous code, which starts at 3.
     */
    private void setResultCode() {
        if (mType.equals("to_bean_list")) {
            mResultCode = 3;
        } else if (mType.equals("cc_bean_list")) {
            mResultCode = 4;
        } else if (mType.equals("bcc_bean_list")) {
            mResultCode = 5;
        }
    }

    private void initData() {
        // The type string also names the extras entry holding the current recipients, for example
        // "cc_bean_list".
        mType = this.getIntent().getStringExtra("recipient_type");
        if (TextUtils.isEmpty(mType)) {
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                finish();
                return;
            }
            mAllCheckedList.clear();
            mOldRecipientList.clear();
            ArrayList<EmailSmallBean> list = bundle
                    .getParcelableArrayList(mType);
            // The same entries go into both lists, so the selection starts equal to the old
            // recipients and containNewEmail reports false until the user changes it.
            if (list != null && list.size() > 0) {
                mAllCheckedList.addAll(list);
                mOldRecipientList.addAll(list);
            }
            setResultCode();
            updateButtonImg();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button2) {
            KingsoftAgent.onEventHappened("WPSMAIL_E3C");
            setChooseBack();
        } else if (v.getId() == android.R.id.button1) {
            // Cancel sends the type's result code with no data intent.
            setResult(mResultCode);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 按键时先设置结果码，再交给基类处理。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Setting the result before any key is handled means a back press also reports the result
        // code, with no data.
        setResult(mResultCode);
        return super.onKeyDown(keyCode, event);
    }

    private void setChooseBack() {
        Intent intent = new Intent();
        // The flag lets the caller know whether the returned list adds any address that was not
        // there before.
        boolean containNewEmail = containNewEmail(mAllCheckedList, mOldRecipientList);
        intent.putExtra("has_add_new_recipient", containNewEmail);
        intent.putParcelableArrayListExtra(mType, mAllCheckedList);
        setResult(mResultCode, intent);
        finish();
    }

    /**
     * 获取新选中的联系人列表中是否有对旧列表的新增。
     * 
     * @param chooseList
     *            新选中联系人列表。
     * @param recipientList
     *            旧联系人列表。
     * @return 是否有新增的地址。
     */
    private boolean containNewEmail(ArrayList<EmailSmallBean> chooseList,
            ArrayList<EmailSmallBean> recipientList) {
        // Checks run from cheapest to costliest. An empty selection gives false. A selection
        // larger than the old list gives true. Otherwise each chosen email is looked up in the old
        // list. For example, old [a, b] and chosen [a, c] returns true at c, while chosen [a]
        // returns false.
        if (chooseList.size() == 0)
            return false;
        if (chooseList.size() > recipientList.size())
            return true;
        boolean isContain = false;
        for (EmailSmallBean shareInviteBean : chooseList) {
            isContain = false;
            for (EmailSmallBean accountListBean : recipientList) {
                if (accountListBean.email.equals(shareInviteBean.email)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                return true;
            }
        }
        return false;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CheckBox cb = (CheckBox) view.findViewById(R.id.contact_list_item_cb);
        if (cb != null) {
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            if (cursor != null) {
                // Column 1 holds the display name and column 2 the address, as in the controller's
                // click handling.
                String personal = cursor.getString(1); // name
                String email = cursor.getString(2); // email
                EmailSmallBean smallBean = new EmailSmallBean(email,
                        personal);
                // The checkbox still shows the state from before this click, so checked means the
                // contact is being deselected.
                if (cb.isChecked()) {
                    // 从选中的列表中移除。
                    mAllCheckedList.remove(smallBean);
                } else {
                    mAllCheckedList.add(smallBean);
                }

                // The box is flipped only after the list is updated, which keeps the two in step.
                cb.setChecked(cb.isChecked() ? false : true);
                updateButtonImg();
            }
        }
    }

    /**
     * OK is enabled only for one of the three recipient types with at least one contact selected.
     * The title shows the count in plural form, or the plain prompt when nothing is selected.
     */
    private void updateButtonImg() {
        if (isChanged()) {
            mOk.setEnabled(true);
        } else {
            mOk.setEnabled(false);
        }
        if (!compareSet()) {
            mTitle.setText(R.string.contact_select);
        } else {
            mTitle.setText(Utils.formatPlural(mContext, R.plurals.contact_num_selected,
                    mAllCheckedList.size()));
        }

    }

    private boolean isChanged() {
        if ("to_bean_list".equals(mType) || "cc_bean_list".equals(mType)
                || "bcc_bean_list".equals(mType))
            return compareSet();
        return false;
    }

    private boolean compareSet() {
        if (mAllCheckedList != null && mAllCheckedList.size() > 0)
            return true;
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the snapshot of the original recipients.
        mOldRecipientList.clear();
    }

}
