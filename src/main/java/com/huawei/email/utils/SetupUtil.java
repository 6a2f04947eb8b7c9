package com.huawei.email.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.email.providers.Folder;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.email.utils.Utils;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.utils.HwCustEmailOperatorCustomization;
import com.huawei.mail.utils.ImmersionStyleHelper;

import java.util.ArrayList;

public class SetupUtil {
    private static final String TAG = "SetupUtil";
    private static String sSetupAccountEmail = "";
    // mark if account information has been setup finished
    private static boolean sIsSetupAccountFinish = true;

    public static String getSetupAccountEmail() {
        return sSetupAccountEmail;
    }

    public static boolean getIsSetupAccountFinish() {
        return sIsSetupAccountFinish;
    }

    /*
     * Listener function for "show password check box".
     *
     * @param view The root view of the xml contains the control to operator.
     * @param passwordView The password view.
     * @param isShow Show "show password check box" or not.
     * @param showPassWordLetter Check "show password check box" or not.
     */
    public static void setPasswordEyeListener(View view, EditText passwordView, boolean isShow,
            final boolean showPassWordLetter) {
        // Find original item
        try {
            // An IllegalArgumentException from the lookup is only logged, and the password field
            // is left as it is.
            View showPasswordCheckBox = UiUtilities.getView(view, com.android.email.R.id.show_password_check_box);
            setPasswordEyeListenerInternal(showPasswordCheckBox, passwordView, isShow,
                    showPassWordLetter);
        } catch (IllegalArgumentException iae) {
            LogUtils.w(TAG, "setPasswordEyeListener->ex:" + iae.getMessage(), iae);
        }
    }

