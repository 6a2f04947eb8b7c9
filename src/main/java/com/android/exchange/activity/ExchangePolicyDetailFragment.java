/*
 * Shows the Exchange security policy for an account as a read-only screen of allow/inhibit,
 * required, enable/disable and numeric rows. getArgs packs the account into the fragment
 * arguments. onCreateView reads that account back and asks EASPolicyController for its policy, or
 * for the general policy when there is no positive id. It then clears a notification and fills the
 * layout through ShowPolicyInfo. When there is no policy, a dialog is shown instead that leaves
 * the screen. The done button is visible only in two-pane mode and also leaves through
 * onBackPressed.
 */
package com.android.exchange.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.provider.EASPolicyController;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EASPolicy;

public class ExchangePolicyDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Key under which getArgs stores the Account parcelable that onCreateView reads back.
     */
    private static final String BUNDLE_KEY_ACCOUNT = "ExchangePolicyDetailFragment.account";

    private static final String EXTRA_ACCOUNT_ID = "com.android.email.activity._ACCOUNT_ID";
    /**
     * Stays 0 when the arguments hold no account, which makes onCreateView fall back to the
     * general policy instead of a per-account one.
     */
    private long mAccountID = 0;

    /**
     * Set in onAttach and read in onCreateView, where UiUtilities decides from it whether the
     * two-pane layout applies.
     */
    protected Context mContext;

    public static synchronized Bundle getArgs(Account account) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_ACCOUNT, account);
        return args;
    }

    /**
     * Adds the account id extra only when accountId is not -1, and sets FLAG_ACTIVITY_CLEAR_TOP on
     * the returned intent.
     */
    public static Intent createIntent(Context context, long accountId) {
        Intent intent = new Intent(context, ExchangePolicyDetailFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (accountId != -1) {
            intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Only the done button is handled; it leaves this screen the same way as the Back key.
        final int id = v.getId();
        switch (id) {
            case R.id.done:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "Exchange Policy Detail onCreateView");
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.exchange_policy_detail_fragment, container, false);
        // The host activity supplies the notification service and the context for the dialog
        // below.
        Context context = getActivity();
        EASPolicy policy;


        // Expects arguments built by getArgs; if getArguments() returns null, this line throws,
        // and a null account leaves mAccountID at 0.
        Account account = (Account) getArguments().getParcelable(BUNDLE_KEY_ACCOUNT);

        if (account != null) {
            mAccountID = account.mId;
        }

        // An id of 0 or below selects the controller's general policy rather than an
        // account-specific one.
        if (mAccountID > 0) {
            policy = EASPolicyController.getInstance().getAccountPolicy(mAccountID);
        } else {
            policy = EASPolicyController.getInstance().getPolicy();
        }
        // Runs before the policy check, so the notification is dismissed whether or not a policy
        // is found.
        clearNotification(context);

        if (policy != null) {
            ShowPolicyInfo(policy, v);
        } else {
            // The dialog is not cancelable, so Back or an outside tap won't dismiss it; OK is the
            // only way out, and it leaves the fragment through onBackPressed.
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getString(R.string.exchange_no_policy_title))
                    .setMessage(R.string.exchange_no_policy)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.okay_action),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    getActivity().onBackPressed();
                                }

                            }).show();
        }

        Button doneButton = (Button)v.findViewById(R.id.done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }
        /*
         * Outside two-pane mode, the 'done' button is hidden.
         */
        if (!UiUtilities.useTwoPane(mContext)) {
            doneButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels whatever notification this app posted under this fixed id.
        notificationManager.cancel(805306368);
    }

    private void ShowPolicyInfo(EASPolicy policy, View v) {
        // Only the values 1 and 2 read as allowed; 0 or any other value shows inhibit.
        if (policy.mAllowBluetooth != 2 && policy.mAllowBluetooth != 1) {
            ((TextView)v.findViewById(R.id.allow_bluetooth)).setText(R.string.policy_inhibit);
        } else {
            ((TextView)v.findViewById(R.id.allow_bluetooth)).setText(R.string.policy_allow);
        }
        // Boolean rows follow one pattern: true shows policy_allow and false shows policy_inhibit.
        if (policy.mAllowBrowser) {
            ((TextView)v.findViewById(R.id.allow_brower)).setText(R.string.policy_allow);
        } else {
            ((TextView)v.findViewById(R.id.allow_brower)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowCamera) {
            ((TextView)v.findViewById(R.id.allow_camera)).setText(R.string.policy_allow);
        } else {
            ((TextView)v.findViewById(R.id.allow_camera)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowIrDA) {
            ((TextView) v.findViewById(R.id.allow_irda)).setText(R.string.policy_allow);
        } else {
            ((TextView) v.findViewById(R.id.allow_irda)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowPOPIMAPEmail) {
            ((TextView)v.findViewById(R.id.allow_pop_imap_email)).setText(R.string.policy_allow);
        } else {
            ((TextView)v.findViewById(R.id.allow_pop_imap_email)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowSimpleDevicePassword) {
            ((TextView)v.findViewById(R.id.allow_simple_device_password)).setText(R.string.policy_allow);
        } else {
            ((TextView)v.findViewById(R.id.allow_simple_device_password)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowStorageCard) {
            ((TextView) v.findViewById(R.id.allow_storage_card)).setText(R.string.policy_allow);
        } else {
            ((TextView) v.findViewById(R.id.allow_storage_card)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowTextMessaging) {
            ((TextView) v.findViewById(R.id.allow_text_messaging)).setText(R.string.policy_allow);
        } else {
            ((TextView) v.findViewById(R.id.allow_text_messaging)).setText(R.string.policy_inhibit);
        }
        if (policy.mAllowWifi) {
            ((TextView) v.findViewById(R.id.allow_wi_fi)).setText(R.string.policy_allow);
        } else {
            ((TextView) v.findViewById(R.id.allow_wi_fi)).setText(R.string.policy_inhibit);
        }
        // Password and S/MIME requirement flags use required/not required wording instead of
        // allow/inhibit.
        if (policy.mAlphaNumericDevicePasswordRequired) {
            ((TextView) v.findViewById(R.id.alpha_numeric_device_password_required)).setText(R.string.policy_required);
        } else {
            ((TextView) v.findViewById(R.id.alpha_numeric_device_password_required)).setText(R.string.policy_not_required);
        }
        // Attachments, device password and password recovery use enable/disable wording.
        if (policy.mAttachmentsEnabled) {
            ((TextView) v.findViewById(R.id.attachments_enabled)).setText(R.string.policy_enable);
        } else {
            ((TextView) v.findViewById(R.id.attachments_enabled)).setText(R.string.policy_disable);
        }
        if (policy.mDevicePasswordEnabled) {
            ((TextView) v.findViewById(R.id.device_password_enabled)).setText(R.string.policy_enable);
        } else {
            ((TextView) v.findViewById(R.id.device_password_enabled)).setText(R.string.policy_disable);
        }
        // Numeric rows show the raw number when positive, and policy_disable for zero or negative
        // values.
        if (policy.mDevicePasswordExpiration > 0) {
            ((TextView) v.findViewById(R.id.device_password_expiration)).setText(String.valueOf(policy.mDevicePasswordExpiration));
        } else {
            ((TextView) v.findViewById(R.id.device_password_expiration)).setText(R.string.policy_disable);
        }
        if (policy.mDevicePasswordHistory > 0) {
            ((TextView) v.findViewById(R.id.device_password_history)).setText(String.valueOf(policy.mDevicePasswordHistory));
        } else {
            ((TextView) v.findViewById(R.id.device_password_history)).setText(R.string.policy_disable);
        }
        // Uses integer division by 1024: 5000 shows "4", and any size from 1 to 1023 shows "0"
        // rather than the disabled text.
        if (policy.mMaxAttachmentSize > 0) {
            ((TextView) v.findViewById(R.id.max_attachment_size)).setText(String.valueOf(policy.mMaxAttachmentSize/1024));
        } else {
            ((TextView) v.findViewById(R.id.max_attachment_size)).setText(R.string.policy_disable);
        }
        if (policy.mMaxDevicePasswordFailedAttempts > 0) {
            ((TextView) v.findViewById(R.id.max_device_password_failed_attempts)).setText(String.valueOf(policy.mMaxDevicePasswordFailedAttempts));
        } else {
            ((TextView) v.findViewById(R.id.max_device_password_failed_attempts)).setText(R.string.policy_disable);
        }
        // The value is a 1-based index into the mail window entries, so 3 shows ages[2]; a value
        // above the array length throws ArrayIndexOutOfBoundsException, and zero or less shows the
        // "all" string.
        if (policy.mMaxEmailAgeFilter > 0) {
            CharSequence[] ages = getResources().getTextArray(R.array.account_settings_mail_window_entries);
            ((TextView) v.findViewById(R.id.max_email_age_filter)).setText(ages[policy.mMaxEmailAgeFilter - 1]);
        } else {
            ((TextView) v.findViewById(R.id.max_email_age_filter)).setText(R.string.all);
        }
        // Unlike the size row above, the truncation size is shown as stored, without unit
        // conversion.
        if (policy.mMaxEmailBodyTruncationSize > 0) {
            ((TextView) v.findViewById(R.id.max_email_body_truncation_size)).setText(String.valueOf(policy.mMaxEmailBodyTruncationSize));
        } else {
            ((TextView) v.findViewById(R.id.max_email_body_truncation_size)).setText(R.string.policy_disable);
        }
        // Uses integer division by 60: 900 shows "15" and 59 shows "0".
        if (policy.mMaxInactivityTimeDeviceLock > 0) {
            ((TextView) v.findViewById(R.id.max_inactivity_time_device_lock)).setText(String.valueOf(policy.mMaxInactivityTimeDeviceLock/60));
        } else {
            ((TextView) v.findViewById(R.id.max_inactivity_time_device_lock)).setText(R.string.policy_disable);
        }
        if (policy.mMinDevicePasswordComplexCharacters > 0) {
            ((TextView) v.findViewById(R.id.min_device_password_cComplex_characters)).setText(String.valueOf(policy.mMinDevicePasswordComplexCharacters));
        } else {
            ((TextView) v.findViewById(R.id.min_device_password_cComplex_characters)).setText(R.string.policy_disable);
        }
        if (policy.mMinDevicePasswordLength > 0) {
            ((TextView) v.findViewById(R.id.min_device_password_length)).setText(String.valueOf(policy.mMinDevicePasswordLength));
        } else {
            ((TextView) v.findViewById(R.id.min_device_password_length)).setText(R.string.policy_disable);
        }
        if (policy.mPasswordRecoveryEnabled) {
            ((TextView) v.findViewById(R.id.password_recovery_enabled)).setText(R.string.policy_enable);
        } else {
            ((TextView) v.findViewById(R.id.password_recovery_enabled)).setText(R.string.policy_disable);
        }
        if (policy.mRequireSignedSMIMEMessages) {
            ((TextView) v.findViewById(R.id.require_signed_smime_messages)).setText(R.string.policy_required);
        } else {
            ((TextView) v.findViewById(R.id.require_signed_smime_messages)).setText(R.string.policy_not_required);
        }
        if (policy.mRequireEncryptedSMIMEMessages) {
            ((TextView) v.findViewById(R.id.require_encrypted_smime_messages)).setText(R.string.policy_required);
        } else {
            ((TextView) v.findViewById(R.id.require_encrypted_smime_messages)).setText(R.string.policy_not_required);
        }
        // A 0-based index into the signature algorithm entries, so 0 is a valid choice; only
        // negative values show not required, and an index past the end throws.
        if (policy.mRequireSignedSMIMEAlgorithm >= 0) {
            CharSequence[] values = getResources().getTextArray(R.array.cer_signature_algorithm_entries);
            ((TextView)v.findViewById(R.id.require_signed_smime_algorithm)).setText(values[policy.mRequireSignedSMIMEAlgorithm]);
        } else {
            ((TextView)v.findViewById(R.id.require_signed_smime_algorithm)).setText(R.string.policy_not_required);
        }
        // Follows the same indexing over the encryption algorithm entries, with negatives meaning
        // not required.
        if (policy.mRequireEncryptionSMIMEAlgorithm >= 0) {
            CharSequence[] values = getResources().getTextArray(R.array.cer_encryption_algorithm_entries);
            ((TextView)v.findViewById(R.id.require_encryption_smime_algorithm)).setText(values[policy.mRequireEncryptionSMIMEAlgorithm]);
        } else {
            ((TextView)v.findViewById(R.id.require_encryption_smime_algorithm)).setText(R.string.policy_not_required);
        }
        // An int, unlike the neighbouring booleans; any positive value reads as allowed, and zero
        // or less as inhibit.
        if (policy.mAllowSMIMEEncryptionAlgorithmNegotiation > 0) {
            ((TextView) v.findViewById(R.id.allow_smime_encryption_algorithm_negotiation)).setText(R.string.policy_allow);
        } else {
            ((TextView) v.findViewById(R.id.allow_smime_encryption_algorithm_negotiation)).setText(R.string.policy_inhibit);
        }
        // The last row; a new policy field needs a matching view id in the layout and its own
        // branch here.
        if (policy.mAllowSMIMESoftCerts) {
            ((TextView) v.findViewById(R.id.allow_smime_soft_certs)).setText(R.string.policy_allow);
        } else {
            ((TextView) v.findViewById(R.id.allow_smime_soft_certs)).setText(R.string.policy_inhibit);
        }

    }

}
