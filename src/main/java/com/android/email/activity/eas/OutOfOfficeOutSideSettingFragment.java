/*
 * Shows and edits the out-of-office settings for replies sent outside the organisation, working
 * directly on the hosting activity's shared mOofSettings object. onAttach stores the host
 * activity, onCreateView binds the views and then initControls loads the current values and
 * installs listeners that write every change straight back into mOofSettings. The reply type is
 * chosen in an OptionsDialog whose parcelable callback keeps no reference to the fragment, so the
 * selection comes back through the static sCurrentFragment, which is set in onCreate and cleared
 * in onDestroy. Index 0 of the type selector leaves the unknown-sender flag off and index 1 turns
 * it on.
 */
package com.android.email.activity.eas;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.eas.ExchangeContent;
import com.android.email.utils.Utils;
import com.huawei.email.activity.setup.OptionsDialog;
import com.huawei.email.activity.setup.OptionsOperation;

import java.util.Arrays;

public class OutOfOfficeOutSideSettingFragment extends Fragment {
    /**
     * Option values handed to the type dialog; their order matches the descriptions built in
     * initStaticRes, so value 0 is the known-senders text and value 1 the unknown-senders text.
     */
    private static final Integer[] REPLY_OUTSIDE_TYPE_INDEX_ARRAY = {0, 1};
    /**
     * The only path from the stateless dialog callback back to a live fragment; null before
     * onCreate and after onDestroy.
     */
    private static OutOfOfficeOutSideSettingFragment sCurrentFragment = null;
    private AccountSettingOutOfOfficeActivity mAccountSettings;
    private String[] mReplyOutsideTypeDescription;
    private EditText mReplyOutsideMessage;
    private Switch mReplyOutsideEnableSwitch;
    private ViewGroup mReplyOutsideTypeSelectorGroup;
    private TextView mReplyOutsideType;
    private TextView mReplyOutsideLabel;
    private TextView mReplyOutsideTypeLabel;
    /**
     * Selected reply type: 0 for known senders only, 1 when unknown senders are also enabled; used
     * as an index into mReplyOutsideTypeDescription.
     */
    private int mCurrentOutsideTypeIndex = 0;
    private ScrollView mReplyOutsideScrollView;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_settings_outofoffice_outside_prefs, null);
        mReplyOutsideEnableSwitch = (Switch) view.findViewById(R.id.reply_outside_enable);
        mReplyOutsideMessage = (EditText) view.findViewById(R.id.reply_outside_message);
        mReplyOutsideLabel = (TextView) view.findViewById(R.id.reply_outside_message_label);
        mReplyOutsideScrollView = (ScrollView) view.findViewById(R.id.outside_body);
        initOutsideTypeView(view);
        // The description array is only built when the host activity is known; initControls
        // returns early in the same case, so the array is never indexed while still null.
        if (mAccountSettings != null) {
            initStaticRes(mAccountSettings.getResources());
        }
        initControls();
        return view;
    }

    private void initOutsideTypeView(View view) {
        mReplyOutsideTypeSelectorGroup = (ViewGroup) view.findViewById(R.id.reply_outside_type);
        mReplyOutsideTypeLabel = (TextView) view.findViewById(R.id.reply_outside_type_title);
        mReplyOutsideType = (TextView) view.findViewById(R.id.reply_outside_type_text);
        mReplyOutsideTypeLabel
            .setText(R.string.account_settings_outofoffice_outside_enabled_type);
    }

    /**
     * Builds the two type descriptions only once, so later calls keep the existing array.
     */
    private void initStaticRes(Resources res) {
        if (mReplyOutsideTypeDescription == null) {
            mReplyOutsideTypeDescription = new String[] {
                res.getString(R.string.account_settings_outofoffice_outside_send_known),
                res.getString(R.string.account_settings_outofoffice_outside_send_unknown),
            };
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.d("OutOfOfficeOutSideSettingFragment", "onAttach->enter");
        this.mAccountSettings = ((AccountSettingOutOfOfficeActivity)activity);
    }

    /**
     * Loads the current settings into the views and hooks up the listeners; when the host, its
     * settings, the switch or the message field is missing, it logs and leaves the views unbound.
     */
    protected void initControls() {
        if ((this.mAccountSettings == null)
            || (this.mAccountSettings.mOofSettings == null)
            || (this.mReplyOutsideEnableSwitch == null)
            || (this.mReplyOutsideMessage == null)) {
            LogUtils.e("OutOfOfficeOutSideSettingFragment",
                "initControls->settings or OutsideEnableSwitch or OutsideMessage is null");
            return;
        }
        // Outside replies count as on if either the known or the unknown flag is set, e.g. known
        // off and unknown on still gives enabled true and type index 1.
        boolean enabled = this.mAccountSettings.isExternalKnownEnable()
                || this.mAccountSettings.isExternalUnknownEnable();
        mCurrentOutsideTypeIndex = this.mAccountSettings.isExternalUnknownEnable() ? 1 : 0;
        String replyMessage = this.mAccountSettings.mOofSettings.mExternalReplyMessage;

        // The scroll bar is shown only when Utils.isDisplayOnSelf reports true for the host
        // activity.
        if (!Utils.isDisplayOnSelf(getActivity())) {
            mReplyOutsideScrollView.setVerticalScrollBarEnabled(false);
        } else {
            mReplyOutsideScrollView.setVerticalScrollBarEnabled(true);
        }

        this.mReplyOutsideEnableSwitch.setChecked(enabled);
        this.mReplyOutsideEnableSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the switch state into the external flag at once, so mOofSettings always
                // matches the switch.
                OutOfOfficeOutSideSettingFragment.this.mAccountSettings
                    .mOofSettings.mExternalEnabled = ExchangeContent.OofSettings
                        .transToSettingsValue(isChecked);
                        // Turning off also clears the unknown flag; turning on restores it only
                        // when type 1 is selected, and with type 0 the unknown flag is left
                        // unchanged.
                        if (!isChecked) {
                            OutOfOfficeOutSideSettingFragment.this.mAccountSettings
                                .mOofSettings.mExternalUnknownEnabled = ExchangeContent
                                    .OofSettings.transToSettingsValue(false);
                        } else if (1 == mCurrentOutsideTypeIndex) {
                            OutOfOfficeOutSideSettingFragment.this.mAccountSettings.mOofSettings
                                .mExternalUnknownEnabled = ExchangeContent
                                .OofSettings.transToSettingsValue(true);
                        }
                OutOfOfficeOutSideSettingFragment.this.enableOutsideControls(isChecked);
            }
        });

        this.mReplyOutsideTypeSelectorGroup.setEnabled(enabled);
        // Safe to index here because mCurrentOutsideTypeIndex is only ever 0 or 1, matching the
        // two descriptions.
        this.mReplyOutsideType.setText(mReplyOutsideTypeDescription[mCurrentOutsideTypeIndex]);
        mReplyOutsideTypeSelectorGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showReplyTypeOptionDialog();
            }
        });

        this.mReplyOutsideMessage.setText(replyMessage);
        // Puts the cursor at the end of the loaded text, but never past position 1024: a
        // 1500-character message gets its cursor at 1024, a 40-character one at 40.
        if (replyMessage != null) {
            if (replyMessage.length() > 1024) {
                this.mReplyOutsideMessage.setSelection(1024);
            } else {
                this.mReplyOutsideMessage.setSelection(replyMessage.length());
            }
        }
        this.mReplyOutsideMessage.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit writes the same text into both the external and the external-unknown reply
            // message, so the two fields always hold the same value after typing.
            public void afterTextChanged(Editable s) {
                OutOfOfficeOutSideSettingFragment.this.mAccountSettings.mOofSettings
                    .mExternalReplyMessage = OutOfOfficeOutSideSettingFragment.this
                        .mAccountSettings.mOofSettings.mExternalUnknownReplyMessage = s
                            .toString();
            }
        });
        // Runs after all listeners are installed; enableOutsideControls then greys out the type
        // selector and message when outside replies start disabled.
        this.mAccountSettings.hideInputMethod(mReplyOutsideMessage);
        enableOutsideControls(enabled);
    }

    /**
     * Switches the type row and message views on or off together; the label and message are
     * null-checked, but the type views must already be bound by initOutsideTypeView.
     */
    private void enableOutsideControls(boolean enabled) {
        this.mReplyOutsideTypeSelectorGroup.setEnabled(enabled);
        this.mReplyOutsideTypeLabel.setEnabled(enabled);
        this.mReplyOutsideType.setEnabled(enabled);
        if (this.mReplyOutsideLabel != null) {
            this.mReplyOutsideLabel.setEnabled(enabled);
        }
        if (this.mReplyOutsideMessage != null) {
            this.mReplyOutsideMessage.setEnabled(enabled);
        }
    }

    /**
     * Opens the type picker with the current index preselected; the choice returns through
     * ReplyOutsideTypeOptionCallback rather than to this instance.
     */
    private void showReplyTypeOptionDialog() {
        OptionsDialog dialog = OptionsDialog.newInstance(
                new OutsideTypeOptionsOperation(REPLY_OUTSIDE_TYPE_INDEX_ARRAY,
                        this.mReplyOutsideTypeDescription, this.mCurrentOutsideTypeIndex),
                        new ReplyOutsideTypeOptionCallback(),
                        5);
        dialog.show(getFragmentManager(), "OptionsDialog");
    }

    /**
     * Applies a dialog choice to the live fragment: 0 clears and 1 sets the unknown-sender flag,
     * then the stored index and the visible description are updated to match.
     */
    private static void doWindowOptionsSelected(int selectedIndex) {
        if (sCurrentFragment == null) {
            LogUtils.e("OutOfOfficeOutSideSettingFragment",
                    "doWindowOptionsSelected->fragment instance is null");
            return;
        }
        // The flag is written only when the host is known, but the index and label below are
        // updated either way.
        if (sCurrentFragment.mAccountSettings != null) {
            if (selectedIndex == 0) {
                sCurrentFragment.mAccountSettings.mOofSettings.mExternalUnknownEnabled = ExchangeContent.OofSettings
                        .transToSettingsValue(false);
            } else if (selectedIndex == 1) {
                sCurrentFragment.mAccountSettings.mOofSettings.mExternalUnknownEnabled = ExchangeContent.OofSettings
                        .transToSettingsValue(true);
            }
        }
        sCurrentFragment.mCurrentOutsideTypeIndex = selectedIndex;
        if (sCurrentFragment.mReplyOutsideType != null) {
            sCurrentFragment.mReplyOutsideType
                    .setText(sCurrentFragment.mReplyOutsideTypeDescription[selectedIndex]);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        resetStaticFragmentInstance();
    }

    /**
     * Registers this instance as the dialog's target before any view or dialog exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStaticFragmentInstance(this);
    }

    private static void initStaticFragmentInstance(
            OutOfOfficeOutSideSettingFragment currentFragment) {
        sCurrentFragment = currentFragment;
    }

    private static void resetStaticFragmentInstance() {
        sCurrentFragment = null;
    }

    /**
     * Dialog callback with no fields of its own, so writing it to a parcel stores nothing and
     * recreating it from a parcel just builds a fresh instance; the frequency callback does
     * nothing.
     */
    public static class ReplyOutsideTypeOptionCallback implements OptionsDialog.Callback {

        public void onFrequencyOptionsSelected(int selectedIndex) {
        }

        public void onWindowOptionsSelected(int selectedIndex) {
            // Only indices 0 and 1 are accepted; anything else is logged and dropped before it can
            // index the description array.
            if ((selectedIndex < 0) || (selectedIndex > 1)) {
                LogUtils.e("OutOfOfficeOutSideSettingFragment",
                    "onWindowOptionsSelected-> index out of range");
                return;
            }
            OutOfOfficeOutSideSettingFragment.doWindowOptionsSelected(selectedIndex);
        }

        public ReplyOutsideTypeOptionCallback(Parcel source) {
        }

        public ReplyOutsideTypeOptionCallback() {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Lets the dialog rebuild the callback from a parcel; both the parcel constructor and
         * newArray make new, empty instances.
         */
        public static final Parcelable.Creator<ReplyOutsideTypeOptionCallback> CREATOR =
                new Parcelable.Creator<ReplyOutsideTypeOptionCallback>() {
                    public OutOfOfficeOutSideSettingFragment.ReplyOutsideTypeOptionCallback
                        createFromParcel(Parcel source) {
                        return new OutOfOfficeOutSideSettingFragment.ReplyOutsideTypeOptionCallback(source);
                    }

                    public OutOfOfficeOutSideSettingFragment.ReplyOutsideTypeOptionCallback[] newArray(
                        int size) {
                        return new OutOfOfficeOutSideSettingFragment.ReplyOutsideTypeOptionCallback[size];
                    }
                };
    }

    /**
     * Holds the option values, their display texts and the preselected index for the dialog.
     */
    public static class OutsideTypeOptionsOperation implements OptionsOperation<Integer, String> {
        private int mSelectedIndex;
        private Integer[] mValues;
        private String[] mEntries;

        public OutsideTypeOptionsOperation(Parcel source) {
        }

        /**
         * Values and entries must be non-null and the same length, otherwise it throws
         * IllegalStateException; the selected index itself is not checked.
         */
        public OutsideTypeOptionsOperation(Integer[] values, String[] entries, int selectedIndex) {
            if ((values == null) || (entries == null) || (values.length != entries.length)) {
                LogUtils.w("OutsideTypeOptionsOperation",
                    "OutsideTypeOptionsOperation->init error");
                throw new IllegalStateException();
            }
            this.mSelectedIndex = selectedIndex;
            // Copies both arrays element by element, so later changes to the caller's arrays do
            // not reach the dialog.
            this.mValues = new Integer[values.length];
            this.mEntries = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                this.mValues[i] = values[i];
                this.mEntries[i] = entries[i];
            }
        }

        public int getSelectedIndex() {
            return this.mSelectedIndex;
        }

        /**
         * Returns a copy so the dialog cannot change the stored entries.
         */
        public String[] getAllEntries() {
            return Arrays.copyOf(this.mEntries, this.mEntries.length);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<OutsideTypeOptionsOperation> CREATOR = new Parcelable.Creator<OutsideTypeOptionsOperation>() {
            public OutOfOfficeOutSideSettingFragment.OutsideTypeOptionsOperation createFromParcel(
                    Parcel source) {
                return new OutOfOfficeOutSideSettingFragment.OutsideTypeOptionsOperation(source);
            }

            public OutOfOfficeOutSideSettingFragment.OutsideTypeOptionsOperation[] newArray(int size) {
                return new OutOfOfficeOutSideSettingFragment.OutsideTypeOptionsOperation[size];
            }
        };

    }
}
