/*
 * Gives typed, non-null access to the views of the account_setup_server_fragment layout, whose
 * root must be a ScrollView. Both inflate overloads inflate that layout without letting the
 * inflater attach it, optionally add it to the parent themselves, and then hand the root to bind.
 * bind looks up every required id under the root in a fixed order and, only when all are found,
 * calls the private constructor, which copies them into public final fields. A missing id ends
 * binding with a NullPointerException naming that id, so a partly filled binding is never
 * returned.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.widget.SlidingButton;

/**
 * The constructor is private, so instances come only from bind or the inflate overloads that call
 * it. Every field is final, so a binding keeps the view objects that were in the tree at bind time
 * and does not track later changes such as a view being removed or replaced.
 */
public final class AccountSetupServerFragmentBinding implements ViewBinding {
    /**
     * Held privately and exposed only through getRoot. It is typed ScrollView because bind casts
     * the root to that class, so a layout whose root has any other class fails there with a
     * ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * This is the first id bind checks, so a root that contains none of the required views reports
     * account_address in the exception message rather than any later id.
     */
    @NonNull
    public final EditText accountAddress;

    @NonNull
    public final TextView accountDeletePolicy;

    /**
     * accountDeletePolicy and this container come from two separate ids, account_delete_policy and
     * account_delete_policy_ll. Both must be present, and this one must be a RelativeLayout or a
     * subclass, because bind casts it to that type.
     */
    @NonNull
    public final RelativeLayout accountDeletePolicyLl;

    /**
     * Bound from account_incoming_address_ll, an id separate from the EditText at account_address.
     * The field holds a container, and hiding a container also hides every child the layout places
     * inside it.
     */
    @NonNull
    public final LinearLayout accountIncomingAddressLl;

    @NonNull
    public final LinearLayout accountIncomingUsernameLl;

    /**
     * Bound from account_incoming_username_ll_send, an id separate from the one behind
     * accountIncomingUsernameLl. bind requires both, so removing either from the layout makes
     * binding fail for the whole screen.
     */
    @NonNull
    public final LinearLayout accountIncomingUsernameLlSend;

    @NonNull
    public final EditText accountPassword;

    /**
     * Has the same type as accountPassword. Because the constructor takes its arguments by
     * position, swapping these two arguments would still compile but would put each view in the
     * other's field.
     */
    @NonNull
    public final EditText accountPasswordSendServer;

    @NonNull
    public final TextView accountPerferenceSetupRecv;

    /**
     * Holds the EditText view itself, not its text. Parsing a number from it is left to callers,
     * and its content can change at any time after binding.
     */
    @NonNull
    public final EditText accountPort;

    /**
     * accountPortLl and accountPortSmtpLl are LinearLayout containers bound from their own ids,
     * kept apart from the EditText fields accountPort and accountPortSmtp. The layout must supply
     * all four ids.
     */
    @NonNull
    public final LinearLayout accountPortLl;

    @NonNull
    public final EditText accountPortSmtp;

    @NonNull
    public final LinearLayout accountPortSmtpLl;

    /**
     * bind casts this view to CheckBox. A view with this id but of another class makes bind throw
     * ClassCastException instead of the missing-view NullPointerException.
     */
    @NonNull
    public final CheckBox accountRequireLogin;

    /**
     * SlidingButton is cast in bind in the same way as the platform widgets, so the view at
     * account_security_button must be that class or one of its subclasses.
     */
    @NonNull
    public final SlidingButton accountSecurityButton;

    /**
     * Bound from its own id, account_security_button_smtp, so it is a separate view object from
     * accountSecurityButton even though both have the same type.
     */
    @NonNull
    public final SlidingButton accountSecurityButtonSmtp;

    @NonNull
    public final EditText accountServer;

    /**
     * accountServerLabel and accountServerLabelSmtp are TextViews bound from separate ids. Both
     * are required, even where a caller later hides one of them.
     */
    @NonNull
    public final TextView accountServerLabel;

    @NonNull
    public final TextView accountServerLabelSmtp;

    @NonNull
    public final LinearLayout accountServerLl;

    @NonNull
    public final EditText accountServerSmtp;

    /**
     * One of several LinearLayout fields. The constructor receives all of them by position among
     * other LinearLayout parameters, so its argument order has to match the field order.
     */
    @NonNull
    public final LinearLayout accountServerSmtpLl;

    @NonNull
    public final LinearLayout accountSetupIncomingPasswordLl;