    /**
     * Listener function for "show password check box".
     *
     * @param passwordEye
     *            The "show password check box".
     * @param passwordView
     *            The password view.
     * @param isShow
     *            Show "show password check box" or not.
     * @param showPassWordLetter
     *            Check "show password check box" or not.
     */
    private static void setPasswordEyeListenerInternal(final View passwordEye,
            final EditText passwordView, boolean isShow, final boolean showPassWordLetter) {
        // Both views must be present and the eye must be a LinearLayout; otherwise nothing is
        // changed and the password field keeps its current input type.
        if (passwordView == null || !(passwordEye instanceof LinearLayout)) {
            LogUtils.w(TAG, "setPasswordEyeListenerInternal->passwordView is null"
                    + " or passwordEye is not a LinearLayout!");
            return;
        }

        try {
            final LinearLayout showPasswordCheckBox = (LinearLayout)passwordEye;
            showPasswordCheckBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (!isShow) {
                // With the eye hidden, the end padding is set equal to the start padding so the
                // text is no longer inset for the icon; with the eye shown, the padding is left as
                // laid out.
                passwordView.setPaddingRelative(passwordView.getPaddingStart(),
                        passwordView.getPaddingTop(), passwordView.getPaddingStart(),
                        passwordView.getPaddingBottom());
            }

            // Update password view
            showPasswordCheckBox.setTag(showPassWordLetter);
            updatePasswordViewState(showPasswordCheckBox, passwordView, showPassWordLetter);

            // Set "show password check box" listener
            showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isShowPassowrd = false;
                    try {
                        // The tag holds the Boolean state written by updatePasswordViewState. If
                        // it is missing or not a Boolean, the cast fails, the state counts as
                        // hidden, and the click turns showing on.
                        isShowPassowrd = (Boolean)showPasswordCheckBox.getTag();
                    } catch (Exception ex) {
                        LogUtils.e(TAG, "setPasswordEyeListenerInternal->onClick->ex:", ex);
                    }
                    // The state is toggled first, then announced and applied, so TalkBack reports
                    // the same state the view ends up in.
                    isShowPassowrd = !isShowPassowrd;
                    sendTalkBackEventForShowPassword(passwordEye.getContext(), isShowPassowrd);
                    updatePasswordViewState(showPasswordCheckBox, passwordView, isShowPassowrd);
                }
            });
        } catch (Exception ex) {
            LogUtils.w(TAG, "setPasswordEyeListenerInternal->ex:" + ex.getMessage(), ex);
        }
    }

    /**
     * Update password view status.
     *
     * @param passwordEye
     *            The "show password check box" control.
     * @param passwordView
     *            The password view.
     * @param isShowPassowrd
     *            Show password letter or not.
     */
    private static void updatePasswordViewState(LinearLayout passwordEye,
            EditText passwordView, boolean isShowPassowrd) {
        // Changing the input type can move the cursor, so the selection end is saved here and
        // restored after the switch; otherwise each toggle of the eye would make the caret jump.
        int tempLocation = passwordView.getSelectionEnd();
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT |
                (isShowPassowrd ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Runs after setInputType so the typeface it picks is the one that stays: monospace while
        // there is text, the default typeface when the field is empty.
        passwordTypefaceChangeIfNeeded(passwordView);
        passwordView.setSelection(tempLocation);

        // Update the style of "show password check box"
        int passwordEyeResId = isShowPassowrd
                ? com.android.email.R.drawable.setup_util_0100
                : com.android.email.R.drawable.setup_util_0101;
        Resources resources = passwordEye.getContext().getResources();
        Drawable eyeDrawable = resources
                .getDrawable(passwordEyeResId, passwordEye.getContext().getTheme());
        if (isShowPassowrd) {
            ImmersionStyleHelper.changeDrawableColor(eyeDrawable, resources);
        }
        passwordEye.setBackground(eyeDrawable);
        int passwordEyeStrResId = isShowPassowrd
                ? com.android.email.R.string.setup_util_01ee
                : com.android.email.R.string.setup_util_01ed;
        passwordEye.setContentDescription(passwordEye.getResources().getString(passwordEyeStrResId));
        // Stores the new state for the next click; the click listener reads it back from this tag.
        passwordEye.setTag(isShowPassowrd);
    }

    /**
     * Update server auto complete adapter according to the account information.
     *
     * @param context
     *            The given context.
     * @param provider
     *            The {@link VendorPolicyLoader.Provider} instance.
     * @param isEasAccount
     *            The given account is eas or not.
     * @param isIncoming
     *            The given account want to update incoming or not.
     * @param setupAccount
     *            The account information.
     * @param serverView
     *            The {@link AutoCompleteTextView} instance to deal with.
     * @param field
     *            The text used to generate the eas server hosts.
     */
    public static void updateServerAdapter(Context context, VendorPolicyLoader.Provider provider,
            boolean isEasAccount, boolean isIncoming, Account setupAccount,
            AutoCompleteTextView serverView, String field) {
        // The EAS path builds suggestions from field; the IMAP and POP3 path builds them from the
        // account's receive protocol and ignores field.
        if (isEasAccount) {
            updateEasServerAdapter(context, provider, setupAccount, serverView, field);
        } else {
            updateImapOrPopServerAdapter(context, provider, isIncoming, setupAccount, serverView);
        }
    }

    /**
     * Update server auto complete adapter according to the account information.
     * IMAP or Pop3 are generated.
     *
     * @param context
     *            The given context.
     * @param provider
     *            The {@link VendorPolicyLoader.Provider} instance.
     * @param isIncoming
     *            The given account want to update incoming or not.
     * @param setupAccount
     *            The account information.
     * @param serverView
     *            The {@link AutoCompleteTextView} instance to deal with.
     */
    private static void updateImapOrPopServerAdapter(Context context, VendorPolicyLoader.Provider provider,
            boolean isIncoming, Account setupAccount, AutoCompleteTextView serverView) {
        if (serverView == null) {
            return;
        }

        // A missing context or provider clears any previous suggestions. The later early returns
        // (no account, a protocol that is neither IMAP nor POP3, inconsistent URI lists, no hosts)
        // keep the adapter that was set before.
        if (context == null || provider == null) {
            serverView.setAdapter((ArrayAdapter<?>)null);
            return;
        }

        if (setupAccount == null) {
            LogUtils.w(TAG, "updateImapOrPopServerAdapter->account is null.");
            return;
        }
        HostAuth recvAuth = setupAccount.getOrCreateHostAuthRecv(context);
        if (recvAuth == null || recvAuth.mProtocol == null) {
            LogUtils.w(TAG, "updateImapOrPopServerAdapter->recvAuth or recvAuth.mProtocol is null.");
            return;
        }
        String protocol = recvAuth.mProtocol;
        if (!recvAuth.startsWithOfProtocol("imap")
                && !recvAuth.startsWithOfProtocol("pop3")) {
            LogUtils.w(TAG, "updateImapOrPopServerAdapter->" + "Unknown account type: "
                    + recvAuth.toSimpleString());
            return;
        }
        // Hosts are generated only when the provider's incoming and outgoing URI lists agree.
        boolean isConsistent = provider.areInAndOutUriListsConsistent();
        if (!isConsistent) {
            LogUtils.w(TAG, "updateImapOrPopServerAdapter->incoming or outgoing is wrong.");
            return;
        }

        ArrayList<String> hostsList = provider.generateImapOrPopServerHosts(protocol, isIncoming);
        if (hostsList == null) {
            LogUtils.w(TAG, "updateImapOrPopServerAdapter generate hosts exceptionally!");
            return;
        }
        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(context,
                android.R.layout.select_dialog_item, hostsList.toArray());
        serverView.setAdapter(adapter);
    }

    /**
     * Update server auto complete adapter according to the account information.
     * Eas is generated.
     *
     * @param context
     *            The given context.
     * @param provider
     *            The {@link VendorPolicyLoader.Provider} instance.
     * @param setupAccount
     *            The account information.
     * @param serverView
     *            The {@link AutoCompleteTextView} instance to deal with.
     * @param entireAddress
     *            The text used to generate the eas server hosts.
     */
    private static void updateEasServerAdapter(Context context, VendorPolicyLoader.Provider provider,
            Account setupAccount, AutoCompleteTextView serverView, String entireAddress) {
        if (serverView == null) {
            return;
        }

        // Same rule as the IMAP/POP path: a missing context or provider clears the suggestions,
        // while a missing account keeps the old ones.
        if (context == null || provider == null) {
            serverView.setAdapter((ArrayAdapter<?>)null);
            return;
        }

        if (setupAccount == null) {
            LogUtils.w(TAG, "updateEasServerAdapter->account is null.");
            return;
        }

        // drop a trailing backslash before generating the hosts
        if (entireAddress.endsWith("\\")) {
            entireAddress = entireAddress.substring(0, entireAddress.length() - 1);
        }

        ArrayList<String> list = provider.generateEasServerHosts(entireAddress);
        serverView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item, list));
    }

    /**
     * Update account according to the account information.
     *
     * @param context
     *            The given context.
     * @param provider
     *            The {@link VendorPolicyLoader.Provider} instance.
     * @param isIncoming
     *            The given account if want to update incoming or not.
     * @param setupAccount
     *            The account information.
     * @param baseScheme
     *            The scheme to judge.
     */
    public static void updateAccount(Context context, VendorPolicyLoader.Provider provider, boolean isIncoming,
            Account setupAccount, String baseScheme) {
        // Returns without any change on a null argument or an empty scheme.
        if (context == null || provider == null || setupAccount == null
                || TextUtils.isEmpty(baseScheme)) {
            return;
        }
        try {
            HostAuth recvAuth = setupAccount.getOrCreateHostAuthRecv(context);
            HostAuth sendAuth = setupAccount.getOrCreateHostAuthSend(context);

            // Credentials are read before setHostAuthFromString and written back after it, so
            // applying the provider URI keeps the login and password already entered.
            String login = isIncoming ? recvAuth.mLogin : sendAuth.mLogin;
            String password = isIncoming ? recvAuth.mPassword : sendAuth.mPassword;
            if (isIncoming) {
                // The provider URI is applied only when it starts with baseScheme; otherwise the
                // host auth is left untouched.
                if (provider.startsWithOfIncomingUri(baseScheme)) {
                    recvAuth.setHostAuthFromString(provider.incomingUri);
                    recvAuth.setLogin(login, password);
                }
            } else {
                if (provider.startsWithOfOutgoingUri(baseScheme)) {
                    sendAuth.setHostAuthFromString(provider.outgoingUri);
                    if (provider.isNotRequireLogin()) {
                        sendAuth.setLogin(null, null);
                    } else {
                        sendAuth.setLogin(login, password);
                    }
                    // This customization check runs last, so it can clear the SMTP login even when
                    // the provider requires one.
                    HwCustEmailOperatorCustomization mCust = (HwCustEmailOperatorCustomization) HwCustUtils.createObj(
                            HwCustEmailOperatorCustomization.class, new Object[0]);
                    if (mCust != null && mCust.isDisableSmtpLogin(context, login)) {
                        sendAuth.setLogin(null, null);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so a host auth may be left partly updated.
            LogUtils.w(TAG, "updateAccount->", e);
        }
    }

    /**
     * Return intent.
     *
     * @param context
     *            The given context.
     * @param accountId
     *            The given account id.
     * @return The intent to open the inbox of the account.
     */
    public static Intent createOpenAccountInboxIntent(Context context, final long accountId) {
        Uri.Builder b = IntentUtilities.createUiUriBuilder("/view/mailbox");
        IntentUtilities.appendAccountId(b, accountId);
        return IntentUtilities.createRestartAppIntent(context, b.build());
    }

    /**
     * Open the inbox of the account directly.
     *
     * @param fromActivity
     *            The given context.
     * @param accountId
     *            The given account id.
     */
    public static void actionOpenAccountInbox(Activity fromActivity, long accountId) {
        Intent openAccountInboxIntent = createOpenAccountInboxIntent(fromActivity, accountId);

        // addFlags keeps FLAG_ACTIVITY_NEW_TASK, set by createRestartAppIntent, which
        // FLAG_ACTIVITY_CLEAR_TASK needs.
        openAccountInboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // In split mode the inbox is started from the application context rather than the
        // activity; the transition below is applied to fromActivity either way.
        if (Utils.isActivityInSplitMode(fromActivity)) {
            Context applicationContext = fromActivity.getApplicationContext();
            applicationContext.startActivity(openAccountInboxIntent);
            LogUtils.w(TAG, "actionOpenAccountInbox->Utils.isActivityInSplitMode(fromActivity)");
        } else {
            fromActivity.startActivity(openAccountInboxIntent);
        }

        fromActivity.overridePendingTransition(com.android.email.R.anim.setup_util_0005,
                com.android.email.R.anim.setup_util_0007);
    }

    /**
     * Get the failed message id according to the account.
     *
     * @param context
     *            The given context.
     * @param account
     *            The account information.
     * @return the failed message id according to the account.
     */
    public static int getAuthFailedMessageId(Context context, Account account) {
        // The IMAP message doubles as the default, so a missing host auth or an unknown protocol
        // also yields it.
        int id = com.android.email.R.string.setup_util_01a3;

        HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
        if (hostAuth == null) {
            LogUtils.w(TAG, "getAuthFailedMessageId->hostAuth is null");
            return id;
        }
        if (hostAuth.isImapAccount()) { // imap
            id = com.android.email.R.string.setup_util_01a3;
        } else if (hostAuth.isPop3Account()) { // pop3
            id = com.android.email.R.string.setup_util_01a4;
        } else { // unknown protocol
            LogUtils.w(TAG, "getAuthFailedMessageId->unknown protocol:" + hostAuth.toSimpleString());
        }

        return id;
    }

    /**
     * Set the default name.
     *
     * @param emailAddress
     *            The given email address.
     * @return the default name which is computed by the prefix part of the email address.
     */
    public static String getDefaultSenderName(String emailAddress) {
        return emailAddress.substring(0, emailAddress.indexOf("@"));
    }

    /**
     * Set the OnPreferenceClickListener for EditTextPreference.
     *
     * @param editText
     *            The preference whose dialog "ok" button follows the text.
     */
    public static void setOnClickListenerForEditTextPreference(final EditTextPreference editText) {
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit so the OK button follows the current
                // text.
                enableDialogButtonIfNeeded(editText.getDialog(), s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String text = editText.getText();
                EditText et = editText.getEditText();
                if (et != null) {
                    et.removeTextChangedListener(watcher);
                    et.addTextChangedListener(watcher);
                }

                // With saved text, the cursor goes to its end; with none, the OK button is
                // disabled, which does nothing while getDialog() still returns null.
                if (!TextUtils.isEmpty(text) && et != null) {
                    et.setSelection(text.length());
                } else {
                    enableDialogButtonIfNeeded(editText.getDialog(), text);
                }

                // Returning false lets the preference go on with its own click handling.
                return false;
            }
        });
    }

    /**
     * Return the mail folder type from the mailbox type.
     *
     * @param mailboxType
     *            The given account mail box type.
     * @return The mail folder type from the mailbox type.
     */
    public static int getFolderTypeFromMailboxType (int mailboxType) {
        // Unlisted mailbox types, such as 1, 2 or 12, fall through to 1.
        switch (mailboxType) {
            case Mailbox.TYPE_INBOX:
                return 2;
            case Mailbox.TYPE_DRAFTS:
                return 4;
            case Mailbox.TYPE_OUTBOX:
                return 8;
            case Mailbox.TYPE_SENT:
                return 16;
            case Mailbox.TYPE_TRASH:
                return 32;
            case Mailbox.TYPE_JUNK:
                return 64;
            case Mailbox.TYPE_SEARCH:
                return 4097;
            case Mailbox.TYPE_STARRED:
                return 128;
            case Mailbox.TYPE_UNREAD:
                return 2048;
            case Mailbox.TYPE_VIP:
                return 8192;
            case 13:
                return 65536;
            case 82:
                return 16384;
            default:
                return 1;
        }
    }

    /**
     * Return the mail folder name from the folder type.
     *
     * @param context
     *            The given context.
     * @param folderType
     *            The mail forder type.
     * @param defaultName
     *            The name returned for types without a display name.
     * @return The mail folder name from the folder type.
     */
    public static String getFolderDisplayName(Context context, int folderType,
            String defaultName) {
        // -1 marks that no resource was found; it is never passed to getString.
        int resId = -1;
        // Types with no case here, including 1, 4097, 16384 and 65536 from
        // getFolderTypeFromMailboxType, return defaultName instead of a resource string.
        switch (folderType) {
            case Folder.TYPE_INBOX:
                resId = com.android.email.R.string.setup_util_0133;
                break;
            case Folder.TYPE_DRAFT:
                resId = com.android.email.R.string.setup_util_0135;
                break;
            case Folder.TYPE_OUTBOX:
                resId = com.android.email.R.string.setup_util_0134;
                break;
            case Folder.TYPE_SENT:
                resId = com.android.email.R.string.setup_util_0137;
                break;
            case Folder.TYPE_TRASH:
                resId = com.android.email.R.string.setup_util_0136;
                break;
            case Folder.TYPE_SPAM:
                resId = com.android.email.R.string.setup_util_0138;
                break;
            case Folder.TYPE_STARRED:
                resId = com.android.email.R.string.setup_util_0139;
                break;
            case Folder.TYPE_UNREAD:
                resId = com.android.email.R.string.setup_util_013a;
                break;
            case Folder.TYPE_VIP:
                resId = com.android.email.R.string.setup_util_0217;
                break;
            default:
                break;
        }

        return resId == -1 ? defaultName : context.getString(resId);
    }

    /**
     * Enable the alert dialog "ok" button if the text is not null or length is
     * not zero.
     *
     * @param dialog
     *            The alert dialog.
     * @param s
     *            The given text.
     */
    private static void enableDialogButtonIfNeeded(Dialog dialog, CharSequence s) {
        if (null == dialog) {
            LogUtils.w(TAG, "enableDialogButtonIfNeeded->null == dialog");
            return;
        }

        // button1 is the dialog's positive button.
        View v = dialog.findViewById(android.R.id.button1);
        if (null == v) {
            LogUtils.w(TAG, "enableDialogButtonIfNeeded->null == View");
            return;
        }

        // Whitespace-only text counts as empty: "  " disables the button, while " a " enables it.
        if (null != s && s.toString().trim().length() != 0) {
            v.setEnabled(true);
        } else {
            v.setEnabled(false);
        }
    }

    /**
     * Send TalkBack event for show password.
     *
     * @param context
     *            The given context.
     * @param isShowPassword
     *            Show password or not.
     */
    private static void sendTalkBackEventForShowPassword(Context context, boolean isShowPassword) {
        if (context == null) {
            return;
        }

        // An IllegalStateException from sending the event is only logged, so a failed announcement
        // does not stop the toggle.
        try {
            HwUtils.sendTalkBackEvent(context, isShowPassword ?
                    context.getResources().getString(com.android.email.R.string.setup_util_0273) :
                    context.getResources().getString(com.android.email.R.string.setup_util_0272));
        } catch (IllegalStateException ex) {
            LogUtils.e(TAG, "sendTalkBackEventForPassword->ex:", ex);
        }
    }

    /**
     * Typeface change.
     *
     * @param passwordView
     *            The EditText which contains the password.
     */
    public static void passwordTypefaceChangeIfNeeded(EditText passwordView) {
        // A null view is ignored.
        if (passwordView != null) {
            passwordView
                    .setTypeface(TextUtils.isEmpty(passwordView.getText()) ? Typeface.DEFAULT :
                        Typeface.MONOSPACE);
        }
    }
}
