/*
 * Binds the views of the pad_setup_server_fragment layout, whose root is a ScrollView, to one
 * public field per required id, plus a nested binding for an included sub-layout. Both inflate
 * overloads inflate the layout detached, add it to a parent only on request, and pass the new root
 * to bind. bind looks up every id beneath that root in a fixed order and breaks out at the first
 * miss. After the block it throws with that id's resource name, so a binding exists only if all
 * views were found. The private constructor just stores what bind found.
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
 * Instances are immutable holders: every field is final and set once by the private constructor,
 * which only bind calls.
 */
public final class PadSetupServerFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view field holds the view bind found under the id whose snake-case name matches
   * the field, for example accountAddress for account_address. Callers read and change these views
   * directly.
   */
  @NonNull
  public final EditText accountAddress;

  @NonNull
  public final TextView accountDeletePolicy;

  @NonNull
  public final RelativeLayout accountDeletePolicyLl;

  @NonNull
  public final LinearLayout accountIncomingAddressLl;

  @NonNull
  public final LinearLayout accountIncomingUsernameLl;

  @NonNull
  public final LinearLayout accountIncomingUsernameLlSend;

  @NonNull
  public final EditText accountPassword;

  @NonNull
  public final EditText accountPasswordSendServer;

  @NonNull
  public final TextView accountPerferenceSetupRecv;

  @NonNull
  public final EditText accountPort;

  @NonNull
  public final LinearLayout accountPortLl;

  @NonNull
  public final EditText accountPortSmtp;

  @NonNull
  public final LinearLayout accountPortSmtpLl;

  @NonNull
  public final CheckBox accountRequireLogin;

  @NonNull
  public final SlidingButton accountSecurityButton;

  @NonNull
  public final SlidingButton accountSecurityButtonSmtp;

  @NonNull
  public final EditText accountServer;

  @NonNull
  public final TextView accountServerLabel;

  @NonNull
  public final TextView accountServerLabelSmtp;

  @NonNull
  public final LinearLayout accountServerLl;

  @NonNull
  public final EditText accountServerSmtp;

  @NonNull
  public final LinearLayout accountServerSmtpLl;

  @NonNull
  public final LinearLayout accountSetupIncomingPasswordLl;

  @NonNull
  public final LinearLayout accountSetupIncomingPasswordLlSend;

  @NonNull
  public final LinearLayout accountSetupServerSend;

  @NonNull
  public final TextView accountSetupServerSendTitle;

  @NonNull
  public final RelativeLayout accountSetupServerSendtypeLl;

  @NonNull
  public final TextView accountSwitchExchange;

  @NonNull
  public final TextView accountSwitchImap;

  @NonNull
  public final TextView accountSwitchPop;

  @NonNull
  public final EditText accountUsername;

  @NonNull
  public final EditText accountUsernameSendServer;

  @NonNull
  public final TextView advancedSettings;

  @NonNull
  public final LinearLayout advancedSettingsSetNameAndPasswordLinearlayout;

  @NonNull
  public final LinearLayout advancedSettingsText;

  /**
   * Unlike the other fields, this holds a nested binding rather than a view. bind finds the
   * included subtree's root by id and wraps it with ClientCertificateSelector2Binding.bind, so
   * that subtree's children are reached through this object.
   */
  @NonNull
  public final ClientCertificateSelector2Binding clientCertificateSelector;

  @NonNull
  public final TextView delTip;

  @NonNull
  public final TextView imapPathPrefix;

  @NonNull
  public final RelativeLayout imapPathPrefixSection;

  @NonNull
  public final TextView imapPrefixTip;

  @NonNull
  public final LinearLayout lAccountTypeSwitch;

  @NonNull
  public final TextView recvTypeTip;

  @NonNull
  public final TextView sendTypeTip;

  @NonNull
  public final CheckBox smtpLoginCheckbox;

  /**
   * The non-null annotations are not enforced at runtime. The guarantee comes from bind, which
   * calls this constructor only after every lookup succeeded and the nested binding was built.
   */
  private PadSetupServerFragmentBinding(@NonNull ScrollView rootView,
      @NonNull EditText accountAddress, @NonNull TextView accountDeletePolicy,
      @NonNull RelativeLayout accountDeletePolicyLl,
      @NonNull LinearLayout accountIncomingAddressLl,
      @NonNull LinearLayout accountIncomingUsernameLl,
      @NonNull LinearLayout accountIncomingUsernameLlSend, @NonNull EditText accountPassword,
      @NonNull EditText accountPasswordSendServer,
      @NonNull TextView accountPerferenceSetupRecv, @NonNull EditText accountPort,
      @NonNull LinearLayout accountPortLl, @NonNull EditText accountPortSmtp,
      @NonNull LinearLayout accountPortSmtpLl, @NonNull CheckBox accountRequireLogin,
      @NonNull SlidingButton accountSecurityButton,
      @NonNull SlidingButton accountSecurityButtonSmtp, @NonNull EditText accountServer,
      @NonNull TextView accountServerLabel, @NonNull TextView accountServerLabelSmtp,
      @NonNull LinearLayout accountServerLl, @NonNull EditText accountServerSmtp,
      @NonNull LinearLayout accountServerSmtpLl,
      @NonNull LinearLayout accountSetupIncomingPasswordLl,
      @NonNull LinearLayout accountSetupIncomingPasswordLlSend,
      @NonNull LinearLayout accountSetupServerSend, @NonNull TextView accountSetupServerSendTitle,
      @NonNull RelativeLayout accountSetupServerSendtypeLl,
      @NonNull TextView accountSwitchExchange, @NonNull TextView accountSwitchImap,
      @NonNull TextView accountSwitchPop, @NonNull EditText accountUsername,
      @NonNull EditText accountUsernameSendServer, @NonNull TextView advancedSettings,
      @NonNull LinearLayout advancedSettingsSetNameAndPasswordLinearlayout,
      @NonNull LinearLayout advancedSettingsText,
      @NonNull ClientCertificateSelector2Binding clientCertificateSelector,
      @NonNull TextView delTip, @NonNull TextView imapPathPrefix,
      @NonNull RelativeLayout imapPathPrefixSection, @NonNull TextView imapPrefixTip,
      @NonNull LinearLayout lAccountTypeSwitch, @NonNull TextView recvTypeTip,
      @NonNull TextView sendTypeTip, @NonNull CheckBox smtpLoginCheckbox) {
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

  /**
   * Narrows ViewBinding's View return type to ScrollView, so callers get the concrete root type
   * without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PadSetupServerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the layout root receives no layout parameters from a container
    // and stays detached, so the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadSetupServerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive the root's layout
    // parameters from parent while attachment stays under this method's control. The returned view
    // is the layout root, not parent.
    View root = inflater.inflate(R.layout.pad_setup_server_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The view is added before bind runs, so a failed bind leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches only the view just inflated, so views elsewhere in parent with the same ids
    // are never picked up, even after attaching.
    return bind(root);
  }

  /**
   * Checks ids in the same order as the fields are declared and stops at the first one missing.
   * The exception names only that id, so fixing one missing view can expose the next one on the
   * following run.
   */
  @NonNull
  public static PadSetupServerFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id just tried,
    // skipping the constructor call and every later lookup. For example, if account_port_smtp is
    // missing, id holds R.id.account_port_smtp when the block is left, and account_port_smtp_ll
    // and the rest are never searched.
    missingId: {
      id = R.id.account_address;
      // findViewById also checks the view it is called on, so if the root itself carried this id,
      // the root would be returned here.
      EditText accountAddress = rootView.findViewById(id);
      if (accountAddress == null) {
        break missingId;
      }

      id = R.id.account_delete_policy;
      TextView accountDeletePolicy = rootView.findViewById(id);
      if (accountDeletePolicy == null) {
        break missingId;
      }

      id = R.id.account_delete_policy_ll;
      RelativeLayout accountDeletePolicyLl = rootView.findViewById(id);
      if (accountDeletePolicyLl == null) {
        break missingId;
      }

      id = R.id.account_incoming_address_ll;
      LinearLayout accountIncomingAddressLl = rootView.findViewById(id);
      if (accountIncomingAddressLl == null) {
        break missingId;
      }

      id = R.id.account_incoming_username_ll;
      LinearLayout accountIncomingUsernameLl = rootView.findViewById(id);
      if (accountIncomingUsernameLl == null) {
        break missingId;
      }

      id = R.id.account_incoming_username_ll_send;
      LinearLayout accountIncomingUsernameLlSend = rootView.findViewById(id);
      if (accountIncomingUsernameLlSend == null) {
        break missingId;
      }

      // account_password is also looked up by other layouts, and id constants are shared across
      // layouts. The result is correct only because the search is confined to rootView and its
      // descendants.
      id = R.id.account_password;
      EditText accountPassword = rootView.findViewById(id);
      if (accountPassword == null) {
        break missingId;
      }

      id = R.id.account_password_send_server;
      EditText accountPasswordSendServer = rootView.findViewById(id);
      if (accountPasswordSendServer == null) {
        break missingId;
      }

      // The id and the field keep the spelling perference as it stands. Renaming one side without
      // the other makes this lookup fail at runtime.
      id = R.id.account_perference_setup_recv;
      TextView accountPerferenceSetupRecv = rootView.findViewById(id);
      if (accountPerferenceSetupRecv == null) {
        break missingId;
      }

      id = R.id.account_port;
      EditText accountPort = rootView.findViewById(id);
      if (accountPort == null) {
        break missingId;
      }

      id = R.id.account_port_ll;
      LinearLayout accountPortLl = rootView.findViewById(id);
      if (accountPortLl == null) {
        break missingId;
      }

      id = R.id.account_port_smtp;
      EditText accountPortSmtp = rootView.findViewById(id);
      if (accountPortSmtp == null) {
        break missingId;
      }

      id = R.id.account_port_smtp_ll;
      LinearLayout accountPortSmtpLl = rootView.findViewById(id);
      if (accountPortSmtpLl == null) {
        break missingId;
      }

      id = R.id.account_require_login;
      CheckBox accountRequireLogin = rootView.findViewById(id);
      if (accountRequireLogin == null) {
        break missingId;
      }

      // The declared local type fixes the type findViewById returns through generic inference. If
      // the view under this id is not a SlidingButton, the assignment throws ClassCastException
      // before the null check is reached.
      id = R.id.account_security_button;
      SlidingButton accountSecurityButton = rootView.findViewById(id);
      if (accountSecurityButton == null) {
        break missingId;
      }

      id = R.id.account_security_button_smtp;
      SlidingButton accountSecurityButtonSmtp = rootView.findViewById(id);
      if (accountSecurityButtonSmtp == null) {
        break missingId;
      }

      id = R.id.account_server;
      EditText accountServer = rootView.findViewById(id);
      if (accountServer == null) {
        break missingId;
      }

      id = R.id.account_server_label;
      TextView accountServerLabel = rootView.findViewById(id);
      if (accountServerLabel == null) {
        break missingId;
      }

      id = R.id.account_server_label_smtp;
      TextView accountServerLabelSmtp = rootView.findViewById(id);
      if (accountServerLabelSmtp == null) {
        break missingId;
      }

      id = R.id.account_server_ll;
      LinearLayout accountServerLl = rootView.findViewById(id);
      if (accountServerLl == null) {
        break missingId;
      }

      id = R.id.account_server_smtp;
      EditText accountServerSmtp = rootView.findViewById(id);
      if (accountServerSmtp == null) {
        break missingId;
      }

      id = R.id.account_server_smtp_ll;
      LinearLayout accountServerSmtpLl = rootView.findViewById(id);
      if (accountServerSmtpLl == null) {
        break missingId;
      }

      id = R.id.account_setup_incoming_password_ll;
      LinearLayout accountSetupIncomingPasswordLl = rootView.findViewById(id);
      if (accountSetupIncomingPasswordLl == null) {
        break missingId;
      }

      id = R.id.account_setup_incoming_password_ll_send;
      LinearLayout accountSetupIncomingPasswordLlSend = rootView.findViewById(id);
      if (accountSetupIncomingPasswordLlSend == null) {
        break missingId;
      }

      id = R.id.account_setup_server_send;
      LinearLayout accountSetupServerSend = rootView.findViewById(id);
      if (accountSetupServerSend == null) {
        break missingId;
      }

      id = R.id.account_setup_server_send_title;
      TextView accountSetupServerSendTitle = rootView.findViewById(id);
      if (accountSetupServerSendTitle == null) {
        break missingId;
      }

      id = R.id.account_setup_server_sendtype_ll;
      RelativeLayout accountSetupServerSendtypeLl = rootView.findViewById(id);
      if (accountSetupServerSendtypeLl == null) {
        break missingId;
      }

      // These lookups are typed as TextView, so any TextView subclass placed under these ids in
      // the layout also satisfies them.
      id = R.id.account_switch_exchange;
      TextView accountSwitchExchange = rootView.findViewById(id);
      if (accountSwitchExchange == null) {
        break missingId;
      }

      id = R.id.account_switch_imap;
      TextView accountSwitchImap = rootView.findViewById(id);
      if (accountSwitchImap == null) {
        break missingId;
      }

      id = R.id.account_switch_pop;
      TextView accountSwitchPop = rootView.findViewById(id);
      if (accountSwitchPop == null) {
        break missingId;
      }

      id = R.id.account_username;
      EditText accountUsername = rootView.findViewById(id);
      if (accountUsername == null) {
        break missingId;
      }

      id = R.id.account_username_send_server;
      EditText accountUsernameSendServer = rootView.findViewById(id);
      if (accountUsernameSendServer == null) {
        break missingId;
      }

      id = R.id.advanced_settings;
      TextView advancedSettings = rootView.findViewById(id);
      if (advancedSettings == null) {
        break missingId;
      }

      id = R.id.advanced_settings_set_name_and_password_linearlayout;
      LinearLayout advancedSettingsSetNameAndPasswordLinearlayout = rootView.findViewById(id);
      if (advancedSettingsSetNameAndPasswordLinearlayout == null) {
        break missingId;
      }

      id = R.id.advanced_settings_text;
      LinearLayout advancedSettingsText = rootView.findViewById(id);
      if (advancedSettingsText == null) {
        break missingId;
      }

      // The included layout's root is fetched as a plain View because only its presence is checked
      // here. Its typed children are resolved by the nested binding.
      id = R.id.client_certificate_selector;
      View clientCertificateSelector = rootView.findViewById(id);
      if (clientCertificateSelector == null) {
        break missingId;
      }
      // The nested binding is built in the middle of the sequence, before del_tip and the later
      // ids are checked. It is passed to the constructor in place of the raw view.
      ClientCertificateSelector2Binding binding_clientCertificateSelector = ClientCertificateSelector2Binding.bind(clientCertificateSelector);

      id = R.id.del_tip;
      TextView delTip = rootView.findViewById(id);
      if (delTip == null) {
        break missingId;
      }

      id = R.id.imap_path_prefix;
      TextView imapPathPrefix = rootView.findViewById(id);
      if (imapPathPrefix == null) {
        break missingId;
      }

      id = R.id.imap_path_prefix_section;
      RelativeLayout imapPathPrefixSection = rootView.findViewById(id);
      if (imapPathPrefixSection == null) {
        break missingId;
      }

      id = R.id.imap_prefix_tip;
      TextView imapPrefixTip = rootView.findViewById(id);
      if (imapPrefixTip == null) {
        break missingId;
      }

      id = R.id.l_account_type_switch;
      LinearLayout lAccountTypeSwitch = rootView.findViewById(id);
      if (lAccountTypeSwitch == null) {
        break missingId;
      }

      id = R.id.recv_type_tip;
      TextView recvTypeTip = rootView.findViewById(id);
      if (recvTypeTip == null) {
        break missingId;
      }

      id = R.id.send_type_tip;
      TextView sendTypeTip = rootView.findViewById(id);
      if (sendTypeTip == null) {
        break missingId;
      }

      id = R.id.smtp_login_checkbox;
      CheckBox smtpLoginCheckbox = rootView.findViewById(id);
      if (smtpLoginCheckbox == null) {
        break missingId;
      }

      // The ScrollView cast comes after every lookup, so a root of another type that contains all
      // these ids fails here with ClassCastException instead of the missing-view exception. The
      // argument order must follow the constructor's, because many arguments share a type and a
      // swap would still compile.
      return new PadSetupServerFragmentBinding((ScrollView) rootView, accountAddress,
          accountDeletePolicy, accountDeletePolicyLl, accountIncomingAddressLl,
          accountIncomingUsernameLl, accountIncomingUsernameLlSend, accountPassword,
          accountPasswordSendServer, accountPerferenceSetupRecv, accountPort, accountPortLl,
          accountPortSmtp, accountPortSmtpLl, accountRequireLogin, accountSecurityButton,
          accountSecurityButtonSmtp, accountServer, accountServerLabel, accountServerLabelSmtp,
          accountServerLl, accountServerSmtp, accountServerSmtpLl, accountSetupIncomingPasswordLl,
          accountSetupIncomingPasswordLlSend, accountSetupServerSend, accountSetupServerSendTitle,
          accountSetupServerSendtypeLl, accountSwitchExchange, accountSwitchImap, accountSwitchPop,
          accountUsername, accountUsernameSendServer, advancedSettings,
          advancedSettingsSetNameAndPasswordLinearlayout, advancedSettingsText,
          binding_clientCertificateSelector, delTip, imapPathPrefix, imapPathPrefixSection,
          imapPrefixTip, lAccountTypeSwitch, recvTypeTip, sendTypeTip, smtpLoginCheckbox);
    }
    // getResourceName returns the package:type/entry form, so a missing del_tip yields a message
    // ending in id/del_tip, preceded by the resource package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