    @NonNull
    public final LinearLayout accountSetupIncomingPasswordLlSend;

    /**
     * Bound from account_setup_server_send and checked before its title and type container. Like
     * every other view here, it is required even if a caller never shows it.
     */
    @NonNull
    public final LinearLayout accountSetupServerSend;

    @NonNull
    public final TextView accountSetupServerSendTitle;

    /**
     * Another RelativeLayout cast in bind. The layout must use that class or a subclass at
     * account_setup_server_sendtype_ll.
     */
    @NonNull
    public final RelativeLayout accountSetupServerSendtypeLl;

    /**
     * The TextViews from account_switch_exchange, account_switch_imap and account_switch_pop are
     * looked up and checked in that order. No text, click handling or visibility is set on them
     * here.
     */
    @NonNull
    public final TextView accountSwitchExchange;

    @NonNull
    public final TextView accountSwitchImap;

    @NonNull
    public final TextView accountSwitchPop;

    @NonNull
    public final EditText accountUsername;

    /**
     * Bound from account_username_send_server, separate from account_username. Both EditTexts must
     * exist for bind to succeed.
     */
    @NonNull
    public final EditText accountUsernameSendServer;

    @NonNull
    public final TextView advancedSettings;

    /**
     * Bound from advanced_settings_set_name_and_password_linearlayout and cast to LinearLayout.
     * The layout must use that class or a subclass at this id.
     */
    @NonNull
    public final LinearLayout advancedSettingsSetNameAndPasswordLinearlayout;

    @NonNull
    public final LinearLayout advancedSettingsText;

    /**
     * This field is a nested binding, not a View. bind finds the view at
     * client_certificate_selector and passes it to ClientCertificateSelector2Binding.bind, so
     * callers work with that nested binding instead of the raw included view.
     */
    @NonNull
    public final ClientCertificateSelector2Binding clientCertificateSelector;

    @NonNull
    public final TextView delTip;

    @NonNull
    public final TextView imapPathPrefix;

    /**
     * imapPathPrefix and this RelativeLayout section come from separate ids. Both are required, so
     * a layout without the section cannot be bound.
     */
    @NonNull
    public final RelativeLayout imapPathPrefixSection;

    @NonNull
    public final TextView imapPrefixTip;

    /**
     * Bound from l_account_type_switch as a LinearLayout. It is a separate view from the three
     * TextViews declared above.
     */
    @NonNull
    public final LinearLayout lAccountTypeSwitch;

    @NonNull
    public final TextView recvTypeTip;

    @NonNull
    public final TextView sendTypeTip;

    /**
     * This is the last id bind checks. If every earlier lookup succeeds and this one fails, the
     * exception names smtp_login_checkbox.
     */
    @NonNull
    public final CheckBox smtpLoginCheckbox;

