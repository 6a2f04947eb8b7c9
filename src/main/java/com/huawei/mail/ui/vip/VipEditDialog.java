/*
 * Dialog fragment where the user types or picks one email address, which is then either added as a
 * new VIP or written into an existing VipMember. newInstance puts the member and its id into the
 * arguments, and onCreateDialog reads them, wires the chips field to a recipient adapter and
 * switches to edit mode when both are present. afterTextChanged enables OK only for a valid
 * address with no quotes, and onClick then calls onAddNewAccount, or onEditAccount when the
 * address changed. The callback lives only in a field, so onSaveInstanceState stores the tag of an
 * AddVipFragment callback and onCreateDialog finds that fragment again after the dialog is
 * recreated.
 */
package com.huawei.mail.ui.vip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.huawei.emailcommon.provider.VipMember;
import com.huawei.mail.chips.AccountSpecifier;
import com.huawei.mail.chips.EmailRecipientAdapter;

import java.util.regex.Pattern;

public class VipEditDialog extends DialogFragment implements DialogInterface.OnClickListener
        ,TextWatcher {

    private static final String TAG = "VipEditDialog";

    /**
     * Used both in the arguments and in saved state; -1 stands for no existing member.
     */
    private static final String EDIT_ID_KEY = "vip_member_id";

    private static final String EDIT_PARCELABLE_KEY = "vip_member";

    private static final String EDITED_ADDRESS_KEY = "edited_address";

    private static final String EDIT_IS_EDIT_KEY = "is_edit";

    private static final String FRAGMENT_TAG_KEY = "fragment_tag";

    private VipMember mVipMember;

    /**
     * Stays -1 in add mode; edit mode needs a real id.
     */
    private long mVipId = -1;

    /**
     * The dialog
     */
    private AlertDialog mDialog;

    /**
     * The EditText field
     */
    private VipChipsEditText mVipSearchView;

    private Pattern mSqlPattern = Pattern.compile("(?:\")|(?:')", Pattern.CASE_INSENSITIVE);

    /**
     * Decides in onClick whether the callback gets an add or an edit.
     */
    private boolean mIsEdit = false;

    /**
     * Callback interface definition.
     */
    public interface Callback {
        /**
         * Notify the add address listener
         * @param address the new vip account
         */
        void onAddNewAccount(Address address);

        /**
         * Notify the edit address listener
         * @param account the new vip account
         * @param id the relative mailbox id
         */
        void onEditAccount(VipMember account, long id);
    }

    /** Callback. */
    private Callback mCallback = null;

    /** Address adapter */
    private AccountSpecifier mAddressAdapter;

    /**
     * Create a new dialog and assign the callback.
     * @param account that need to be edit; null if on need edit anything
     * @return a new dialog
     */
    public static VipEditDialog newInstance(VipMember account, Callback callback) {
        VipEditDialog ret =  new VipEditDialog();

        Bundle b = new Bundle();
        // Edit mode passes the member and its id; add mode stores only -1.
        if (account != null) {
            b.putLong(EDIT_ID_KEY, account.mId);
            b.putParcelable(EDIT_PARCELABLE_KEY, account);
        } else {
            b.putLong(EDIT_ID_KEY, -1);
        }
        ret.setArguments(b);
        // Set directly rather than through the bundle, so recreation loses it unless it is
        // restored by tag.
        ret.mCallback = callback;

        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context context = getActivity();
        // Null in add mode, since no parcelable was put in.
        mVipMember = getArguments().getParcelable(EDIT_PARCELABLE_KEY);
        mVipId = getArguments().getLong(EDIT_ID_KEY, -1);

        // Inflate the edit entry view
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.vip_edit_entry, null);
        if (view == null) {
            LogUtils.e(TAG, "onCreateDialog-> Inflate may be error!");
            // Returns a null dialog when inflation yields nothing.
            return null;
        }

        // Initialize some UI elements
        mVipSearchView = (VipChipsEditText) view.findViewById(R.id.vip_search_text);
        mAddressAdapter = new EmailRecipientAdapter(getActivity(),false);
        mVipSearchView.setAdapter((EmailRecipientAdapter)mAddressAdapter);
        // Splits typed or picked text into entries at commas.
        mVipSearchView.setTokenizer(new Rfc822Tokenizer());

        if (savedInstanceState != null) {
            String text = savedInstanceState.getString(EDITED_ADDRESS_KEY);
            if (text != null) {
                mVipSearchView.setText(text);
            }
            mIsEdit = savedInstanceState.getBoolean(EDIT_IS_EDIT_KEY, false);
            // The saved id is read only when the saved edit flag is true, matching
            // onSaveInstanceState, which writes both only in edit mode.
            if (mIsEdit) {
                mVipId = savedInstanceState.getLong(EDIT_ID_KEY, -1);
            }
            String tag = savedInstanceState.getString(FRAGMENT_TAG_KEY);
            if (!TextUtils.isEmpty(tag)) {
                LogUtils.i(TAG, "get saved tag: " + tag);
                FragmentManager fm = getActivity().getFragmentManager();
                Fragment f = fm.findFragmentByTag(tag);
                // The instanceof check also rejects null, so only a found fragment implementing
                // Callback replaces mCallback.
                if (f != null && f instanceof Callback) {
                    mCallback = (Callback) f;
                }
            }
        }

        // Edit mode needs both a member and an id other than -1; after recreation the saved text
        // wins over the member's address, so unsaved edits survive.
        if (mVipMember != null && -1 != mVipId) {
            mIsEdit = true;
            if (savedInstanceState == null) {
                mVipSearchView.setText(mVipMember.mEmailAddress);
            }
        }

        // Places the cursor after any restored or prefilled text.
        mVipSearchView.setSelection(mVipSearchView.length());

        // Set up change listeners for enabling the OK button
        mVipSearchView.addTextChangedListener(this);

        // Suggestions start after one typed character.
        mVipSearchView.setThreshold(1);

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.add_to_vip_list_label))
                .setView(view)
                .setNegativeButton(R.string.cancel_action, this)
                .setPositiveButton(R.string.okay_action, this);

        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null == mDialog) {
            LogUtils.w(TAG, "onResume-> mDialog is null.");
            return;
        }
        final Window window = mDialog.getWindow();
        // Keeps the soft keyboard visible whenever the dialog resumes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final Button positive = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // An empty field disables OK; otherwise validation is rerun so restored or prefilled text
        // sets the button state.
        if (mVipSearchView.length() == 0) {
            positive.setEnabled(false);
        } else {
            afterTextChanged(mVipSearchView.getText());
        }
    }

    private void setErrorString(String errorString) {
        if (null == mVipSearchView) {
            LogUtils.w(TAG, "setErrorString-> edit view is null.");
            return;
        }
        mVipSearchView.setError(errorString);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null == mDialog) {
            LogUtils.w(TAG, "afterTextChanged-> mDialog is null.");
            return;
        }
        boolean legal = Address.isValidAddress(s.toString().trim());
        Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Quotes are rejected in the input
        boolean acceptable = !mSqlPattern.matcher(s.toString().trim()).find();
        // The error appears only for quotes; an invalid address without quotes just disables OK
        // with no message.
        setErrorString(acceptable ? null : getString(R.string.great_input_text_length_toast));
        okButton.setEnabled(legal && acceptable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super .onSaveInstanceState(outState);
        // The text is always saved; the edit flag and id only in edit mode.
        outState.putString(EDITED_ADDRESS_KEY, mVipSearchView.getText().toString());
        if (mIsEdit) {
            outState.putBoolean(EDIT_IS_EDIT_KEY, mIsEdit);
            outState.putLong(EDIT_ID_KEY, mVipId);
        }
        if (mCallback != null) {
            // Only an AddVipFragment callback is saved, by tag; any other callback is lost on
            // recreation.
            if (mCallback instanceof AddVipFragment) {
                String tag = ((AddVipFragment)mCallback).getTag();
                outState.putString(FRAGMENT_TAG_KEY, tag);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Without a callback the click does nothing, and the dialog closes as AlertDialog
                // buttons do by default.
                if (null == mCallback) {
                    LogUtils.w(TAG, "onClick-> Callback be null!");
                    return;
                }
                if (mIsEdit) {
                    LogUtils.d(TAG, "onClick-> Callback to edit");
                    // isVipAddressDirty writes the new address into mVipMember, so onEditAccount
                    // receives the updated member only when the trimmed text changed.
                    if (isVipAddressDirty(mVipMember, mVipSearchView.getText().toString())) {
                        LogUtils.d(TAG, "onClick-> edit is dirty, need update");
                        mCallback.onEditAccount(mVipMember, mVipId);
                    }
                } else {
                    LogUtils.d(TAG, "onClick-> Callback to add");
                    // getAddress returns null for empty text, but OK is disabled in that case.
                    mCallback.onAddNewAccount(mVipSearchView.getAddress());
                }
                break;
            default:
                break;
        }
    }

    private boolean isVipAddressDirty(VipMember account, String text) {
        if (TextUtils.isEmpty(text)) {
            LogUtils.w(TAG, "isVipAddressDirty-> newAddress is null");
            return false;
        } else {
            if (!text.trim().equals(account.mEmailAddress.trim())) {
                account.mEmailAddress = text.trim();
                return true;
            }
            return false;
        }
    }
}
