/*
 * Server-settings screen for adding or editing a mail account. It fills the incoming (IMAP, POP3
 * or Exchange) and outgoing server, port, security, login and delete-policy fields, either from
 * the setup data or from a matched provider entry. It then writes them back into the account's
 * receive and send host auths and starts a configuration check. The order of steps matters:
 * onCreate reads the OAuth extras and the protocol, onViewCreated binds the views, loads the
 * fields and observes the check result, and onActivityCreated picks the account type and attaches
 * the text watchers. Tapping done runs a repeat-account check through AccountDuplicateChecker,
 * which ends in saveAndLogin or Gmail OAuth. saveAndLogin submits to singleConfigViewModel, whose
 * result returns through handleAutoConfigResult and handleLoginResult. The loaded flag in
 * serverSettingViewModel stops reloads from overwriting edits until a type switch or a state save
 * clears it.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import miuix.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;

import com.android.email.R;
import com.email.sdk.mail.AccountInfo2;
import com.email.sdk.mail.Address;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.Credential;
import com.email.sdk.provider.HostAuth;
import com.email.sdk.provider.Utilities;
import com.email.sdk.service.MailServiceProxy;
import com.velberia.email.activity.setup.SetupSwitchCallback;
import com.android.email.view.CertificateSelector;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.widget.SafeEditText;
import com.velberia.mailstat.EventId;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;
import com.norvavio.mail.appcompat.widget.SlidingButton;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.ui.login.LoginBasicFragment;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.certificate.OnCertificateResult;
import com.norvavio.multiwindow.ui.login.viewmodel.ServerSettingViewModel;

import account.AccountHelper;
import com.norvavio.multiwindow.ui.login.certificate.CertificateRequestController;
import com.velberia.email.statistics.event.LoginStatusEvent;
import logging.Logger2;
import prefs.AccountPrefs;
import com.norvavio.multiwindow.arch.OnFragmentResult;
import setuputils.BodyPartHeader;
import com.velberia.email.activity.setup.DomainHelper;
import util.ToastUtils;
import statistics.StatisticsTracker;
import uiutils.HoverHelper;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import navoptions.NavArgsFactory;
import uiutils.ThemeUtils;
import viewmodel.DuplicateAccountViewModel;
import viewmodel.SingleConfigViewModel;

import java.util.function.Consumer;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * The fragment acts as its own click, editor-action and focus-change listener for the form rows.
 * It is also the OAuth callback that receives parsed Gmail tokens in onOauthLoginSuccess.
 */
