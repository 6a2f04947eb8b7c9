/*
 * Shows a dialog for entering a VIP email address, either a new one or a replacement for a stored
 * member's address, and reports the result to a callback. newInstance packs the member and its id
 * into arguments, and onCreateDialog builds the suggestion field, restores saved text and edit
 * state, and decides the mode. afterTextChanged enables the positive button only for a valid
 * address containing no quote character, and onResume applies that check to text already present
 * when the dialog appears. On a positive click the callback gets either the new address or the
 * updated member, the latter only when the address changed.
 */
package com.huawei.email.activity.vip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.huawei.emailcommon.provider.VipMember;
import com.huawei.mail.chips.AccountSpecifier;
import com.huawei.mail.chips.EmailRecipientAdapter;

import java.util.regex.Pattern;

/**
 * Dialog for adding or editing a VIP address. To specify the behaviors of
 * {@link DialogFragment#onCreateDialog}
 */
public class VipEditDialog extends DialogFragment implements
        DialogInterface.OnClickListener, TextWatcher {
    private static final String TAG = "VipEditDialog";

    private VipChipsEditText mVipSearchView;

    private AccountSpecifier mAddressAdapter;

    private VipMember mVipMember;

    /**
     * -1 means no stored member; edit mode requires any other value.
     */
    private long mVipId = -1;

    private AlertDialog mDialog;

    /**
     * A fragment recreated by the system does not pass through newInstance, so after a state
     * restore this is re-pointed at the list fragment of the hosting activity.
     */
    private Callback mCallback = null;

    /**
     * Finds any double or single quote; a match marks the text as not allowed.
     */
    private Pattern mSqlPattern = Pattern.compile("(?:\")|(?:')",
            Pattern.CASE_INSENSITIVE);

    /**
     * Kept in instance state so a recreated dialog stays in edit mode.
     */
    private boolean mIsEdit = false;

    public interface Callback {
        void onAddNewAccount(String mailBoxName);
        void onEditAccount(VipMember entry, long vipMemberId);
    }

    public static VipEditDialog newInstance(final VipMember vipMember, Callback callback) {
        VipEditDialog f = new VipEditDialog();
        Bundle args = new Bundle();
        // A null member stores only id -1, which later leaves the dialog in add mode.
        if (vipMember != null) {
            args.putLong("vip_member_id", vipMember.mId);
            args.putParcelable("vip_member", vipMember);
        }else {
            args.putLong("vip_member_id", -1);
        }
        f.setArguments(args);

        f.mCallback = callback;

        return f;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Context context = getActivity();

        // Absent in add mode, so mVipMember stays null.
        mVipMember = getArguments().getParcelable("vip_member");
        mVipId = getArguments().getLong("vip_member_id", -1);

        View vipEditEntry = LayoutInflater.from(getActivity()).inflate(
                R.layout.vip_edit_dialog_00d9, null);
        if (vipEditEntry == null) {
            LogUtils.e(TAG, "onCreateDialog-> Inflate may be error!");
            return null;
        }

        mVipSearchView = (VipChipsEditText) vipEditEntry.findViewById(R.id.vipEdit);
        mAddressAdapter = new EmailRecipientAdapter(getActivity(), false);
        mVipSearchView.setAdapter((EmailRecipientAdapter) mAddressAdapter);
        mVipSearchView.setTokenizer(new Rfc822Tokenizer());

        // On recreation the typed text wins over the member's stored address. The saved id is read
        // back only if editing was under way.
        if ( null != savedInstanceState ) {
            String address = savedInstanceState.getString("edited_address");
            if (address != null) {
                mVipSearchView.setText(address);
            }
            mIsEdit = savedInstanceState.getBoolean("is_edit", false);
            if (mIsEdit) {
                mVipId = savedInstanceState.getLong("vip_member_id", -1);
            }

            // Only a VipListActivity host with a list fragment restores the callback. Otherwise it
            // stays null and a positive click only logs.
            if (context instanceof VipListActivity) {
                VipListActivity vipListAcivity = (VipListActivity) context;
                VipListFragment vipListFragment = vipListAcivity.getVipListFragment();
                if (vipListFragment != null) {
                    mCallback = vipListFragment;
                }
            }
        }

        // Edit mode needs both a member and a real id. Here the member's stored address is put
        // into the field unless text was restored.
        if ((mVipMember != null) && (-1 != mVipId)) {// for edit
            mIsEdit = true;
            if (null == savedInstanceState) {
                mVipSearchView.setText(mVipMember.mEmailAddress);
            }
        }

        // Puts the cursor after any preset text.
        mVipSearchView.setSelection(mVipSearchView.length());
        mVipSearchView.addTextChangedListener(this);
        //vip search input 1 words at least then list match addresses.
        mVipSearchView.setThreshold(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.vip_edit_dialog_020f))
                .setView(vipEditEntry)
                .setNegativeButton(
                        R.string.vip_edit_dialog_0125,
                        this).setPositiveButton(
                        R.string.vip_edit_dialog_01b2, this);
        mDialog = builder.create();

        return mDialog;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mDialog == null) {
            LogUtils.w(TAG,"onResume-> mDialog is null.");
            return;
        }
        // Keeps the keyboard shown with the dialog.
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The watcher has not run for text set in onCreateDialog, so the field is checked
        // here.
        if (mVipSearchView.length() == 0) {
            // Buttons are looked up here, once the dialog is shown. An empty field starts with the
            // positive button off.
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            afterTextChanged(mVipSearchView.getText());
        }
    }

    private void setErrorString(String error) {
        if (mVipSearchView == null) {
            LogUtils.w(TAG,"setErrorString-> edit view is null.");
            return;
        }
        mVipSearchView.setError(error);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mDialog == null) {
            LogUtils.w(TAG,"afterTextChanged-> mDialog is null.");
            return;
        }
        boolean enabled = Address.isValidAddress(s.toString().trim());
        boolean isIllegal = !mSqlPattern.matcher(s.toString().trim()).find();
        // disabled when is illegal
        setErrorString(isIllegal ? null : getString(R.string.vip_edit_dialog_0050));

        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled && isIllegal);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Text is always saved, but the edit flag and id only while editing, so a restored add
        // dialog reads is_edit as false.
        savedInstanceState.putString("edited_address", mVipSearchView.getText().toString());
        if (mIsEdit) {
            savedInstanceState.putBoolean("is_edit", mIsEdit);
            savedInstanceState.putLong("vip_member_id", mVipId);
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The dialog still closes after this click, so a missing callback silently drops
                // the input.
                if (mCallback == null) {
                    LogUtils.w(TAG, "onClick-> Callback be null!");
                    return;
                }
                if (mIsEdit) {
                    LogUtils.d(TAG, "onClick-> Callback to edit");
                    // isVipAddressDirty updates the member in place, and the member is then sent
                    // with its id. An unchanged address sends nothing.
                    if (isVipAddressDirty(mVipMember, mVipSearchView.getText().toString())) {
                        LogUtils.d(TAG, "onClick-> edit is dirty, need update");
                        mCallback.onEditAccount(mVipMember, mVipId);
                    }
                } else {
                    LogUtils.d(TAG, "onClick-> Callback to add");
                    // Add mode sends the string built by getAddress, which may carry a remembered
                    // display name. Edit mode stores only the trimmed raw text.
                    String resultAddress = mVipSearchView.getAddress();
                    mCallback.onAddNewAccount(resultAddress);
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;

            default:
                break;
        }
    }

    private boolean isVipAddressDirty(VipMember vipMember, String newAddress) {
        if (TextUtils.isEmpty(newAddress)) {
            LogUtils.w(TAG, "isVipAddressDirty-> newAddress is null");
            return false;
        }

        if (!newAddress.trim().equals(vipMember.mEmailAddress.trim())) {
            vipMember.mEmailAddress = newAddress.trim();
            return true;
        }
        return false;
    }
}
