/*
 * Holds the widgets for the server and login part of an account setup or settings screen, and
 * moves data between them, a HostAuth record and the shared SetupData state. initView must run
 * first: it looks up the views in the given container, fills the email fields from SetupData and
 * sets mInited, which saveUpdates checks. loadSettings then fills the fields from a HostAuth. The
 * caller works through the focus, text and editor listeners attached here, checks input with
 * validateFields and matchedEmailUsername, and saveUpdates writes the fields back without
 * committing to the database. Many views are optional in the layout, so most steps test for null
 * first.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.pim.platform.api.OnPlatCheckedChangeListener;
import com.amazon.pim.platform.widget.PlatCheckBox;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.service.EmailServiceUtils;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * Consolidate stuff having to do with the "advanced settings" views in one place.  Defining the
 * views (in xml), loading and saving data, setting visibility, listeners, etc.
 */
class AdvancedViewsContainer {
    /**
     * Set at the end of initView; saveUpdates returns at once while it is false, so it never reads
     * views that have not been looked up yet.
     */
    boolean mInited;
    /**
     * Becomes true the first time saveUpdates sees a username that differs from the HostAuth
     * login; nothing in this class sets it back to false.
     */
    boolean mUsernameEdited;

    Context mContext;

    TextView mEmailLabel;
    View mEmailDisplayContainer;
    TextView mEmailDisplayView;
    TextView mEmailEditLink;
    TextView mServerLabelView;
    EditText mPasswordView;
    PlatCheckBox mHidePasswordView;
    EditText mUsernameView;
    TextView mUsernameTextLabel;
    TextView mUneditableUsername;
    PlatCheckBox mSameLoginAsIncoming;
    EditText mEmailView;
    EditText mServerView;
    PlatCheckBox mServerSslView;
    EditText mServerFolderPathView;
    TextView mServerFolderPathLabelView;
    EditText mDomainView;
    Spinner mDeletePolicyView;
    TextView mDeletePolicyLabelView;

    EditText mDoneView;  // view with Done button action, for setImeOptions()
    /**
     * The Done-action listener, kept so setOutgoingLoginVisibility can move it to whichever field
     * is currently the last one.
     */
    TextView.OnEditorActionListener mEditorListener;

    /**
     * These are created lazily in initListeners and survive removeListeners, so attaching again
     * reuses the same objects and their error strings.
     */
    AccountSettingsUtils.CustomEditTextFocusChangeListener mServerFocusListener;
    AccountSettingsUtils.CustomEditTextFocusChangeListener mPasswordFocusListener;
    AccountSettingsUtils.CustomEditTextFocusChangeListener mUsernameFocusListener;

    /**
     * Root passed to initView; every findViewById lookup and the outgoing_login visibility toggle
     * go through it.
     */
    View mContainerView;