    /**
     * Takes the root and each view by position, in the same order as the field declarations and as
     * the argument list at the end of bind. Many parameters share a type (EditText, TextView,
     * LinearLayout), so reordering only one side would still compile but store views in the wrong
     * fields. Change the order in both places together.
     */
    private AccountSetupServerFragmentBinding(@NonNull ScrollView rootView, @NonNull EditText accountAddress,
            @NonNull TextView accountDeletePolicy, @NonNull RelativeLayout accountDeletePolicyLl,
            @NonNull LinearLayout accountIncomingAddressLl, @NonNull LinearLayout accountIncomingUsernameLl,
            @NonNull LinearLayout accountIncomingUsernameLlSend, @NonNull EditText accountPassword,
            @NonNull EditText accountPasswordSendServer, @NonNull TextView accountPerferenceSetupRecv,
            @NonNull EditText accountPort, @NonNull LinearLayout accountPortLl, @NonNull EditText accountPortSmtp,
            @NonNull LinearLayout accountPortSmtpLl, @NonNull CheckBox accountRequireLogin,
            @NonNull SlidingButton accountSecurityButton, @NonNull SlidingButton accountSecurityButtonSmtp,
            @NonNull EditText accountServer, @NonNull TextView accountServerLabel,
            @NonNull TextView accountServerLabelSmtp, @NonNull LinearLayout accountServerLl,
            @NonNull EditText accountServerSmtp, @NonNull LinearLayout accountServerSmtpLl,
            @NonNull LinearLayout accountSetupIncomingPasswordLl,
            @NonNull LinearLayout accountSetupIncomingPasswordLlSend, @NonNull LinearLayout accountSetupServerSend,
            @NonNull TextView accountSetupServerSendTitle, @NonNull RelativeLayout accountSetupServerSendtypeLl,
            @NonNull TextView accountSwitchExchange, @NonNull TextView accountSwitchImap,
            @NonNull TextView accountSwitchPop, @NonNull EditText accountUsername,
            @NonNull EditText accountUsernameSendServer, @NonNull TextView advancedSettings,
            @NonNull LinearLayout advancedSettingsSetNameAndPasswordLinearlayout,
            @NonNull LinearLayout advancedSettingsText,
            @NonNull ClientCertificateSelector2Binding clientCertificateSelector, @NonNull TextView delTip,
            @NonNull TextView imapPathPrefix, @NonNull RelativeLayout imapPathPrefixSection,
            @NonNull TextView imapPrefixTip, @NonNull LinearLayout lAccountTypeSwitch, @NonNull TextView recvTypeTip,
            @NonNull TextView sendTypeTip, @NonNull CheckBox smtpLoginCheckbox) {
        // Plain assignments with no null checks. The values are non-null only because bind tests
        // every argument before it calls this constructor.
        this.rootView = rootView;
        this.accountAddress = accountAddress;
        this.accountDeletePolicy = accountDeletePolicy;
        this.accountDeletePolicyLl = accountDeletePolicyLl;
        this.accountIncomingAddressLl = accountIncomingAddressLl;
        this.accountIncomingUsernameLl = accountIncomingUsernameLl;
        this.accountIncomingUsernameLlSend = accountIncomingUsernameLlSend;
        this.accountPassword = accountPassword;
        this.accountPasswordSendServer = accountPasswordSendServer;
        this.accountPerferenceSetupRecv = accountPerferenceSetupRecv;
        this.accountPort = accountPort;
        this.accountPortLl = accountPortLl;
        this.accountPortSmtp = accountPortSmtp;
        this.accountPortSmtpLl = accountPortSmtpLl;
        this.accountRequireLogin = accountRequireLogin;
        this.accountSecurityButton = accountSecurityButton;
        this.accountSecurityButtonSmtp = accountSecurityButtonSmtp;
        this.accountServer = accountServer;
        this.accountServerLabel = accountServerLabel;
        this.accountServerLabelSmtp = accountServerLabelSmtp;
        this.accountServerLl = accountServerLl;
        this.accountServerSmtp = accountServerSmtp;
        this.accountServerSmtpLl = accountServerSmtpLl;
        this.accountSetupIncomingPasswordLl = accountSetupIncomingPasswordLl;
        this.accountSetupIncomingPasswordLlSend = accountSetupIncomingPasswordLlSend;
        this.accountSetupServerSend = accountSetupServerSend;
        this.accountSetupServerSendTitle = accountSetupServerSendTitle;
        this.accountSetupServerSendtypeLl = accountSetupServerSendtypeLl;
        this.accountSwitchExchange = accountSwitchExchange;
        this.accountSwitchImap = accountSwitchImap;
        this.accountSwitchPop = accountSwitchPop;
        this.accountUsername = accountUsername;
        this.accountUsernameSendServer = accountUsernameSendServer;
        this.advancedSettings = advancedSettings;
        this.advancedSettingsSetNameAndPasswordLinearlayout = advancedSettingsSetNameAndPasswordLinearlayout;
        this.advancedSettingsText = advancedSettingsText;
        this.clientCertificateSelector = clientCertificateSelector;
        this.delTip = delTip;
        this.imapPathPrefix = imapPathPrefix;
        this.imapPathPrefixSection = imapPathPrefixSection;
        this.imapPrefixTip = imapPrefixTip;
        this.lAccountTypeSwitch = lAccountTypeSwitch;
        this.recvTypeTip = recvTypeTip;
        this.sendTypeTip = sendTypeTip;
        this.smtpLoginCheckbox = smtpLoginCheckbox;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountSetupServerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent. LayoutInflater then has no parent against which to resolve the
        // root's layout_ attributes and drops them. Callers that need those attributes should use
        // the three-argument form.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSetupServerFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false even when attachment is wanted: with true, LayoutInflater returns the
        // parent instead of the inflated root, and bind would then search and cast the parent.
        // Passing parent still lets the inflater create layout params that suit that parent type.
        View root = inflater.inflate(R.layout.account_setup_server_fragment, parent, false);
        if (attachToParent) {
            // The root is added before bind runs. If bind then throws for a missing view, the root
            // stays attached to parent.
            parent.addView(root);
        }
        // Binds the inflated root, not parent, so the ScrollView cast in bind applies to this
        // layout's own root.
        return bind(root);
    }