public class PadSetupFragment extends PadServerBaseFragment implements CertificateSelector.HostCallback,
        TextView.OnEditorActionListener, GmailHandle.OauthCallback,
        View.OnFocusChangeListener {

    private CertificateRequestController certificateHandler;
    private SingleConfigViewModel singleConfigViewModel;
    /**
     * oauthInfo and oauthFlag come from the launching extras in onCreate and are passed unchanged
     * to every configuration check. oauthFlag also decides whether a successful new-account login
     * completes setup here or just closes the screen.
     */
    private OauthInfo oauthInfo;
    private boolean oauthFlag = false;
    private AccountHelper accountHelper;
    /**
     * Starts as NONE, so the first switchAccountType call always runs; that method returns early
     * when asked for the current type.
     */
    SetupSwitchCallback.AccountType accountType = SetupSwitchCallback.AccountType.NONE;
    EditText recvUsername;
    TextView recvTypeLabel;
    EditText emailAddressInput;
    EditText recvPassword;
    TextView recvServerLabel;
    EditText recvServer;// 接收邮件服务器设置
    EditText sendServer;// 发送邮件服务器设置
    EditText recvPort;// 接收邮件端口
    EditText sendPort;// 发送邮件端口
    private String protocol;//邮件服务器协议类型
    SlidingButton recvSecurityButton;//接收邮件SSL
    /**
     * Holds the policy as first loaded (or as last chosen in the dialog). haveSettingsChanged
     * compares the label's current index against it.
     */
    private int deletePolicyIndex;//删除策略索引
    private MailServiceProxy.ServiceInfo protocolInfo;
    /**
     * Head of a linked chain of provider entries from the CONFIG_PROVIDER extra.
     * findProviderByType walks the chain through getNext.
     */
    private AccountInfo2 providerList;
    /**
     * The chain entry for the chosen account type, or null. When it is set, loadProviderFields
     * fills the form from it and fillSendHostAuth takes its send protocol.
     */
    private AccountInfo2 selectedProvider;
    /**
     * Two labels in a fixed order: index 0 is the never-delete option and index 1 the delete
     * option. The selected index is recovered by comparing the label text with these.
     */
    private String[] deletePolicyOptions;
    /**
     * Host-auth flags with the authenticate and OAuth bits cleared. These values are what
     * fillRecvHostAuth and fillSendHostAuth write back.
     */
    private int recvFlags;// 接收邮件标示
    private int sendFlags;
    View accountTypeSwitch;
    View popSwitchView;// pop
    View imapSwitchView;// imap
    View exchangeSwitchView;//exchange
    private TextWatcher inputWatcher;// 输入框监听
    View recvTypeTip;
    EditText sendUsername;
    EditText sendPassword;// 发送邮件密码
    View advancedSettingsLayout;
    View sendTypeLayout;
    CheckBox smtpLoginCheckbox;
    SlidingButton sendSecurityButton;// 发送邮件SSL
    /**
     * Written by UsernameValidator after each repeat-account check of the username.
     */
    boolean usernameValid;
    View deletePolicyLayout;// 删除策略
    TextView deletePolicyLabel;
    DuplicateAccountViewModel duplicateAccountViewModel;
    View imapPathPrefixSection;
    TextView imapPathPrefix;
    CertificateSelector certificateSelector;
    /**
     * Added in front of the IMAP path prefix when saving and stripped as the first character when
     * loading. UsernameValidator rejects any username that contains it.
     */
    static final CharSequence pathSeparator = "/";
    /**
     * Makes onResume zero the parent FrameLayout's side padding only once. The original values go
     * into paddingLeft and paddingRight so onDestroyView can restore them.
     */
    private boolean paddingAdjusted = false;
    /** The receiving server's protocol as loaded; fillRecvHostAuth writes it back. */
    private String recvProtocol;
    /** The login modes the servers were last tried with. */
    private int recvAuthType;
    private int sendAuthType;
    int paddingRight = 0;
    int paddingLeft = 0;

    public static Intent createSetupIntent(SetupData data, AccountInfo2 provider, boolean setting) {
        return createExchangeSetupIntent(data, provider, setting, false);
    }

    /**
     * With force_exchange true, and outside the new-account flow, onActivityCreated starts on
     * Exchange and hides the IMAP and POP switches.
     */
    public static Intent createExchangeSetupIntent(SetupData data, AccountInfo2 provider, boolean setting,
                                                   boolean exchange) {
        Intent intent = createBaseSetupIntent(data, provider, setting);
        intent.putExtra("force_exchange", exchange);
        return intent;
    }

    /**
     * Builds the intent the other factories extend. The provider chain is wrapped under
     * CONFIG_PROVIDER only when it is non-null, but the setup data is always wrapped.
     * FLAG_ACTIVITY_FORWARD_RESULT passes the started activity's result through to the original
     * caller.
     */
    public static Intent createBaseSetupIntent(SetupData data, AccountInfo2 provider, boolean setting) {
        Intent intent = new Intent();
        intent.setAction("com.android.email.TO_SERVER_SETUP");
        if (provider != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CONFIG_PROVIDER", SerializeHelperKt.wrapProvider(provider));
            intent.putExtras(bundle);
        }
        intent.putExtra("SETTING_MODE_KEY", setting);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("com.android.email.setupdata", SerializeHelperKt.wrapSetupData(data));
        return intent;
    }

    /**
     * onActivityCreated reads account_type: 0 selects Exchange, 1 selects POP3 and any other value
     * selects IMAP. force set to true overrides the type and selects Exchange.
     */
    public static Intent createSetupIntentWithAccountType(SetupData data, AccountInfo2 provider, boolean setting,
                                                          boolean force, int type) {
        Intent intent = createBaseSetupIntent(data, provider, setting);
        intent.putExtra("force_exchange", force);
        intent.putExtra("account_type", type);
        return intent;
    }

    /**
     * Unlike the other factories, this sets no action and no provider chain. onCreate reads
     * oauth_flag and oauth_info back.
     */
    public static Intent createOauthSetupIntent(SetupData data, boolean setting, OauthInfo oauthInfo) {
        Intent intent = new Intent();
        intent.putExtra("SETTING_MODE_KEY", setting);
        intent.putExtra("com.android.email.setupdata", SerializeHelperKt.wrapSetupData(data));
        intent.putExtra("oauth_flag", true);
        intent.putExtra("oauth_info", oauthInfo);
        return intent;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    /**
     * Fragment-scoped view models: one answers the duplicate-account question, the other runs the
     * configuration check that saveAndLogin submits.
     */
    @Override
    protected void initBundleViewModel(Consumer consumer) {
        super.initBundleViewModel(consumer);
        duplicateAccountViewModel = getFragmentViewModel(DuplicateAccountViewModel.class);
        singleConfigViewModel = getFragmentViewModel(SingleConfigViewModel.class);
    }

    private boolean isValidEmailAddress(String address) {
        return Address.AddressListParser.isValid(address);
    }

    private String getLowercaseUsername() {
        return this.recvUsername == null ? "" : this.recvUsername.getText().toString().toLowerCase().trim();
    }

    /**
     * The text watcher calls this after each edit. An empty name skips the query, so usernameValid
     * keeps its previous value.
     */
    private void validateUsername() {
        String username = getLowercaseUsername();
        if (TextUtils.isEmpty(username)) {
            return;
        }

        serverSettingViewModel.checkRepeatAccount(username)
                .observe(getViewLifecycleOwner(), new UsernameValidator(this, username));
    }

    /**
     * Does nothing when there is no action bar. Otherwise it shows only the title, a close icon at
     * the start and a done icon at the end; tapping the done icon runs endIconClick.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        setTitle(R.string.account_settings_servers);
        setStartIcon(R.drawable.ic_close_normal, getString(R.string.back));
        setEndIcon(ThemeUtils.resolveDrawable(context, R.attr.icDoneSelector), getString(R.string.ok));
    }

    /**
     * The AccountHelper created here is what completeAccountSetup and handleLoginResult later use
     * to finish setup. The layout pass runs before the fields are loaded, so the rows hidden for
     * the protocol are already set.
     */
    private void initData() {
        accountHelper = new AccountHelper(thisActivity, this);
        applyProtocolLayout();
        loadAccountFields();
    }

    /**
     * Adapts the form to the receive protocol stored on the account. For eas it marks the view
     * model as Exchange and hides the whole outgoing section. For any protocol, it hides the
     * path-prefix and delete-policy rows when protocolInfo reports them unsupported; a null
     * protocolInfo leaves both rows visible. It also records recvProtocol, which fillRecvHostAuth
     * writes back.
     */
    private void applyProtocolLayout() {
        Account2 account = getSetupData().getAccount();
        if ((account == null) || (account.getHostAuthRecv() == null)) {
            Logger2.debug(Logger2.TAG, "null account or host auth. account null: %b", account == null);
            return;
        }

        // The last visible receive field gets the listener that closes the keyboard on done. That
        // field is the path prefix by default and the port when the prefix row is hidden.
        TextView targetView = imapPathPrefix;//保存最后一个控件
        recvProtocol = account.getHostAuthRecv().getProtocol();

        if (recvProtocol == null) {
            return;
        }

        // Cleared first so that moving away from Exchange drops the flag; only an eas protocol
        // sets it again.
        serverSettingViewModel.setEas(false);
        if ("eas".equalsIgnoreCase(recvProtocol)) {
            serverSettingViewModel.setEas(true);
            ToastUtils.setViewVisibility(getActivity(), R.id.account_setup_server_send_title, View.GONE);
            ToastUtils.setViewVisibility(getActivity(), R.id.account_setup_server_send, View.GONE);
            ToastUtils.setViewVisibility(getActivity(), R.id.account_setup_server_sendtype_ll, View.GONE);
            ToastUtils.setViewVisibility(getActivity(), R.id.advanced_settings_text, View.GONE);
            ToastUtils.setViewVisibility(getActivity(), R.id.advanced_settings_set_name_and_password_linearlayout, View.GONE);
            String typeLabel = getString(R.string.account_setup_incoming_server_label);
            recvTypeLabel.setText("EXCHANGE " + typeLabel);
            recvUsername.setEnabled(true);
            recvUsername.setHint(getString(R.string.account_setup_incoming_username_label_default_hint));
        }

        recvServer.setContentDescription(getString(R.string.account_setup_incoming_server_label));

        if ((protocolInfo != null) && !protocolInfo.supportsPathPrefix()) {
            imapPathPrefixSection.setVisibility(View.GONE);
            targetView = recvPort;//保存最后一个控件
        } else {
            imapPathPrefixSection.setVisibility(View.VISIBLE);
        }

        if ((protocolInfo != null) && !protocolInfo.supportsDeletePolicy()) {
            deletePolicyLayout.setVisibility(View.GONE);
            // Without a delete-policy row, the port field's keyboard action becomes next.
            recvPort.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            deletePolicyLayout.setVisibility(View.VISIBLE);
        }

        targetView.setOnEditorActionListener(mDismissImeOnDoneListener);
    }

    /**
     * protocolInfo is looked up from the given name. applyProtocolLayout itself reads the protocol
     * from the account's receive host auth, not from this argument. A null name changes nothing.
     */
    private void setProtocolAndRefresh(String protocol) {
        if (protocol == null) {
            return;
        }

        protocolInfo = MailServiceProxy.Companion.findByProtocol(protocol);
        applyProtocolLayout();
    }

    private void configureHostAuths(SetupSwitchCallback.AccountType type) {
        int flags = 0;
        String protocol = null;

        if (type == SetupSwitchCallback.AccountType.IMAP) {
            protocol = getString(R.string.protocol_imap);
        } else if (type == SetupSwitchCallback.AccountType.POP3) {
            protocol = getString(R.string.protocol_pop3);
        } else if (type == SetupSwitchCallback.AccountType.EXCHANGE) {
            protocol = getString(R.string.protocol_eas);
        }

        Account2 account = this.getSetupData().getAccount();
        String domain = "";
        String emailAddr = account.getEmailAddress();
        if (!TextUtils.isEmpty(emailAddr)) {
            String[] arr = emailAddr.split("@");
            if (2 == arr.length) {
                domain = arr[1].trim();
            }
        }

        HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv();

        if (type == SetupSwitchCallback.AccountType.EXCHANGE) {
            flags = HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL;
        }

        hostAuthRecv.setServer(protocol, domain, -1, flags);
        account.getOrCreateHostAuthSend().setServer(null, domain, -1, 0);
    }

    /**
     * Unlike applyIncomingProtocolUi, this changes no views. It is used for Exchange, where
     * applyProtocolLayout hides the send section.
     */
    private void setProtocol(String protocol) {
        this.protocol = protocol;
        protocolInfo = MailServiceProxy.Companion.findByProtocol(protocol);
    }

    /**
     * Asking for the current type does nothing. Otherwise the method selects the switch view and
     * looks up the provider entry (type 2 for IMAP, 1 for POP3, 0 for Exchange). It then either
     * passes that entry to BodyPartHeader.launch or resets the host auths from the address domain,
     * and reloads the form. With focus set to true, focus goes to the address field when it is
     * empty and to the password otherwise.
     */
    public void switchAccountType(SetupSwitchCallback.AccountType accountType, boolean focus) {
        if (this.accountType == accountType) {
            return;
        }

        serverSettingViewModel.setCurrentAccountType(accountType);

        this.accountType = accountType;
        exchangeSwitchView.setSelected(false);
        imapSwitchView.setSelected(false);
        popSwitchView.setSelected(false);
        // Cleared so that loadAccountFields, which returns early once loaded, fills the form again
        // for the new type.
        serverSettingViewModel.setLoaded(false);
        SetupData setupData = getSetupData();
        switch (accountType) {
            case IMAP:
                imapSwitchView.setSelected(true);
                selectedProvider = findProviderByType(2);
                applyIncomingProtocolUi(getResources().getString(R.string.protocol_imap));
                break;
            case POP3:
                serverSettingViewModel.setEas(false);
                popSwitchView.setSelected(true);
                selectedProvider = findProviderByType(1);
                applyIncomingProtocolUi(getResources().getString(R.string.protocol_pop3));
                break;
            case EXCHANGE:
                exchangeSwitchView.setSelected(true);
                selectedProvider = findProviderByType(0);
                setProtocol(getResources().getString(R.string.protocol_eas));
                break;
            default:
                break;
        }

        if ((selectedProvider != null) && (setupData.getProvider() != null)) {
            BodyPartHeader.launch(context, setupData, selectedProvider, null);
        } else {
            configureHostAuths(accountType);
        }

        // Uses the protocol field set by the chosen case. For NONE the field keeps its earlier
        // value, and a null value skips the refresh.
        setProtocolAndRefresh(protocol);

        // With no provider entry, the form is filled from the account's own host auths.
        if (selectedProvider == null) {
            loadAccountFields();
        } else {
            loadProviderFields();
        }

        if (focus) {
            if (TextUtils.isEmpty(getEmailAddressInput())) {
                emailAddressInput.requestFocus();
            } else {
                this.recvPassword.requestFocus();
            }
        }
    }

    /**
     * Adapter for the save observer: the saved-data argument is ignored and the original setup
     * data goes on.
     */
    private void forwardLoginResult(int iResult, SetupData target,
                                    Object o) {
        handleLoginResult(iResult, target);
    }

    /**
     * Walks the provider chain from its head and returns the first entry whose type matches, or
     * null. A type of -1 returns the head itself. A null chain gives null for every type.
     */
    private AccountInfo2 findProviderByType(int accountType) {
        AccountInfo2 accountInfo = providerList;
        if (accountInfo == null) {
            return null;
        }

        if (accountType == -1) {
            return accountInfo;
        }

        do {
            if (accountType == accountInfo.getAccountType()) {
                return accountInfo;
            }

            accountInfo = accountInfo.getNext();
        } while (accountInfo != null);

        return null;
    }

    /**
     * Keeps the stored port when the stored SSL setting matches the one asked for and the port is
     * set (not -1). Otherwise it takes the protocol's SSL or plain default, and falls back to 80
     * when there is no host auth or the protocol is unknown. For example, a stored SSL port asked
     * for non-SSL returns the protocol's plain port.
     */
    private int defaultRecvPort(boolean useSsl) {
        SetupData setupData = getSetupData();
        HostAuth hostAuth = setupData.getAccount().getHostAuthRecv();
        if (hostAuth == null) {
            return 80;
        } else if ((useSsl == hostAuth.isSsl()) && (hostAuth.getPort() != -1)) {
            return hostAuth.getPort();
        } else {
            MailServiceProxy.ServiceInfo serviceInfo = MailServiceProxy.Companion.findByProtocol(hostAuth.getProtocol());
            if (serviceInfo == null) {
                return 80;
            } else {
                return useSsl ? serviceInfo.getSslPort() : serviceInfo.getPort();
            }
        }
    }

    /**
     * Clears the authenticate and OAuth bits from the provider's receive flags, leaving the SSL
     * bit to drive the security toggle.
     */
    private int getProviderRecvFlags() {
        return selectedProvider.getRecv_flag() & ~HostAuth.FLAG_AUTHENTICATE & ~HostAuth.FLAG_OAUTH;
    }

    /**
     * Returns 1 only when the label text equals the delete option; otherwise it returns 0. It also
     * returns 0 before the options array exists.
     */
    private int getDeletePolicyIndex() {
        if (deletePolicyOptions == null) {
            return 0;
        }

        return deletePolicyLabel.getText().equals(deletePolicyOptions[1]) ? 1 : 0;
    }

    /**
     * Same rule as defaultRecvPort, but the fallbacks are 465 with SSL and 25 without, including
     * when there is no host auth.
     */
    private int defaultSendPort(boolean useSsl) {
        SetupData setupData = getSetupData();
        HostAuth hostAuth = setupData.getAccount().getHostAuthSend();
        if (hostAuth == null) {
            return useSsl ? 465 : 25;
        } else {
            return (useSsl == hostAuth.isSsl() && hostAuth.getPort() != -1) ? hostAuth.getPort() : (useSsl ? 465 : 25);
        }
    }

    /**
     * A missing toggle counts as secure, so the port defaults then pick the SSL port.
     */
    private boolean isRecvSecure() {
        SlidingButton v = this.recvSecurityButton;

        if (v == null) {
            Logger2.debug("", "mSecurityType is null");
            return true;
        }

        return v.isChecked();
    }

    private boolean isSendSecure() {
        SlidingButton v = this.sendSecurityButton;
        if (v == null) {
            Logger2.debug("", "mSecurityTypeSmtp is null");
            return true;
        }

        return v.isChecked();
    }

    /**
     * Writes the default receive port for the toggle's current state, then shows or hides the
     * certificate row to match.
     */
    private void updateRecvPort() {
        boolean secure = this.isRecvSecure();
        int recvPort = defaultRecvPort(secure);
        if (this.recvPort != null) {
            this.recvPort.setText(Integer.toString(recvPort));
        }

        this.updateCertificateVisibility(secure);
    }

    /**
     * The certificate row follows the receive toggle even here, matching where the certificate
     * alias is saved: the receive host auth in fillRecvHostAuth.
     */
    private void updateSmtpPort() {
        boolean secure = isSendSecure();

        sendPort.setText(Integer.toString(defaultSendPort(secure)));
        updateCertificateVisibility(isRecvSecure());
    }

    /**
     * The certificate row is shown only when the protocol supports client certificates and
     * security is on. A null protocolInfo hides the row.
     */
    public void updateCertificateVisibility(boolean security) {
        if ((protocolInfo != null) && protocolInfo.supportsCertificate()) {
            if (certificateSelector != null) {
                certificateSelector.setVisibility(security ? View.VISIBLE : View.GONE);
            }
        } else {
            certificateSelector.setVisibility(View.GONE);
        }
    }

    /**
     * The view model keeps only the first policy loaded (-1 means unset), or the one chosen in the
     * dialog. Reloads after a type switch therefore don't overwrite the user's choice.
     */
    private void setDeletePolicy(int policy) {
        if (serverSettingViewModel.getLoadedDeletePolicy() == -1) {
            serverSettingViewModel.setLoadedDeletePolicy(policy);
        }

        deletePolicyIndex = serverSettingViewModel.getLoadedDeletePolicy();
    }

    /**
     * Fills the form from the selected provider entry instead of from the account's host auths;
     * passwords still come from the account. Any exception falls back to loadAccountFields. That
     * fallback returns early if this method already set the loaded flag.
     */
    private void loadProviderFields() {
        try {
            SetupData setupData = getSetupData();
            Account2 account = setupData.getAccount();
            HostAuth recvAuth = account.getOrCreateHostAuthRecv();

            // When the entry has no incoming username, expandTemplates is called with the account
            // address before the username is read.
            if (TextUtils.isEmpty(selectedProvider.getIncomingUsername())) {
                selectedProvider.expandTemplates(account.getEmailAddress());
            }

            recvUsername.setText(selectedProvider.getIncomingUsername());
            sendUsername.setText(selectedProvider.getIncomingUsername());

            emailAddressInput.setText(account.getEmailAddress());
            // Errors while placing the cursor are ignored, so they cannot trigger the fallback
            // load.
            try {
                recvUsername.setSelection(selectedProvider.getIncomingUsername().length());
                sendUsername.setSelection(selectedProvider.getIncomingUsername().length());
            } catch (Exception e) {
            }

            String password = recvAuth.getPassword();
            if (password != null) {
                recvPassword.setText(password);
                sendPassword.setText(password);
                if (isNewAccount()) {
                    recvPassword.requestFocus();
                }
            }

            if ((protocolInfo != null) && protocolInfo.supportsPathPrefix()) {
                String domain = recvAuth.getDomain();

                if ((domain != null) && (domain.length() > 0)) {
                    // The stored prefix starts with the separator that fillRecvHostAuth adds.
                    // substring(1) drops it, so "/INBOX" shows as "INBOX".
                    imapPathPrefix.setText(domain.substring(1));
                }
            }

            setDeletePolicy(account.getDeletePolicy());
            recvFlags = getProviderRecvFlags();
            boolean isSecure = (recvFlags & HostAuth.FLAG_SSL) != 0;
            recvSecurityButton.setChecked(isSecure);
            updateCertificateVisibility(isSecure);

            recvServer.setText(selectedProvider.getRecv_address());
            recvPort.setText(String.valueOf(selectedProvider.getRecvPort()));
            recvAuthType = recvAuth.getAttemptMode();
            serverSettingViewModel.setLoaded(true);
            HostAuth sendAuth = setupData.getAccount().getOrCreateHostAuthSend();

            sendFlags = selectedProvider.getSend_flag() & ~HostAuth.FLAG_AUTHENTICATE & ~HostAuth.FLAG_OAUTH;
            isSecure = (sendFlags & HostAuth.FLAG_SSL) != 0;
            sendSecurityButton.setChecked(isSecure);
            sendServer.setText(selectedProvider.getSend_address());
            sendPort.setText(Integer.toString(selectedProvider.getSendPort()));
            sendAuthType = sendAuth.getAttemptMode();
            serverSettingViewModel.setLoaded(true);
        } catch (Exception e) {
            loadAccountFields();
        }
    }

    /**
     * Fills the form from the account's own host auths once per load cycle. While the loaded flag
     * is set it returns at once, so user edits survive until a type switch or a state save clears
     * the flag.
     */
    private void loadAccountFields() {
        if (serverSettingViewModel.isLoaded()) {
            return;
        }

        Account2 account = getSetupData().getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv();
        String emailAddr = account.getEmailAddress();
        String username = null;

        if (!isNewAccount() && serverSettingViewModel.isEas()) {
            if ((emailAddr != null) && emailAddr.contains("@")) {
                String[] arr = emailAddr.split("@");
                emailAddressInput.setText(account.getEmailAddress());
                if (arr.length == 2) {
                    username = arr[0].trim() + "\\" + arr[1].trim();
                    recvUsername.setText(username);
                } else if (arr.length > 0) {
                    username = arr[0].trim();
                    recvUsername.setText(username);
                }
                sendUsername.setText("");
            }
        } else {
            // Otherwise the login stored on the receive host auth is preferred, with the address
            // as fallback. emailAddr is then replaced by this username, and it later keys the
            // advanced-settings preference.
            if (emailAddr != null) {
                username = account.getHostAuthRecv().getLogin();
                if (TextUtils.isEmpty(username)) {
                    username = emailAddr;
                }
                emailAddr = username;

                emailAddressInput.setText(account.getEmailAddress());

                // Accounts on these providers that sign in with OAuth get read-only username and
                // password fields.
                if ((ActionBarUtils.isGmailAccount(account.getEmailAddress()) || com.velberia.mail.utils.Utils
                        .isOutlookDomainsMail(account.getEmailAddress())) && account.isOAuth()) {
                    recvUsername.setEnabled(false);
                    recvPassword.setEnabled(false);
                }

                if ((account.getType() == 15)
                        || (account.getType() == 17)) {
                    recvUsername.setEnabled(false);
                    recvPassword.setEnabled(false);
                }

                recvUsername.setText(username);
                recvUsername.setSelection(username.length());
                sendUsername.setText(username);
                sendUsername.setSelection(username.length());
            }
        }

        String password = recvAuth.getPassword();
        if (password != null) {
            recvPassword.setText(password);
            sendPassword.setText(password);
            if (isNewAccount()) {
                recvPassword.requestFocus();
            }
        }

        if ((protocolInfo != null) && protocolInfo.supportsPathPrefix()) {
            String path = recvAuth.getDomain();

            if ((path != null) && (path.length() > 0)) {
                imapPathPrefix.setText(path.substring(1));
            }
        }

        // The label is updated only when the index falls inside the two options.
        setDeletePolicy(account.getDeletePolicy());

        if (deletePolicyOptions != null) {
            int count = deletePolicyOptions.length;
            if ((deletePolicyIndex < count)) {
                this.deletePolicyLabel.setText(deletePolicyOptions[deletePolicyIndex]);
            }
        }

        // With the authenticate and OAuth bits cleared, only the SSL bit drives the toggle. The
        // cleared value is what fillRecvHostAuth writes back.
        int recvFlags = recvAuth.getFlags()
                & ~HostAuth.FLAG_AUTHENTICATE & ~HostAuth.FLAG_OAUTH;
        boolean security = (recvFlags & HostAuth.FLAG_SSL) != 0;
        this.recvFlags = recvFlags;
        recvSecurityButton.setChecked(security);
        updateCertificateVisibility(security);

        certificateSelector.setCertificate(recvAuth.getClientCertAlias());

        String recvServer = recvAuth.getAddress();
        if (recvServer != null) {
            this.recvServer.setText(recvServer);
        }

        // A port of -1 means none is stored, so the default for the current SSL state is written
        // instead.
        int recvPort = recvAuth.getPort();
        if (recvPort != -1) {
            this.recvPort.setText(Integer.toString(recvPort));
        } else {
            updateRecvPort();
        }

        this.recvAuthType = recvAuth.getAttemptMode();
        // The send fields are loaded only for protocols other than eas, since applyProtocolLayout
        // hides the send section for Exchange.
        if (!getString(R.string.protocol_eas).equalsIgnoreCase(recvAuth.getProtocol())) {
            HostAuth hostAuthSmtp = getSetupData().getAccount().getOrCreateHostAuthSend();
            int smtpFlags = hostAuthSmtp.getFlags()
                    & ~HostAuth.FLAG_AUTHENTICATE & ~HostAuth.FLAG_OAUTH;
            security = (smtpFlags & HostAuth.FLAG_SSL) != 0;

            recvSecurityButton.setText("flags_smtp");
            this.sendFlags = smtpFlags;
            sendSecurityButton.setChecked(security);
            String sendServer = hostAuthSmtp.getAddress();
            if (sendServer != null) {
                this.sendServer.setText(sendServer);
            }

            int sendPort = hostAuthSmtp.getPort();
            if (sendPort != -1) {
                this.sendPort.setText(Integer.toString(sendPort));
            } else {
                updateSmtpPort();
            }

            sendAuthType = hostAuthSmtp.getAttemptMode();
        }

        // For a new account, the advanced checkbox follows the stored per-address preference. When
        // it is on, the checkbox is locked; when it is off, the advanced link is hidden.
        if (isNewAccount()) {
            boolean isAdvancedSettingsEnabled = Utilities.INSTANCE.isPreferenceEnabled(emailAddr);
            smtpLoginCheckbox.setChecked(isAdvancedSettingsEnabled);
            if (isAdvancedSettingsEnabled == false) {
                ToastUtils.setViewVisibility(getActivity(), R.id.advanced_settings_text, View.GONE);
            } else {
                smtpLoginCheckbox.setEnabled(false);
            }
        }

        serverSettingViewModel.setLoaded(true);
    }

    /**
     * onDestroyView passes null here to detach the listener. The null check on the address field
     * skips the call before the views are bound.
     */
    private void setEditorActionListeners(TextView.OnEditorActionListener listener) {
        if (emailAddressInput == null) {
            return;
        }

        emailAddressInput.setOnEditorActionListener(listener);
        recvPassword.setOnEditorActionListener(listener);
        recvServerLabel.setOnEditorActionListener(listener);
        recvServer.setOnEditorActionListener(listener);
        sendServer.setOnEditorActionListener(listener);
        recvPort.setOnEditorActionListener(listener);
        sendPort.setOnEditorActionListener(listener);
        recvUsername.setOnEditorActionListener(listener);
        sendUsername.setOnEditorActionListener(listener);
        sendPassword.setOnEditorActionListener(listener);
    }

    private void setFocusChangeListeners(View.OnFocusChangeListener listener) {
        if (emailAddressInput == null) {
            return;
        }

        emailAddressInput.setOnFocusChangeListener(listener);
        recvPassword.setOnFocusChangeListener(listener);
        recvServer.setOnFocusChangeListener(listener);
        sendServer.setOnFocusChangeListener(listener);
        recvPort.setOnFocusChangeListener(listener);
        sendPort.setOnFocusChangeListener(listener);
        recvUsername.setOnFocusChangeListener(listener);
        sendUsername.setOnFocusChangeListener(listener);
        sendPassword.setOnFocusChangeListener(listener);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pad_setup_server_fragment_new, container, false);
    }

    /**
     * Looks up and wires every form view; onViewCreated calls it before initData, which needs
     * these fields. For a new account, the address and username are locked and the type switcher
     * is hidden. Otherwise the three switch views get this fragment as their click listener.
     */
    public View bindViews(View view, Bundle savedInstanceState) {
        Logger2.debug(Logger2.TAG, "AccountSetupIncomingFragment onCreateView");

        ViewGroup recvUsernameLayout = findViewById(R.id.account_incoming_username_ll);
        ViewGroup recvAddressLayout = findViewById(R.id.account_incoming_address_ll);

        View recvServerLayout = findViewById(R.id.account_server_ll);            // SERVER
        View recvPortLayout = findViewById(R.id.account_port_ll);

        View sendServerLayout = findViewById(R.id.account_server_smtp_ll);                // SMTP SERVER
        View sendPortLayout = findViewById(R.id.account_port_smtp_ll);

        accountTypeSwitch = findViewById(R.id.l_account_type_switch);
        popSwitchView = findViewById(R.id.account_switch_pop);
        imapSwitchView = findViewById(R.id.account_switch_imap);
        exchangeSwitchView = findViewById(R.id.account_switch_exchange);

        recvServerLayout.setOnClickListener(this);
        recvPortLayout.setOnClickListener(this);
        sendServerLayout.setOnClickListener(this);
        sendPortLayout.setOnClickListener(this);
        recvUsernameLayout.setOnClickListener(this);
        recvAddressLayout.setOnClickListener(this);

        View recvPasswordLayout = findViewById(R.id.account_setup_incoming_password_ll);

        if (isNewAccount()) {
            recvUsernameLayout.setClickable(false);
            recvAddressLayout.setClickable(false);
            accountTypeSwitch.setVisibility(View.GONE);
        } else {
            imapSwitchView.setOnClickListener(this);
            exchangeSwitchView.setOnClickListener(this);
            popSwitchView.setOnClickListener(this);
        }

        sendUsername = findViewById(R.id.account_username_send_server);
        if (sendUsername != null) {
            if (ActionBarUtils.isNightMode()) {
                sendUsername.setTextColor(Color.WHITE);
            }
        }

        sendPassword = findViewById(R.id.account_password_send_server);
        sendPassword.setTypeface(sendUsername.getTypeface());

        advancedSettingsLayout = findViewById(R.id.advanced_settings_set_name_and_password_linearlayout);
        // INVISIBLE, unlike GONE, keeps the layout's space until the SMTP-login checkbox shows the
        // fields.
        advancedSettingsLayout.setVisibility(View.INVISIBLE);

        smtpLoginCheckbox = findViewById(R.id.smtp_login_checkbox);
        smtpLoginCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onSmtpLoginChanged(buttonView, isChecked));

        recvPasswordLayout.setOnClickListener(this);
        recvUsername = findViewById(R.id.account_username);
        recvTypeLabel = findViewById(R.id.account_perference_setup_recv);
        emailAddressInput = findViewById(R.id.account_address);
        recvPassword = findViewById(R.id.account_password);
        recvPassword.setTypeface(emailAddressInput.getTypeface());
        recvServerLabel = findViewById(R.id.account_server_label);
        recvServer = findViewById(R.id.account_server);
        sendServer = findViewById(R.id.account_server_smtp);
        recvPort = findViewById(R.id.account_port);
        sendPort = findViewById(R.id.account_port_smtp);

        setEditorActionListeners(this);
        setFocusChangeListeners(this);

        recvSecurityButton = findViewById(R.id.account_security_button);
        recvTypeTip = findViewById(R.id.recv_type_tip_rl);
        // Flipping either security toggle rewrites that side's port to the default for the new
        // state.
        recvSecurityButton.setOnPerformCheckedChangeListener((buttonView, isChecked) -> onRecvSecurityChanged(buttonView, isChecked));
        bindSecurityToggle(recvTypeTip, recvSecurityButton);

        sendSecurityButton = findViewById(R.id.account_security_button_smtp);
        sendTypeLayout = findViewById(R.id.account_setup_server_sendtype_ll);

        sendSecurityButton.setOnPerformCheckedChangeListener((buttonView, isChecked) -> onSendSecurityChanged(buttonView, isChecked));
        bindSecurityToggle(sendTypeLayout, sendSecurityButton);

        deletePolicyLayout = findViewById(R.id.account_delete_policy_ll);
        deletePolicyLayout.setOnClickListener(this);
        deletePolicyLabel = findViewById(R.id.account_delete_policy);
        imapPathPrefixSection = findViewById(R.id.imap_path_prefix_section);

        imapPathPrefixSection.setOnClickListener(v -> onImapPathPrefixClick(v));

        imapPathPrefix = findViewById(R.id.imap_path_prefix);
        certificateSelector = findViewById(R.id.client_certificate_selector);

        if (isNewAccount()) {
            emailAddressInput.setEnabled(false);
            recvUsername.setEnabled(false);
        } else {
            recvUsername.setEnabled(true);
            if (ActionBarUtils.isNightMode()) {
                recvUsername.setTextColor(Color.WHITE);
            }
        }

        // The order is fixed: index 0 never deletes and index 1 deletes. getDeletePolicyIndex and
        // the dialog both depend on this order.
        deletePolicyOptions = new String[2];
        deletePolicyOptions[0] = getActivity().getString(
                R.string.account_setup_incoming_delete_policy_never_label);
        deletePolicyOptions[1] = getActivity().getString(
                R.string.account_setup_incoming_delete_policy_delete_label);

        // The watcher only reruns the username repeat check after each edit. onActivityCreated
        // attaches it to the fields, and onDestroyView removes it.
        inputWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUsername();
            }
        };

        // Allows only digits in the receive port. parsePort still handles empty or oversized
        // values.
        recvPort.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        return view;
    }

    private void onRecvSecurityChanged(CompoundButton buttonView, boolean isChecked) {
        updateRecvPort();
    }

    private void onSendSecurityChanged(CompoundButton buttonView, boolean isChecked) {
        updateSmtpPort();
    }

    /** The next step is the done icon's: the username's duplicate check, then the save and check. */
    @Override
    public void onNext() {
        String username = getLowercaseUsername();
        serverSettingViewModel.checkRepeatAccount(username)
                .observe(getViewLifecycleOwner(), new AccountDuplicateChecker(this, username));
    }

    /**
     * Runs the same repeat-account check as onNext after the base class has handled the click.
     */
    @Override
    public void endIconClick(View v) {
        super.endIconClick(v);
        String username = getLowercaseUsername();
        serverSettingViewModel.checkRepeatAccount(username)
                .observe(getViewLifecycleOwner(), new AccountDuplicateChecker(this, username));
    }

    private void onImapPathPrefixClick(View v) {
        showImapPathPrefixDialog();
    }

    private static void clickButton(SlidingButton button, View view) {
        button.performClick();
    }

    /**
     * Makes the whole row act as the toggle and lets the hover helper read its checked state. Does
     * nothing if either view is missing.
     */
    private void bindSecurityToggle(View view, SlidingButton toggle) {
        if ((view == null) || (toggle == null)) {
            return;
        }

        view.setOnClickListener(v -> clickButton(toggle, v));
        HoverHelper.Companion.bind(view, () -> toggle.isChecked());
    }

    /**
     * Preselects the index read back from the label. OnDeletePolicyItemClickListener stores the
     * choice.
     */
    private void showDeletePolicyDialog() {
        if (getActivity() == null) {
            return;
        }

        int checkedItem = this.getDeletePolicyIndex();

        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.perference_setup_pop_del)
                .setSingleChoiceItems(deletePolicyOptions, checkedItem,
                        new OnDeletePolicyItemClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Stores the text as typed. fillRecvHostAuth trims it and adds the separator when saving.
     */
    private void onImapPrefixEntered(EditText pathEdit, DialogInterface dialog, int buttonId) {
        if (imapPathPrefix != null) {
            String pathPrefix = pathEdit.getText().toString();
            imapPathPrefix.setText(pathPrefix);
        }
    }

    /**
     * Opens with an empty field each time. Only the OK button writes the entered text to the
     * prefix view.
     */
    private void showImapPathPrefixDialog() {
        final Context context = getActivity();
        final EditText pathEdit = new EditText(context);
        Drawable background = ThemeUtils.resolveDrawable(context, R.drawable.imap_incoming_prefix_region_background);
        if (background != null) {
            pathEdit.setBackground(background);
        }

        // Sets horizontal padding from the credentials dimension and keeps the EditText's own
        // vertical padding.
        int hpad = (int) context.getResources().getDimension(R.dimen.setup_credentials_input_padding_horizontal);
        pathEdit.setPadding(hpad, pathEdit.getPaddingTop(), hpad, pathEdit.getPaddingBottom());

        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
        builder.setView(pathEdit);
        builder.setTitle(context.getResources()
                .getString(R.string.account_setup_incoming_imap_path_prefix_label))
                .setPositiveButton(context.getResources().getString(R.string.okay_action),
                        (dialog, whichButton) -> onImapPrefixEntered(pathEdit, dialog, whichButton))
                .setNegativeButton(context.getResources().getString(R.string.cancel_action), null);

        WpsAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the tapped index as the loaded delete policy, shows its label and closes the dialog.
     * Because the policy is stored in the view model, later reloads in setDeletePolicy keep this
     * choice.
     */
    private static class OnDeletePolicyItemClickListener implements DialogInterface.OnClickListener {

        private final PadSetupFragment host;

        private OnDeletePolicyItemClickListener(
                PadSetupFragment host) {
            super();
            this.host = host;
        }

        public void onClick(DialogInterface dialog, int which) {
            this.host.serverSettingViewModel.setLoadedDeletePolicy(which);
            this.host.deletePolicyLabel.setText(this.host.deletePolicyOptions[which]);
            dialog.dismiss();
        }
    }

    /**
     * Used for IMAP and POP3. It shows the outgoing section that Exchange hides and reveals the
     * SMTP login fields if their checkbox is on. It also labels the receive section with the
     * protocol name and refreshes protocolInfo. It does not reset the Exchange flag;
     * applyProtocolLayout does that.
     */
    private void applyIncomingProtocolUi(String protocol) {
        this.protocol = protocol;
        ToastUtils.setViewVisibility(getActivity(), R.id.account_setup_server_send_title, View.VISIBLE);
        ToastUtils.setViewVisibility(getActivity(), R.id.account_setup_server_send, View.VISIBLE);
        ToastUtils.setViewVisibility(getActivity(), R.id.advanced_settings_text, View.VISIBLE);
        ToastUtils.setViewVisibility(getActivity(), R.id.account_setup_server_sendtype_ll, View.VISIBLE);
        if ((smtpLoginCheckbox != null) && smtpLoginCheckbox.isChecked()) {
            advancedSettingsLayout.setVisibility(View.VISIBLE);
        }
        String typeLabel = getString(R.string.account_setup_incoming_server_label);
        recvTypeLabel.setText(protocol + " " + typeLabel);
        String label = getString(R.string.account_setup_incoming_username_label_default_hint);
        recvUsername.setHint(label);
        protocolInfo = MailServiceProxy.Companion.findByProtocol(protocol);
    }

    /**
     * Stores the choice under the address currently in the field, then shows or hides the separate
     * SMTP login fields. saveAndLogin writes the preference again on save.
     */
    private void onSmtpLoginChanged(CompoundButton buttonView, boolean isChecked) {
        String emailAddr = emailAddressInput.getText().toString();
        Utilities.INSTANCE.setPreferenceFlag(emailAddr, smtpLoginCheckbox.isChecked());
        if (smtpLoginCheckbox.isChecked()) {
            advancedSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            advancedSettingsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Observes the configuration-check result for the view's lifetime and routes each outcome.
     * onNavigateToSetup only stores the returned setup data. navigateToStep goes through
     * handleAutoConfigResult, which saves on success and then calls handleLoginResult. The reauth
     * hooks start an OAuth screen.
     */
    private void observeSingleConfig() {
        singleConfigViewModel.getResult().observe(getViewLifecycleOwner(),
                new OnLoginSingleConfigResult(this, singleConfigViewModel.getChecker(), false, false) {
                    @
                            Override
                    protected void clearLoginProgress() {
                    }

                    @
                            Override
                    protected void onNavigateToSetup(int result, SetupData setupData) {
                        handleAutoConfigSuccess(result, setupData);
                    }

                    @
                            Override
                    protected void navigateToStep(int result, SetupData setupData) {
                        handleAutoConfigResult(result, setupData);
                    }

                    @
                            Override
                    public void onGmailReauth(String email) {
                        startOutlookOauth(email);
                    }

                    @
                            Override
                    protected void onOutlookReauth(String email) {
                        startOutlookOauth(email);
                    }
                }
        );
    }

    /**
     * The certificate controller is created on attach so that onRetry can start it. A chosen alias
     * is shown in the selector, and a cancel changes nothing. onDestroy releases the controller.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        certificateHandler = new CertificateRequestController(this, null, -1, new OnCertificateResult() {
            @
                    Override
            public void onCertificateSelected(String s) {
                if (s != null) {
                    certificateSelector.setCertificate(s);
                }
            }

            @
                    Override
            public void onCertificateCancelled() {

            }
        });
    }

    @Override
    public void onRetry() {
        certificateHandler.start();
    }

    /**
     * Order matters: the action bar comes first, then bindViews, so that initData and the observer
     * find their views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        bindViews(view, savedInstanceState);
        initData();
        observeSingleConfig();
    }

    @Override
    public void onDestroy() {
        certificateHandler.onDestroy();
        super.onDestroy();
    }

    /**
     * Detaches the listeners and watchers and drops the view references, clearing the receive
     * password text first. The parent padding zeroed in onResume is restored; any failure there is
     * only printed.
     */
    @Override
    public void onDestroyView() {
        setEditorActionListeners(null);
        setFocusChangeListeners(null);
        if (sendUsername != null) {
            sendUsername.removeTextChangedListener(inputWatcher);
        }
        sendUsername = null;
        if (sendPassword != null) {
            sendPassword.removeTextChangedListener(inputWatcher);
        }
        sendPassword = null;
        if (recvUsername != null) {
            recvUsername.removeTextChangedListener(inputWatcher);
        }
        recvUsername = null;
        if (recvPassword != null) {
            recvPassword.removeTextChangedListener(inputWatcher);
            recvPassword.getText().clear();
        }
        recvPassword = null;
        recvServerLabel = null;
        recvTypeLabel = null;
        if (recvServer != null) {
            recvServer.removeTextChangedListener(inputWatcher);
        }
        recvServer = null;
        if (recvPort != null) {
            recvPort.removeTextChangedListener(inputWatcher);
        }
        recvPort = null;
        recvSecurityButton = null;
        sendSecurityButton = null;
        deletePolicyLabel = null;
        imapPathPrefixSection = null;
        imapPathPrefix = null;
        if (certificateSelector != null) {
            certificateSelector.setHostCallback(null);
            certificateSelector = null;
        }
        try {
            if (getView().getParent() instanceof FrameLayout) {
                ((FrameLayout) getView().getParent()).setPadding(paddingLeft, 0, paddingRight, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Passes an OAuth result restored for this request to handleOauthResult, using the Gmail or
     * Outlook code saved in the bundle.
     */
    @Override
    public void onFragmentRestoreResult(int requestCode, int resultCode, Intent data, Bundle bundle) {
        super.onFragmentRestoreResult(requestCode, resultCode, data, bundle);
        if (requestCode == R.id.action_account_server_setting_to_oauth_login && bundle != null) {
            int flag = bundle.getInt("EXTRA_FROM_KEY");
            handleOauthResult(flag, resultCode, data);
        }
    }

    /**
     * Returns an empty string while the view is unbound, so callers never get null.
     */
    public String getEmailAddressInput() {
        return emailAddressInput != null ? emailAddressInput.getText().toString().trim() : "";
    }

    /**
     * Sets the display name to the address only when the display name is empty.
     */
    private void updateSenderInfo(String senderName, String emailAddress) {
        Account2 account = getSetupData().getAccount();
        account.setSenderName(senderName);
        account.setEmailAddress(emailAddress);
        if (TextUtils.isEmpty(account.getDisplayName())) {
            account.setDisplayName(emailAddress);
        }
    }

    private void hideExchangeAndPopSwitches() {
        exchangeSwitchView.setVisibility(View.GONE);
        popSwitchView.setVisibility(View.GONE);
    }

    private void hideImapAndPopSwitches() {
        imapSwitchView.setVisibility(View.GONE);
        popSwitchView.setVisibility(View.GONE);
    }

    /**
     * Marks the account as no longer temporary, turns off the prompt for types that Account2 says
     * should skip it, records the protocol and hands finishing to AccountHelper. Gmail accounts
     * also log an OAuth success event.
     */
    public void completeAccountSetup(SetupData setupData) {
        Account2 account = setupData.getAccount();

        account.setTemporary(false);

        if (Account2.Companion.shouldSkipPrompt(account.getType())){
            AccountPrefs.getInstance(thisActivity).setPromptEnabled(false);
        }

        LoginBasicFragment.recordProtocol(getContext(), account);
        accountHelper.finishSetup(setupData);

        if (ActionBarUtils.isGmailAccount(account.getEmailAddress()) || account.getType() == Account2.TYPE_GMAIL) {
            StatisticsTracker.getInstance().track(new LoginStatusEvent("oauth",
                    "success",
                    "gmail", EventId.emptyString));
        }
    }

    /**
     * Writes the form into the receive host auth, setting id -1 and the credentials before the
     * server. Spaces are removed from the address ("mail .x.com" becomes "mail.x.com"). The port
     * falls back to the SSL-dependent default. The protocol and flags come from recvProtocol and
     * recvFlags.
     */
    private HostAuth fillRecvHostAuth(Account2 account, String username, String password) {
        HostAuth hostAuth = account.getOrCreateHostAuthRecv();
        hostAuth.setPassword(password);

        if (deletePolicyLabel.getVisibility() == View.VISIBLE) {
            account.setDeletePolicy(getDeletePolicyIndex());
        }

        hostAuth.setId(-1);
        hostAuth.setCredentials(username, password);

        String address = recvServer.getText().toString().trim();
        address = address.replaceAll(" +", "");
        String recvPortString = recvPort.getText().toString().trim();
        int recvPort = parsePort(recvPortString, defaultRecvPort(isRecvSecure()));
        hostAuth.setServer(recvProtocol, address, recvPort, recvFlags);

        // An empty prefix is saved as null; any other prefix gets the separator in front, so
        // "INBOX" becomes "/INBOX".
        String path = null;
        if ((protocolInfo != null) && protocolInfo.supportsPathPrefix()) {
            path = imapPathPrefix.getText().toString().trim();
            if (!TextUtils.isEmpty(path)) {
                path = pathSeparator + path;
            } else {
                path = null;
            }
        }

        hostAuth.setDomain(path);
        hostAuth.setClientCertAlias(certificateSelector.getCertificate());
        return hostAuth;
    }

    /**
     * For Exchange, the send side reuses the receive server, port and flags, since that protocol
     * has no send section; other protocols use the send fields. The protocol is "smtp" when there
     * is no provider entry and the entry's send protocol otherwise. The domain is always cleared.
     */
    private HostAuth fillSendHostAuth(Account2 account, String username, String password) {
        String sendProtocol;
        HostAuth hostAuth = account.getOrCreateHostAuthSend();
        hostAuth.setId(-1);
        hostAuth.setCredentials(username, password);
        hostAuth.setPassword(password);
        String address;

        boolean isEas = serverSettingViewModel.isEas();

        if (isEas) {
            address = recvServer.getText().toString().trim();
        } else {
            address = sendServer.getText().toString().trim();
        }

        address = address.replaceAll(" +", "");
        String smtpPortString;
        if (isEas) {
            smtpPortString = recvPort.getText().toString().trim();
        } else {
            smtpPortString = sendPort.getText().toString().trim();
        }

        // Under Exchange, the default follows the receive rule but uses the send toggle's state.
        int smtpPort = parsePort(smtpPortString, isEas ? defaultRecvPort(isSendSecure()) : defaultSendPort(isSendSecure()));
        if (selectedProvider == null) {
            sendProtocol = "smtp";
            hostAuth.setServer(sendProtocol, address, smtpPort, isEas ? recvFlags : sendFlags);
        } else {
            sendProtocol = selectedProvider.getSend_protocol();
            hostAuth.setServer(sendProtocol, address, smtpPort, isEas ? recvFlags : sendFlags);
        }

        hostAuth.setDomain(null);
        return hostAuth;
    }

    /**
     * Non-numeric text or a value above 65535 falls back to defaultPort. "99999" and "" both give
     * the default.
     */
    private int parsePort(String portString, int defaultPort) {
        int port;

        try {
            port = Integer.parseInt(portString);
            if (port > 65535) {
                port = defaultPort;
            }
        } catch (NumberFormatException e) {
            port = defaultPort;
            Logger2.debug(Logger2.TAG, "Non-integer server port; using \'" + port + "\'");
        }

        return port;
    }

    /**
     * Shares the address and provider with the OAuth screen, navigates there and registers for its
     * result under source code 1. The same code is stored in the bundle, so a restored result also
     * reaches handleOauthResult.
     */
    public void startGmailOauth(String emailAddress) {
        Intent intent = new Intent();
        intent.putExtra("email_address", emailAddress);
        intent.putExtra("provider", "Gmail");
        intent.putExtra("from_add_account", false);

        sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
        navigateToOauthLogin(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FROM_KEY", 1);
        registerFragmentResult(R.id.action_account_server_setting_to_oauth_login, new OnFragmentResult() {
            @
                    Override
            protected void onResult(int resultCode, Intent data) {
                handleOauthResult(1, resultCode, data);
            }
        }, bundle);
    }

    private void navigateToOauthLogin(Intent intent) {
        getActivityNavController().navigate(R.id.oauth_login, intent.getExtras(),
                NavArgsFactory.defaultOptionsBuilder().build());
    }

    /**
     * Same flow as startGmailOauth, with Outlook as the provider and source code 2.
     */
    public void startOutlookOauth(String emailAddress) {
        Intent intent = new Intent();
        intent.putExtra("email_address", emailAddress);
        intent.putExtra("provider", "OutLook");
        intent.putExtra("from_add_account", false);

        sharedViewModel.getShareData(OAuthAuthenticationFragment.class).mergeData(intent.getExtras());
        navigateToOauthLogin(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FROM_KEY", 2);
        registerFragmentResult(R.id.action_account_server_setting_to_oauth_login, new OnFragmentResult() {
            @
                    Override
            protected void onResult(int resultCode, Intent data) {
                handleOauthResult(2, resultCode, data);
            }
        }, bundle);
    }

    /**
     * from is 1 for Gmail and 2 for Outlook. Result code 1 with data parses Gmail tokens, which
     * ends in onOauthLoginSuccess. Code 3 logs the error and 0 logs a cancel.
     */
    public void handleOauthResult(int from, int resultCode, Intent data) {
        if (from == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    GmailHandle.onOauthTokenLoaded(data, null, this);
                }
            } else if (resultCode == 3) {
                if (data != null) {
                    Logger2.warn("BaseFragment",
                            "Gmail OAuth Failed with error: "
                                    + data.getStringExtra("result_oauth_failure_error"));
                }
            } else if (resultCode == 0) {
                Logger2.warn("BaseFragment", "Gmail OAuth Canceled");
            }
        } else if (from == 2) {
            if (resultCode == 3) {
                if (data != null) {
                    Logger2.warn("BaseFragment",
                            "OutLook OAuth Failed with error: "
                                    + data.getStringExtra("result_oauth_failure_error"));
                }
            } else if (resultCode == 0) {
                Logger2.warn("BaseFragment", "OutLook OAuth Canceled");
            }
        }
    }

    @
            Override
    public void onOauthLoginSuccess(OauthInfo oauthInfo) {
        SetupData setupData = getSetupData();

        Credential credential = setupData.getAccount().getOrCreateHostAuthRecv().getCredential();
        credential.setProvider("Gmail");
        credential.setAccessToken(oauthInfo.getAccessToken());
        credential.setRefreshToken(oauthInfo.getRefreshToken());
        credential.setExpiresAt(System.currentTimeMillis() + oauthInfo.getExpiresIn() * 1000L);

        setupData.getAccount().getOrCreateHostAuthSend().setCredential(credential);

        int flag = setupData.getAccount().getOrCreateHostAuthSend().getFlags();
        setupData.getAccount().getOrCreateHostAuthSend().setFlags(flag | HostAuth.FLAG_OAUTH);

        saveAndLogin();
    }

    /**
     * Only replaces the setup data; no save or navigation follows.
     */
    public void handleAutoConfigSuccess(int result, SetupData setupData) {
        setSetupData(setupData);
    }

    /**
     * A result of 0 first saves the setup data and reaches handleLoginResult once the save is
     * observed. Any other result goes to handleLoginResult directly, and that method ignores it.
     */
    public void handleAutoConfigResult(int result, SetupData setupData) {
        setSetupData(setupData);
        if (result == 0) {
            serverSettingViewModel.saveSetupData(setupData).observe(getViewLifecycleOwner(),
                    data -> forwardLoginResult(result, setupData, data));
        } else {
            handleLoginResult(result, setupData);
        }
    }

    /**
     * Acts only on result 0. A new account completes setup here when it came from OAuth; otherwise
     * the screen just closes. An existing account logs a login success event and lets
     * AccountHelper finish. An IllegalStateException is only printed.
     */
    public void handleLoginResult(int result, SetupData output) {
        setSetupData(output);

        if (result == 0) {
            try {
                if (isNewAccount()) {
                    if (oauthFlag) {
                        completeAccountSetup(output);
                    } else {
                        finish();
                    }
                } else {
                    StatisticsTracker.getInstance().track(new LoginStatusEvent("login",
                            "success",
                            output.getAccount().getDomain(), EventId.emptyString));
                    if (accountHelper != null) {
                        accountHelper.finishSetup(output);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates the address, then writes the address, the display name and both host auths, and
     * submits the configuration check with a variation bitmask. All three fields must have text
     * objects. An invalid address focuses the field and shows a toast without saving.
     */
    public void saveAndLogin() {
        CharSequence email = this.emailAddressInput.getText();
        Editable username = this.recvUsername.getText();
        Editable password = this.recvPassword.getText();

        if ((email == null) || (username == null) || (password == null)) {
            return;
        }

        String emailString = email.toString().trim();
        if (!this.isValidEmailAddress(emailString)) {
            this.emailAddressInput.requestFocus();
            this.emailAddressInput.setSelection(email.length());
            ToastUtils.showToast(this.getActivity().getString(
                    R.string.account_setup_correct_address_tips), Toast.LENGTH_SHORT);

            return;
        }

        Account2 account = this.getSetupData().getAccount();
        String usernameString = username.toString().trim();
        String passwordString = password.toString();
        account.setEmailAddress(emailString);

        // The display name is replaced whenever it differs from the address, so afterwards it
        // always equals the address.
        if (TextUtils.isEmpty(account.getDisplayName()) || !emailString.equals(account.getDisplayName())) {
            account.setDisplayName(emailString);
        }

        this.fillRecvHostAuth(account, usernameString, passwordString);
        boolean isEas = serverSettingViewModel.isEas();
        int variations = 1;

        // Under Exchange, or when SMTP login is off, the receive credentials are copied into the
        // send fields so that fillSendHostAuth uses them. The per-address preference records which
        // of these cases applied.
        if (isEas || !smtpLoginCheckbox.isChecked()) {
            sendUsername.setText(usernameString);
            sendPassword.setText(passwordString);
            Utilities.INSTANCE.setPreferenceFlag(account.getEmailAddress(), false);
        } else {
            Utilities.INSTANCE.setPreferenceFlag(account.getEmailAddress(), true);
        }

        HostAuth sendAuth = fillSendHostAuth(account, sendUsername.getText().toString().trim(), sendPassword.getText().toString());
        KeyboardUtil.hideSoftInput(getActivity());
        // A hot domain gets a security type from the send toggle and keeps variations at 1; other
        // domains start at 3. Example: a non-hot new account with changed settings and receive SSL
        // on gives 3 | 0x40 | 0x10 = 0x53.
        if (DomainHelper.isHotDomain(getEmailAddressInput())) {
            if (sendSecurityButton.isChecked()) {
                sendAuth.setSecurityType(1);
            } else {
                sendAuth.setSecurityType(2);
            }
        } else {
            variations = 3;
        }

        // An existing account always adds 0xc0 plus the bits for whichever toggles are on. A new
        // account adds 0x40 and those bits only when the settings changed.
        if (isNewAccount()) {
            if (haveSettingsChanged()) {
                variations |= 0x40;

                if (recvSecurityButton.isChecked()) {
                    variations |= 0x10;
                }

                if (sendSecurityButton.isChecked()) {
                    variations |= 0x20;
                }
            }
        } else {
            variations |= 0xc0;

            if (recvSecurityButton.isChecked()) {
                variations |= 0x10;
            }

            if (sendSecurityButton.isChecked()) {
                variations |= 0x20;
            }
        }

        submitAccountSetup(variations);

        // The sender name is read before updateSenderInfo and written back unchanged, so that call
        // only sets the address again.
        String oldSenderName = account.getSenderName();
        TextUtils.isEmpty(emailString);
        updateSenderInfo(oldSenderName, emailString);
    }

    /**
     * The result arrives through the observer set up in observeSingleConfig.
     */
    public void submitAccountSetup(int variation) {
        singleConfigViewModel.checkConfig(getSetupData(), variation,
                oauthFlag, oauthInfo);
    }

    /**
     * Reports a change when the visible delete-policy label shows an index other than
     * deletePolicyIndex, or when the base class reports one.
     */
    @Override
    public boolean haveSettingsChanged() {
        boolean changed = false;

        if ((deletePolicyLabel != null) && (deletePolicyLabel.getVisibility() == View.VISIBLE) &&
                (deletePolicyOptions != null)) {
            int index = this.getDeletePolicyIndex();
            if (deletePolicyIndex != index) {
                changed = true;
            }
        }

        if (changed || super.haveSettingsChanged()) {
            return true;
        } else {
            return false;
        }
    }

    @
            Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        View next = v.focusSearch(View.FOCUS_DOWN);
        return next != null ? !next.requestFocus(View.FOCUS_DOWN) : false;
    }

    /**
     * Marks a field's parent row as selected while the field has focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        View parent = (View) v.getParent();
        if (parent != null) {
            parent.setSelected(hasFocus);
        }
    }

    @
            Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_setup_incoming_password_ll:
                recvPassword.requestFocus();
                recvPassword.setSelection(recvPassword.getText().length());
                break;
            case R.id.account_incoming_address_ll:
                emailAddressInput.requestFocus();
                emailAddressInput.setSelection(emailAddressInput.getText().length());
                break;
            case R.id.account_incoming_username_ll:
                recvUsername.requestFocus();
                recvUsername.setSelection(recvUsername.getText().length());
                break;
            case R.id.account_setup_incoming_password_ll_send:
                sendPassword.setSelection(sendPassword.getText().length());
                // falls through
            case R.id.account_server_ll:
                recvServer.requestFocus();
                recvServer.setSelection(recvServer.getText().length());
                break;
            case R.id.account_port_ll:
                recvPort.requestFocus();
                recvPort.setSelection(recvPort.getText().length());
                break;
            case R.id.account_server_smtp_ll:
                sendServer.requestFocus();
                sendServer.setSelection(sendServer.getText().length());
                break;
            case R.id.account_port_smtp_ll:
                sendPort.requestFocus();
                sendPort.setSelection(sendPort.getText().length());
                break;
            case R.id.account_delete_policy_ll:
                showDeletePolicyDialog();
                break;
            case android.R.id.button1:
                getActivity().finish();
                break;
            case R.id.account_switch_pop:
                switchAccountType(SetupSwitchCallback.AccountType.POP3, true);
                break;
            case R.id.account_switch_imap:
                switchAccountType(SetupSwitchCallback.AccountType.IMAP, true);
                break;
            case R.id.account_switch_exchange:
                switchAccountType(SetupSwitchCallback.AccountType.EXCHANGE, true);
                break;
        }
        super.onClick(v);
    }

    @
            Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(Logger2.TAG, "AccountSetupIncomingFragment onCreate");
        super.onCreate(savedInstanceState);
        oauthFlag = getBooleanExtra("oauth_flag", false);
        oauthInfo = (OauthInfo) get("oauth_info");
        Account2 account = getSetupData().getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv();
        protocolInfo = MailServiceProxy.Companion.findByProtocol(recvAuth.getProtocol());
        serverSettingViewModel.setState(new ServerSettingViewModel.DuplicateCheckState(isNewAccount()));
    }

    @
            Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger2.debug(Logger2.TAG, "AccountSetupIncomingFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        certificateSelector.setHostCallback(this);
        SetupData data = getSetupData();
        Account2 account = data.getAccount();
        HostAuth recvAuth = account.getHostAuthRecv();
        if (recvAuth == null) {
            recvAuth = account.getOrCreateHostAuthRecv();
        }

        providerList = (AccountInfo2) getSerializableExtra("CONFIG_PROVIDER");
        if (isNewAccount()) {
            setProtocolAndRefresh(recvAuth.getProtocol());
            loadAccountFields();
        } else {
            SetupSwitchCallback.AccountType defaultType = SetupSwitchCallback.AccountType.IMAP;
            SetupSwitchCallback.AccountType finalType;

            if (getBooleanExtra("force_exchange", false)) {
                finalType = SetupSwitchCallback.AccountType.EXCHANGE;
                hideImapAndPopSwitches();
            } else {
                int accountType = getIntExtra("account_type", -1);
                switch (accountType) {
                    case 0:
                        finalType = SetupSwitchCallback.AccountType.EXCHANGE;
                        break;
                    case 1:
                        finalType = SetupSwitchCallback.AccountType.POP3;
                        break;
                    default:
                        finalType = defaultType;
                        break;
                }

                String email = data.getAccount().getEmailAddress();
                // Addresses reported as IMAP-syncable or Gmail cannot start on Exchange and lose
                // both the Exchange and POP switches.
                if (ActionBarUtils.isImapSyncable(email) || ActionBarUtils.isGmailAccount(email)) {
                    if (finalType == SetupSwitchCallback.AccountType.EXCHANGE) {
                        finalType = defaultType;
                    }

                    hideExchangeAndPopSwitches();
                }
            }

            SetupSwitchCallback.AccountType type = serverSettingViewModel.getCurrentAccountType();
            if (type != null) {
                finalType = type;
            }

            // Focus is requested only on a fresh start, not when state is being restored.
            switchAccountType(finalType, (savedInstanceState == null ? true : false));
        }

        recvUsername.addTextChangedListener(inputWatcher);
        emailAddressInput.addTextChangedListener(inputWatcher);
        recvPassword.addTextChangedListener(inputWatcher);
        recvServer.addTextChangedListener(inputWatcher);
        recvPort.addTextChangedListener(inputWatcher);
        sendUsername.addTextChangedListener(inputWatcher);
        sendPassword.addTextChangedListener(inputWatcher);
    }

    @
            Override
    public void onResume() {
        super.onResume();
        try {
            if (!paddingAdjusted) {
                paddingRight = ((FrameLayout) getView().getParent()).getPaddingRight();
                paddingLeft = ((FrameLayout) getView().getParent()).getPaddingLeft();
                ((FrameLayout) getView().getParent()).setPadding(0, 0, 0, 0);
                paddingAdjusted = true;
            }
        } catch (Exception e) {
        }
    }

    @
            Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        serverSettingViewModel.setLoaded(false);
    }

    /**
     * Base for LiveData observers of a repeat-account check. onChanged unboxes the result and
     * applyResult lets the subclass act; a non-unique result then shows a toast naming the address
     * given at construction. Because the class is inner, each instance needs an enclosing
     * fragment, which subclasses pass through fragment.super(...).
     */
    public abstract class DuplicateCheckCallback implements Observer<Boolean> {

        private final String emailAddress;

        public DuplicateCheckCallback(String emailAddr) {
            emailAddress = emailAddr;
        }

        @
                Override
        public void onChanged(Boolean result) {
            this.handleResult(result.booleanValue());
        }

        abstract void applyResult(boolean isUnique);

        public void handleResult(boolean isUnique) {
            this.applyResult(isUnique);

            if (!isUnique) {
                ToastUtils.showToast(
                        PadSetupFragment.this.getActivity().getString(R.string.account_duplicate_dlg_message_fmt,
                                emailAddress), Toast.LENGTH_SHORT);
            }
        }
    }
}