    void initView(Context context, View containerView){
        this.mContext = context;
        this.mContainerView = containerView;
        mEmailLabel = (TextView) mContainerView.findViewById(R.id.account_email_label);
        // The email label marks the whole email section: when it is absent, none of the email
        // views are looked up and they stay null, which later methods test through mEmailView or
        // mEmailDisplayContainer.
        if(mEmailLabel != null){
            mEmailDisplayContainer = mContainerView.findViewById(R.id.account_email_display_container);
            mEmailDisplayView = (TextView) mContainerView.findViewById(R.id.account_email_display);
            mEmailEditLink = (TextView) mContainerView.findViewById(R.id.account_email_edit);
            mEmailView = (EditText) mContainerView.findViewById(R.id.account_email);
            final String email = SetupData.getEmailAddress();
            mEmailDisplayView.setText(email);
            mEmailView.setText(email);
            // When editing is already enabled, the read-only display is swapped for the editable
            // field at once. Otherwise the edit link does the swap on click and records it in
            // SetupData, so a later initView shows the editable field directly.
            if (SetupData.emailEditEnabled()) {
                mEmailDisplayContainer.setVisibility(View.GONE);
                mEmailView.setVisibility(View.VISIBLE);
            }else{
                mEmailEditLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mEmailDisplayContainer.setVisibility(View.GONE);
                        mEmailView.setVisibility(View.VISIBLE);
                        SetupData.setEmailEditEnabled(true);
                    }
                });
            }
        }
        mUsernameView = (EditText) mContainerView.findViewById(R.id.account_username);
        mUsernameTextLabel = (TextView) mContainerView.findViewById(R.id.setup_account_username_label);
        mUneditableUsername = (TextView) mContainerView.findViewById(R.id.settings_account_username);
        mPasswordView = (EditText) mContainerView.findViewById(R.id.account_password);
        mHidePasswordView = (PlatCheckBox)mContainerView.findViewById(R.id.hide_password);
        final Preferences prefs = Preferences.getPreferences(mContext);
        final boolean hidepw = prefs.shouldHidePassword();
        // With password hiding off, the transformation is cleared so the text shows in plain form;
        // with it on, only the checkbox is ticked and the field keeps the transformation it
        // already has.
        if (!hidepw) {
            AccountSettingsUtils.setTransformationMethod(mContext, mPasswordView,
                    null);
        }else{
            mHidePasswordView.setChecked(true);
        }

        mServerFolderPathLabelView = (TextView) mContainerView.findViewById(R.id.account_server_folder_path_label);
        mServerFolderPathView = (EditText) mContainerView.findViewById(R.id.account_server_folder_path);
        mServerLabelView = (TextView) mContainerView.findViewById(R.id.account_server_label);
        mServerView = (EditText) mContainerView.findViewById(R.id.account_server);
        mServerSslView = (PlatCheckBox) mContainerView.findViewById(R.id.use_ssl_advanced);
        final int flowMode = SetupData.getFlowMode();
        // The SSL option is hidden in flow modes 3 and 4
        if ((mServerSslView != null)
                && (flowMode == 3
                        || flowMode == 4)
                ) {
            mServerSslView.setVisibility(View.GONE);
        }

        mDeletePolicyLabelView = (TextView) mContainerView.findViewById(R.id.account_delete_policy_label);
        mDeletePolicyView = (Spinner) mContainerView.findViewById(R.id.account_delete_policy);

        //Looks like one or the other will exist, not both
        mSameLoginAsIncoming = (PlatCheckBox) mContainerView.findViewById(R.id.use_incoming_login);

        // Delete policy values: 0 = never, 2 = on delete
        final SpinnerOption [] deletePolicies = new SpinnerOption[2];
        // Array slots 0 and 1 hold option values 0 and 2, so code must select and read by value
        // (setSpinnerOptionValue, SpinnerOption.value), not by spinner position.
        deletePolicies[0] = new SpinnerOption(0,
                context.getString(R.string.account_setup_incoming_delete_policy_never_label));
        deletePolicies[1] = new SpinnerOption(2,
                context.getString(R.string.account_setup_incoming_delete_policy_delete_label));
        if (mDeletePolicyView != null) {
            final ArrayAdapter<SpinnerOption> deletePoliciesAdapter =
                    new ArrayAdapter<SpinnerOption>(context,
                            android.R.layout.simple_spinner_item, deletePolicies);
            deletePoliciesAdapter.setDropDownViewResource(
                    R.layout.setup_delete_policy_dropdown_item);
            mDeletePolicyView.setAdapter(deletePoliciesAdapter);
        }

        mDomainView = (EditText) mContainerView.findViewById(R.id.account_domain);
        mInited = true;
    }

    /**
     * Gives a label and its input the same visibility: VISIBLE when visible is true, GONE
     * otherwise.
     */
    private void showInputViews(final View labelView, final View valueView, final boolean visible) {
        UiUtilities.setVisibilitySafe(labelView, visible ? View.VISIBLE : View.GONE);
        UiUtilities.setVisibilitySafe(valueView, !visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Swaps the editable username and its label for the read-only username text; when the email
     * section exists, all of its views are hidden as well.
     */
    void setUsernameUneditable(){
        UiUtilities.setVisibilitySafe(mUsernameView,View.GONE);
        UiUtilities.setVisibilitySafe(mUsernameTextLabel, View.GONE);
        UiUtilities.setVisibilitySafe(mUneditableUsername, View.VISIBLE);
        if(mEmailDisplayContainer != null){
            UiUtilities.setVisibilitySafe(mEmailDisplayContainer, View.GONE);
            UiUtilities.setVisibilitySafe(mEmailLabel, View.GONE);
            UiUtilities.setVisibilitySafe(mEmailView, View.GONE);
        }
    }

    void setServerLabel(int resId){
        mServerLabelView.setText(resId);
    }

    /**
     * Only attaches the listener; reacting to the change, for example by calling
     * updatePasswordViewTransformation, is left to the caller.
     */
    void setHidePasswordListener(OnPlatCheckedChangeListener listener){
        mHidePasswordView.setOnPlatCheckedChangeListener(listener);
    }

    /**
     * Detaches the focus listeners but keeps them in their fields, so a later initListeners puts
     * the same instances back. The username, password and server views must all be non-null here.
     */
    void removeListeners(){
        mUsernameView.setOnFocusChangeListener(null);
        mPasswordView.setOnFocusChangeListener(null);
        mServerView.setOnFocusChangeListener(null);
    }

    /**
     * Each focus listener is built once with the matching empty-field error string. The username
     * listener is attached only when that view exists, while the server and password views are
     * assumed present.
     */
    void initListeners(){
        if (mServerFocusListener == null) {
            mServerFocusListener = new AccountSettingsUtils.CustomEditTextFocusChangeListener(
                    mContext.getString(R.string.account_setup_names_servername_empty_error));
        }
        if(mUsernameView != null ){
            if (mUsernameFocusListener == null) {
                mUsernameFocusListener = new AccountSettingsUtils.CustomEditTextFocusChangeListener(
                        mContext.getString(R.string.account_setup_names_user_name_empty_error));
            }
            mUsernameView.setOnFocusChangeListener(mUsernameFocusListener);
        }

        if (mPasswordFocusListener == null) {
            mPasswordFocusListener = new AccountSettingsUtils.CustomEditTextFocusChangeListener(
                    mContext.getString(R.string.account_setup_names_password_empty_error));
        }

        mServerView.setOnFocusChangeListener(mServerFocusListener);
        mPasswordView.setOnFocusChangeListener(mPasswordFocusListener);

        //If the "use same login and pw" is checked, then we should set Server/Password editor to done
        if(mSameLoginAsIncoming != null){
            // Applying the current box state right away makes the outgoing login section and the
            // Done target match the checkbox before the user toggles it.
            setOutgoingLoginVisibility(mSameLoginAsIncoming.isChecked());
            mSameLoginAsIncoming.setOnPlatCheckedChangeListener(new OnPlatCheckedChangeListener() {
                public void onCheckedChanged(View buttonView, boolean isChecked) {
                    setOutgoingLoginVisibility(isChecked);
                }
            });
        }
    }

    /**
     * When the shared-login box is checked, the outgoing_login section is hidden and the server
     * field becomes the field that carries Done; otherwise the section is shown and the password
     * field gets Done.
     */
    void setOutgoingLoginVisibility(boolean checked){
        UiUtilities.setVisibilitySafe(mContainerView, R.id.outgoing_login, checked? View.GONE: View.VISIBLE);
        if (checked && mEditorListener != null) {
            setOnEditorActionListener(mEditorListener, mServerView);
        }else {
            setOnEditorActionListener(mEditorListener, mPasswordView);
        }
    }

    /**
     * Moves the Done IME action to doneView: the previous holder loses its listener and goes back
     * to Next, so at most one field shows Done. doneView must be non-null.
     */
    void setOnEditorActionListener(TextView.OnEditorActionListener listener, EditText doneView){
        // Make sure the (old) Done view is set back to next
        if (mDoneView != null) {
            mDoneView.setOnEditorActionListener(null);
            mDoneView.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            mDoneView.invalidate();
        }
        doneView.setOnEditorActionListener(listener);
        mDoneView = doneView;
        mDoneView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEditorListener = listener;
    }

    /**
     * The caret position is read first and restored after the transformation change, so switching
     * between hidden and shown text keeps the cursor in place; the checkbox is then synced to the
     * requested state.
     */
    void updatePasswordViewTransformation(boolean hidePassword){
        final int sel = mPasswordView.getSelectionStart();
        AccountSettingsUtils.setTransformationMethod(mContext, mPasswordView,
                hidePassword ? new PasswordTransformationMethod() : null);
        mPasswordView.setSelection(sel);
        mHidePasswordView.setChecked(hidePassword);
    }

    /**
     * Validate the UI fields. Username and password are checked unless the login is optional,
     * the server name is always checked.
     */
    boolean validateFields(boolean showErrors, boolean loginOptional) {
        // Login checks are skipped only when the caller allows it and either outgoing login is
        // optional or the saved same-login flag is set.
        final boolean loginSkippable =
            loginOptional
            && (AccountSettingsUtils.isOutgoingLoginOptional() || AccountSettingsUtils
                    .isSameLoginFlagSet());
        // && binds tighter than ||, so this reads skippable OR (username valid AND password
        // valid); the password is not checked when the username fails.
        final boolean loginValid = loginSkippable
            || InputValidator.isUsernameValid(mContext, mUsernameView, showErrors)
            && InputValidator.isPasswordValid(mContext, mPasswordView, showErrors);
        // Because && short-circuits, isServerValid runs only after the login passes; for example,
        // an invalid username returns false before the server field is looked at.
        return loginValid
            && InputValidator.isServerValid(mContext, mServerView, showErrors);
    }

    /*
     * Match the user and email fields.
     * @return true if the check is successful / not needed
     */
    public boolean matchedEmailUsername(){
        // Nothing to check if missing email view
        if (mEmailView == null) return true;
        final String email = mEmailView.getText().toString().trim();
        final String userName = mUsernameView.getText().toString().trim();
        boolean validateUsernameAsEmail = email.contains("@") && userName.contains("@");
        return validateUsernameAsEmail ? email.equals(userName) : AccountSettingsUtils
                .getUsername(email).equals(AccountSettingsUtils.getUsername(userName));
    }

    /**
     * Save UI data to the HostAuth's.  Does not commit to database.
     */
    void saveUpdates(HostAuth settings) {
        // initialized in initView
        if ( !mInited ){
            return;
        }
        if (mSameLoginAsIncoming != null){
            // Saved here so that validateFields and loadSettings, which read it through
            // isSameLoginFlagSet, see the latest box state.
            AccountSettingsUtils.saveSameLoginFlag(mSameLoginAsIncoming.isChecked());
        }

        // The delete policy is written only while the spinner is visible, which loadSettings
        // decides from the service info; the stored number is the selected option's value (0 or
        // 2), not its position.
        if(mDeletePolicyView != null && mDeletePolicyView.getVisibility() == View.VISIBLE){
            SetupData.getAccount().setDeletePolicy(
                    (Integer) ((SpinnerOption)mDeletePolicyView.getSelectedItem()).value);
        }

        // Retrieve the "username" entered by the user and remember whether it was changed.
        final String username = mUsernameView.getText().toString().trim();
        if (!TextUtils.equals(username, settings.mLogin)){
            mUsernameEdited = true;
        }
        if( mEmailView != null){
            final String email = mEmailView.getText().toString().trim();
            // An empty email, or one equal to the current SetupData address, leaves both SetupData
            // and the account untouched.
            if( !TextUtils.isEmpty(email) && !TextUtils.equals(email, SetupData.getEmailAddress())){
                SetupData.setEmailAddress(email);
                SetupData.getAccount().setEmailAddress(email);
            }
        }
        if(mServerFolderPathView != null) {
            final String domain = mServerFolderPathView.getText().toString().trim();
            settings.mDomain = domain;
        }
        // Both the folder path and the domain field write mDomain; this one runs second, so if a
        // layout had both, the domain field's text would win.
        if(mDomainView != null){
            final String domain = mDomainView.getText().toString().trim();
            settings.mDomain = domain;
        }
        settings.mLogin = username;
        // The password is kept as typed, so leading and trailing spaces are preserved.
        settings.mPassword = mPasswordView.getText().toString();
        settings.mAddress = mServerView.getText().toString().trim();

        final Account account = SetupData.getAccount();
        // A null protocol skips the SSL handling below, as does a hidden or absent SSL checkbox.
        final String scheme = account.getProtocol(mContext);

        if ((mServerSslView != null) && (mServerSslView.getVisibility() != View.GONE)
                && (scheme != null)) {
            final boolean useSsl = mServerSslView.isChecked();
            // Read before the flags are rewritten and the port helpers run, so the trust-all bit
            // can be put back afterwards.
            final boolean trustAllSsl = HostAuth.canTrustAllCertificates(settings);
            final int flags = settings.mFlags;

            // Flag bit 1 is SSL
            if (useSsl != ((flags & HostAuth.FLAG_SSL) != 0)) {
                // User has changed SSL settings, update the port and flags accordingly
                settings.mFlags = useSsl ? flags | HostAuth.FLAG_SSL
                        : flags & ~HostAuth.FLAG_SSL;
                // This is an identity check: only the account's own receive HostAuth gets the
                // protocol's default port, and any other HostAuth, such as the outgoing one, goes
                // through resetOutgoingPort.
                if (settings == account.mHostAuthRecv) {
                    SecuritySettings.setDefaultPort(mContext, settings, useSsl, scheme);
                } else {
                    SecuritySettings.resetOutgoingPort(settings);
                }
                // Keep the trust all SSL certificates flag (bit 8) when the SSL setting is changed
                if (trustAllSsl) settings.mFlags |= HostAuth.FLAG_TRUST_ALL;
            }
        }
    }

    /**
     * The password and server fields must exist, and the username is optional; pass the same
     * watcher to removeTextWatchers to detach it.
     */
    void addTextWatchers(TextWatcher textWatcher){
        mPasswordView.addTextChangedListener(textWatcher);
        mServerView.addTextChangedListener(textWatcher);
        if(mUsernameView != null){
            mUsernameView.addTextChangedListener(textWatcher);
        }
    }

    void removeTextWatchers(TextWatcher textWatcher){
        if(mUsernameView != null){
            mUsernameView.removeTextChangedListener(textWatcher);
        }
        mPasswordView.removeTextChangedListener(textWatcher);
        mServerView.removeTextChangedListener(textWatcher);
    }

    void loadSettings(String scheme, HostAuth settings){
        // Without service info for the scheme, the server label and hint are left as they are, and
        // the delete policy and folder path sections are hidden.
        final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mContext, scheme);
        if (info != null) {
            mServerLabelView.setText(info.serverLabel);
            mServerView.setHint(info.serverHintText);
        }
        if(mUneditableUsername != null){
            int userFormat = R.string.account_setting_incoming_username_label;
            mUneditableUsername.setText(mContext.getResources().getString(userFormat, settings.mLogin));
        }
        // The shared-login checkbox and the delete policy are alternatives: when the checkbox
        // exists, delete policy visibility is not changed here.
        if (mSameLoginAsIncoming != null){
            mSameLoginAsIncoming.setChecked(AccountSettingsUtils.isSameLoginFlagSet());
        } else if ((mDeletePolicyView != null) && (info != null)
                && (info.offerLocalDeletes)) {
            showInputViews(mDeletePolicyLabelView, mDeletePolicyView, true);
            SpinnerOption.setSpinnerOptionValue(mDeletePolicyView, SetupData.getAccount()
                    .getDeletePolicy());
        } else {
            showInputViews(mDeletePolicyLabelView, mDeletePolicyView, false);
        }
        if(mServerFolderPathView != null) {
            showInputViews(mServerFolderPathLabelView, mServerFolderPathView,
                    ((info != null) && info.offerPrefix) ? true : false);
        }
        // Any text watcher attached before this call is triggered by these setText calls.
        mUsernameView.setText(settings.mLogin);
        mPasswordView.setText(settings.mPassword);
        mServerView.setText(settings.mAddress);
        if (mServerSslView != null){
            // The checkbox mirrors the stored SSL bit, which saveUpdates later compares against to
            // detect a change.
            final boolean hasSsl = HostAuth.isSSLOn(settings);
            mServerSslView.setChecked(hasSsl);
        }
    }

    void loadImapPrefix(HostAuth settings){
        // Shows mDomain in the folder path field, the same value saveUpdates writes back from it.
        if(mServerFolderPathView != null) {
            mServerFolderPathView.setText(settings.mDomain);
        }
    }

}