    @NonNull
    public static AccountSetupServerFragmentBinding bind(@NonNull View rootView) {
        // Set to the id about to be looked up before each lookup. After a failed check it still
        // holds that id, which the exception message below uses.
        int id;
        // Each found view nests the next lookup one level deeper, and a null result skips every
        // later lookup and falls out of this block to the throw. For example, if account_address
        // is found but account_delete_policy is missing, control leaves after the second lookup
        // with id set to account_delete_policy, and no later id is searched.
        missingId: {
            id = R.id.account_address;
            // findViewById returns null when the id is absent. The cast is a separate check: if a
            // view with this id has another class, it throws ClassCastException before the null
            // test is reached.
            EditText accountAddress = (EditText) rootView.findViewById(id);
            if (accountAddress != null) {
                id = R.id.account_delete_policy;
                TextView accountDeletePolicy = (TextView) rootView.findViewById(id);
                if (accountDeletePolicy != null) {
                    id = R.id.account_delete_policy_ll;
                    // The first cast to RelativeLayout. A LinearLayout or other class at
                    // account_delete_policy_ll fails here with ClassCastException, not with the
                    // missing-view message.
                    RelativeLayout accountDeletePolicyLl = (RelativeLayout) rootView.findViewById(id);
                    if (accountDeletePolicyLl != null) {
                        id = R.id.account_incoming_address_ll;
                        LinearLayout accountIncomingAddressLl = (LinearLayout) rootView.findViewById(id);
                        if (accountIncomingAddressLl != null) {
                            id = R.id.account_incoming_username_ll;
                            LinearLayout accountIncomingUsernameLl = (LinearLayout) rootView.findViewById(id);
                            if (accountIncomingUsernameLl != null) {
                                id = R.id.account_incoming_username_ll_send;
                                LinearLayout accountIncomingUsernameLlSend = (LinearLayout) rootView.findViewById(id);
                                if (accountIncomingUsernameLlSend != null) {
                                    // Ids are tested in sorted name order. To add a view, insert
                                    // its lookup at its place in this chain and add the matching
                                    // constructor parameter and argument in the same position.
                                    id = R.id.account_password;
                                    EditText accountPassword = (EditText) rootView.findViewById(id);
                                    if (accountPassword != null) {
                                        id = R.id.account_password_send_server;
                                        EditText accountPasswordSendServer = (EditText) rootView.findViewById(id);
                                        if (accountPasswordSendServer != null) {
                                            id = R.id.account_perference_setup_recv;
                                            TextView accountPerferenceSetupRecv = (TextView) rootView.findViewById(id);
                                            if (accountPerferenceSetupRecv != null) {
                                                id = R.id.account_port;
                                                EditText accountPort = (EditText) rootView.findViewById(id);
                                                if (accountPort != null) {
                                                    id = R.id.account_port_ll;
                                                    LinearLayout accountPortLl = (LinearLayout) rootView.findViewById(id);
                                                    if (accountPortLl != null) {
                                                        id = R.id.account_port_smtp;
                                                        EditText accountPortSmtp = (EditText) rootView.findViewById(id);
                                                        if (accountPortSmtp != null) {
                                                            id = R.id.account_port_smtp_ll;
                                                            LinearLayout accountPortSmtpLl = (LinearLayout) rootView.findViewById(id);
                                                            if (accountPortSmtpLl != null) {
                                                                id = R.id.account_require_login;
                                                                CheckBox accountRequireLogin = (CheckBox) rootView.findViewById(id);
                                                                if (accountRequireLogin != null) {
                                                                    id = R.id.account_security_button;
                                                                    // The cast to SlidingButton follows the same rule as
                                                                    // the platform widgets: a view of any unrelated
                                                                    // class at this id throws ClassCastException.
                                                                    SlidingButton accountSecurityButton = (SlidingButton) rootView.findViewById(id);
                                                                    if (accountSecurityButton != null) {
                                                                        id = R.id.account_security_button_smtp;
                                                                        SlidingButton accountSecurityButtonSmtp = (SlidingButton) rootView.findViewById(id);
                                                                        if (accountSecurityButtonSmtp != null) {
                                                                            id = R.id.account_server;
                                                                            EditText accountServer = (EditText) rootView.findViewById(id);
                                                                            if (accountServer != null) {
                                                                                id = R.id.account_server_label;
                                                                                TextView accountServerLabel = (TextView) rootView.findViewById(id);
                                                                                if (accountServerLabel != null) {
                                                                                    id = R.id.account_server_label_smtp;
                                                                                    TextView accountServerLabelSmtp = (TextView) rootView.findViewById(id);
                                                                                    if (accountServerLabelSmtp != null) {
                                                                                        id = R.id.account_server_ll;
                                                                                        LinearLayout accountServerLl = (LinearLayout) rootView.findViewById(id);
                                                                                        if (accountServerLl != null) {
                                                                                            id = R.id.account_server_smtp;
                                                                                            EditText accountServerSmtp = (EditText) rootView.findViewById(id);
                                                                                            if (accountServerSmtp != null) {
                                                                                                id = R.id.account_server_smtp_ll;
                                                                                                LinearLayout accountServerSmtpLl = (LinearLayout) rootView.findViewById(id);
                                                                                                if (accountServerSmtpLl != null) {
                                                                                                    id = R.id.account_setup_incoming_password_ll;
                                                                                                    LinearLayout accountSetupIncomingPasswordLl = (LinearLayout) rootView.findViewById(id);
                                                                                                    if (accountSetupIncomingPasswordLl != null) {
                                                                                                        id = R.id.account_setup_incoming_password_ll_send;
                                                                                                        LinearLayout accountSetupIncomingPasswordLlSend = (LinearLayout) rootView.findViewById(id);
                                                                                                        if (accountSetupIncomingPasswordLlSend != null) {
                                                                                                            id = R.id.account_setup_server_send;
                                                                                                            LinearLayout accountSetupServerSend = (LinearLayout) rootView.findViewById(id);
                                                                                                            if (accountSetupServerSend != null) {
                                                                                                                id = R.id.account_setup_server_send_title;
                                                                                                                TextView accountSetupServerSendTitle = (TextView) rootView.findViewById(id);
                                                                                                                if (accountSetupServerSendTitle != null) {
                                                                                                                    id = R.id.account_setup_server_sendtype_ll;
                                                                                                                    // The second RelativeLayout cast. The layout must
                                                                                                                    // use that class or a subclass at
                                                                                                                    // account_setup_server_sendtype_ll.
                                                                                                                    RelativeLayout accountSetupServerSendtypeLl = (RelativeLayout) rootView.findViewById(id);
                                                                                                                    if (accountSetupServerSendtypeLl != null) {
                                                                                                                        id = R.id.account_switch_exchange;
                                                                                                                        TextView accountSwitchExchange = (TextView) rootView.findViewById(id);
                                                                                                                        if (accountSwitchExchange != null) {
                                                                                                                            id = R.id.account_switch_imap;
                                                                                                                            TextView accountSwitchImap = (TextView) rootView.findViewById(id);
                                                                                                                            if (accountSwitchImap != null) {
                                                                                                                                id = R.id.account_switch_pop;
                                                                                                                                TextView accountSwitchPop = (TextView) rootView.findViewById(id);
                                                                                                                                if (accountSwitchPop != null) {
                                                                                                                                    id = R.id.account_username;
                                                                                                                                    EditText accountUsername = (EditText) rootView.findViewById(id);
                                                                                                                                    if (accountUsername != null) {
                                                                                                                                        id = R.id.account_username_send_server;
                                                                                                                                        EditText accountUsernameSendServer = (EditText) rootView.findViewById(id);
                                                                                                                                        if (accountUsernameSendServer != null) {
                                                                                                                                            id = R.id.advanced_settings;
                                                                                                                                            TextView advancedSettings = (TextView) rootView.findViewById(id);
                                                                                                                                            if (advancedSettings != null) {
                                                                                                                                                id = R.id.advanced_settings_set_name_and_password_linearlayout;
                                                                                                                                                LinearLayout advancedSettingsSetNameAndPasswordLinearlayout = (LinearLayout) rootView.findViewById(id);
                                                                                                                                                if (advancedSettingsSetNameAndPasswordLinearlayout != null) {
                                                                                                                                                    id = R.id.advanced_settings_text;
                                                                                                                                                    LinearLayout advancedSettingsText = (LinearLayout) rootView.findViewById(id);
                                                                                                                                                    if (advancedSettingsText != null) {
                                                                                                                                                        id = R.id.client_certificate_selector;
                                                                                                                                                        // Fetched as a plain View with no cast, because only
                                                                                                                                                        // the nested binding below relies on its type.
                                                                                                                                                        View clientCertificateSelector = rootView.findViewById(id);
                                                                                                                                                        if (clientCertificateSelector != null) {
                                                                                                                                                            // Delegates to the nested binding's own bind on the
                                                                                                                                                            // found view. Nothing is caught here, so any
                                                                                                                                                            // exception from that call propagates out before
                                                                                                                                                            // del_tip is looked up, and it is not reported with
                                                                                                                                                            // this method's message.
                                                                                                                                                            ClientCertificateSelector2Binding clientCertificateSelectorBinding = ClientCertificateSelector2Binding.bind(clientCertificateSelector);
                                                                                                                                                            id = R.id.del_tip;
                                                                                                                                                            TextView delTip = (TextView) rootView.findViewById(id);
                                                                                                                                                            if (delTip != null) {
                                                                                                                                                                id = R.id.imap_path_prefix;
                                                                                                                                                                TextView imapPathPrefix = (TextView) rootView.findViewById(id);
                                                                                                                                                                if (imapPathPrefix != null) {
                                                                                                                                                                    id = R.id.imap_path_prefix_section;
                                                                                                                                                                    // The last RelativeLayout cast in the chain, for
                                                                                                                                                                    // imap_path_prefix_section.
                                                                                                                                                                    RelativeLayout imapPathPrefixSection = (RelativeLayout) rootView.findViewById(id);
                                                                                                                                                                    if (imapPathPrefixSection != null) {
                                                                                                                                                                        id = R.id.imap_prefix_tip;
                                                                                                                                                                        TextView imapPrefixTip = (TextView) rootView.findViewById(id);
                                                                                                                                                                        if (imapPrefixTip != null) {
                                                                                                                                                                            id = R.id.l_account_type_switch;
                                                                                                                                                                            LinearLayout lAccountTypeSwitch = (LinearLayout) rootView.findViewById(id);
                                                                                                                                                                            if (lAccountTypeSwitch != null) {
                                                                                                                                                                                id = R.id.recv_type_tip;
                                                                                                                                                                                TextView recvTypeTip = (TextView) rootView.findViewById(id);
                                                                                                                                                                                if (recvTypeTip != null) {
                                                                                                                                                                                    id = R.id.send_type_tip;
                                                                                                                                                                                    TextView sendTypeTip = (TextView) rootView.findViewById(id);
                                                                                                                                                                                    if (sendTypeTip != null) {
                                                                                                                                                                                        id = R.id.smtp_login_checkbox;
                                                                                                                                                                                        // The final lookup. When it succeeds, no required id
                                                                                                                                                                                        // remains unchecked.
                                                                                                                                                                                        CheckBox smtpLoginCheckbox = (CheckBox) rootView.findViewById(id);
                                                                                                                                                                                        if (smtpLoginCheckbox != null) {
                                                                                                                                                                                            // Reached only when every lookup returned non-null.
                                                                                                                                                                                            // The ScrollView cast of rootView happens here,
                                                                                                                                                                                            // last, so a root of the wrong class is detected
                                                                                                                                                                                            // only after all lookups succeed. The arguments
                                                                                                                                                                                            // follow the constructor's parameter order exactly.
                                                                                                                                                                                            return new AccountSetupServerFragmentBinding((ScrollView) rootView, accountAddress, accountDeletePolicy, accountDeletePolicyLl, accountIncomingAddressLl, accountIncomingUsernameLl, accountIncomingUsernameLlSend, accountPassword, accountPasswordSendServer, accountPerferenceSetupRecv, accountPort, accountPortLl, accountPortSmtp, accountPortSmtpLl, accountRequireLogin, accountSecurityButton, accountSecurityButtonSmtp, accountServer, accountServerLabel, accountServerLabelSmtp, accountServerLl, accountServerSmtp, accountServerSmtpLl, accountSetupIncomingPasswordLl, accountSetupIncomingPasswordLlSend, accountSetupServerSend, accountSetupServerSendTitle, accountSetupServerSendtypeLl, accountSwitchExchange, accountSwitchImap, accountSwitchPop, accountUsername, accountUsernameSendServer, advancedSettings, advancedSettingsSetNameAndPasswordLinearlayout, advancedSettingsText, clientCertificateSelectorBinding, delTip, imapPathPrefix, imapPathPrefixSection, imapPrefixTip, lAccountTypeSwitch, recvTypeTip, sendTypeTip, smtpLoginCheckbox);
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null. getResourceName turns the numeric id into its
        // package:type/entry name, so a missing del_tip reports "Missing required view with ID:
        // <package>:id/del_tip".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
