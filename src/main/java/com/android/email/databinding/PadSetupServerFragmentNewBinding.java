/*
 * Holds typed references to every view of the pad_setup_server_fragment_new layout, so callers can
 * use the fields instead of searching by id. An instance comes from bind, either called directly
 * on a view tree the caller already has or reached through inflate, which builds the layout first
 * and hands its root to bind. bind looks up each required id in a fixed order and stops at the
 * first one it cannot find, throwing a NullPointerException that names it. So an object exists
 * only when all views were found, and its fields are final, set once and never null. getRoot
 * returns the ScrollView that contains them all.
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
 * As a ViewBinding, the object exposes one root through getRoot; each public field refers to a
 * view found inside that root, except clientCertificateSelector, which is a nested binding.
 */
public final class PadSetupServerFragmentNewBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; bind casts the view it is given to ScrollView, so
   * the layout's top element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This and every public field below is non-null after construction, because bind reaches the
   * constructor only when no lookup returned null.
   */
  @NonNull
  public final EditText accountAddress;

  @NonNull
  public final TextView accountDeletePolicy;

  @NonNull
  public final RelativeLayout accountDeletePolicyLl;

  @NonNull
  public final RelativeLayout accountIncomingAddressLl;

  @NonNull
  public final RelativeLayout accountIncomingUsernameLl;

  @NonNull
  public final RelativeLayout accountIncomingUsernameLlSend;

  @NonNull
  public final EditText accountPassword;

  @NonNull
  public final EditText accountPasswordSendServer;

  @NonNull
  public final TextView accountPerferenceSetupRecv;

  @NonNull
  public final EditText accountPort;

  @NonNull
  public final RelativeLayout accountPortLl;

  @NonNull
  public final EditText accountPortSmtp;

  @NonNull
  public final RelativeLayout accountPortSmtpLl;

  /**
   * Declared as SlidingButton, and bind assigns the found view straight into this type, so a view
   * of another class under this id fails with ClassCastException rather than the missing-view
   * error.
   */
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
  public final RelativeLayout accountServerLl;

  @NonNull
  public final EditText accountServerSmtp;

  @NonNull
  public final RelativeLayout accountServerSmtpLl;

  @NonNull
  public final RelativeLayout accountSetupIncomingPasswordLl;

  @NonNull
  public final RelativeLayout accountSetupIncomingPasswordLlSend;

  /**
   * A LinearLayout, unlike the RelativeLayout fields ending in Ll; code that changes its layout
   * parameters must use the LinearLayout kind.
   */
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
   * Not a View but the binding of the view with id client_certificate_selector, made by
   * ClientCertificateSelector2Binding.bind; reach that part's children through this object.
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
  public final TextView serverTip;

  /**
   * Looked up last in bind, so it is reported missing only when all earlier lookups have
   * succeeded.
   */
  @NonNull
  public final CheckBox smtpLoginCheckbox;

  /**
   * Private, so every instance comes from bind, which has already checked each argument against
   * null; the constructor only stores the references and checks nothing itself.
   */
  private PadSetupServerFragmentNewBinding(@NonNull ScrollView rootView,
      @NonNull EditText accountAddress, @NonNull TextView accountDeletePolicy,
      @NonNull RelativeLayout accountDeletePolicyLl, @NonNull RelativeLayout accountIncomingAddressLl,
      @NonNull RelativeLayout accountIncomingUsernameLl,
      @NonNull RelativeLayout accountIncomingUsernameLlSend, @NonNull EditText accountPassword,
      @NonNull EditText accountPasswordSendServer, @NonNull TextView accountPerferenceSetupRecv,
      @NonNull EditText accountPort, @NonNull RelativeLayout accountPortLl,
      @NonNull EditText accountPortSmtp, @NonNull RelativeLayout accountPortSmtpLl,
      @NonNull SlidingButton accountSecurityButton,
      @NonNull SlidingButton accountSecurityButtonSmtp, @NonNull EditText accountServer,
      @NonNull TextView accountServerLabel, @NonNull TextView accountServerLabelSmtp,
      @NonNull RelativeLayout accountServerLl, @NonNull EditText accountServerSmtp,
      @NonNull RelativeLayout accountServerSmtpLl,
      @NonNull RelativeLayout accountSetupIncomingPasswordLl,
      @NonNull RelativeLayout accountSetupIncomingPasswordLlSend,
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
      @NonNull TextView sendTypeTip, @NonNull TextView serverTip,
      @NonNull CheckBox smtpLoginCheckbox) {
    // One assignment per parameter, in parameter order. Adding a view to this binding takes a new
    // field, a parameter, an assignment here, a lookup in bind and an argument in the constructor
    // call, all kept in matching positions.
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
    this.serverTip = serverTip;
    this.smtpLoginCheckbox = smtpLoginCheckbox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView on every call; this is the view a host attaches, and all fields
    // point into it.
    return rootView;
  }

  @NonNull
  public static PadSetupServerFragmentNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached, and the root's layout attributes are not resolved
    // against any container; the caller must add the root to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadSetupServerFragmentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are made from it, but attaching is
    // always false so that inflate returns the layout's own root rather than the parent; attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.pad_setup_server_fragment_new, parent, false);
    // With attachToParent true, parent must be non-null, because it is dereferenced to add the
    // view.
    if (attachToParent) {
      // The view is added before bind runs, so if bind then throws for a missing id, the root is
      // already in parent.
      parent.addView(root);
    }
    // bind searches the same root that was just added, so getRoot on the result returns that
    // attached view.
    return bind(root);
  }

  /**
   * Works on any view tree, not only one made by inflate, if its top view is a ScrollView and it
   * holds every id below. findViewById searches rootView and all its descendants, and each result
   * is cast to the declared local type as it is assigned.
   */
  @NonNull
  public static PadSetupServerFragmentNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Apart from the breaks, the only way out of this block is the return at its end, so the code
    // after the block runs only when some lookup failed.
    missingId: {
      // Lookups run in this fixed order, and when several views are absent only the first in this
      // order is named. For example, with account_address found but account_delete_policy absent,
      // id stays R.id.account_delete_policy and none of the later ids are searched.
      id = R.id.account_address;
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
      RelativeLayout accountIncomingAddressLl = rootView.findViewById(id);
      if (accountIncomingAddressLl == null) {
        break missingId;
      }

      id = R.id.account_incoming_username_ll;
      RelativeLayout accountIncomingUsernameLl = rootView.findViewById(id);
      if (accountIncomingUsernameLl == null) {
        break missingId;
      }

      id = R.id.account_incoming_username_ll_send;
      RelativeLayout accountIncomingUsernameLlSend = rootView.findViewById(id);
      if (accountIncomingUsernameLlSend == null) {
        break missingId;
      }

      id = R.id.account_password;
      EditText accountPassword = rootView.findViewById(id);
      if (accountPassword == null) {
        break missingId;
      }

      // Each lookup first writes its id into id, so on a break id always holds the id that was
      // just tried and failed.
      id = R.id.account_password_send_server;
      EditText accountPasswordSendServer = rootView.findViewById(id);
      if (accountPasswordSendServer == null) {
        break missingId;
      }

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
      RelativeLayout accountPortLl = rootView.findViewById(id);
      if (accountPortLl == null) {
        break missingId;
      }

      id = R.id.account_port_smtp;
      EditText accountPortSmtp = rootView.findViewById(id);
      if (accountPortSmtp == null) {
        break missingId;
      }

      id = R.id.account_port_smtp_ll;
      RelativeLayout accountPortSmtpLl = rootView.findViewById(id);
      if (accountPortSmtpLl == null) {
        break missingId;
      }

      // The two SlidingButton lookups sit between the port and server lookups; if both are absent,
      // the exception names account_security_button.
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
      RelativeLayout accountServerLl = rootView.findViewById(id);
      if (accountServerLl == null) {
        break missingId;
      }

      id = R.id.account_server_smtp;
      EditText accountServerSmtp = rootView.findViewById(id);
      if (accountServerSmtp == null) {
        break missingId;
      }

      id = R.id.account_server_smtp_ll;
      RelativeLayout accountServerSmtpLl = rootView.findViewById(id);
      if (accountServerSmtpLl == null) {
        break missingId;
      }

      id = R.id.account_setup_incoming_password_ll;
      RelativeLayout accountSetupIncomingPasswordLl = rootView.findViewById(id);
      if (accountSetupIncomingPasswordLl == null) {
        break missingId;
      }

      id = R.id.account_setup_incoming_password_ll_send;
      RelativeLayout accountSetupIncomingPasswordLlSend = rootView.findViewById(id);
      if (accountSetupIncomingPasswordLlSend == null) {
        break missingId;
      }

      // The search covers the whole tree under rootView, so a view with this id counts as found
      // wherever it is nested.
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

      // Ids are checked one at a time with no bulk test, so a layout change that drops several
      // views still yields one exception naming the earliest of them.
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

      // Looked up as a plain View, since only its presence is tested here; the view's type is left
      // for the nested binding.
      id = R.id.client_certificate_selector;
      View clientCertificateSelector = rootView.findViewById(id);
      if (clientCertificateSelector == null) {
        break missingId;
      }
      // Built before the remaining lookups, so an exception thrown by the nested bind appears
      // before del_tip and the later ids are checked.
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

      // The find-then-break pattern from the top of the block repeats unchanged for each remaining
      // id.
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

      id = R.id.server_tip;
      TextView serverTip = rootView.findViewById(id);
      if (serverTip == null) {
        break missingId;
      }

      // Last lookup; once it passes, all 44 lookups have succeeded, counting the nested selector.
      id = R.id.smtp_login_checkbox;
      CheckBox smtpLoginCheckbox = rootView.findViewById(id);
      if (smtpLoginCheckbox == null) {
        break missingId;
      }

      // The ScrollView cast happens only here, after every lookup, so a root of another class
      // passes all lookups and then fails with ClassCastException. Many arguments share a type, so
      // a swapped pair in this list would still compile; keep it in the constructor's parameter
      // order.
      return new PadSetupServerFragmentNewBinding((ScrollView) rootView, accountAddress,
          accountDeletePolicy, accountDeletePolicyLl, accountIncomingAddressLl,
          accountIncomingUsernameLl, accountIncomingUsernameLlSend, accountPassword,
          accountPasswordSendServer, accountPerferenceSetupRecv, accountPort, accountPortLl,
          accountPortSmtp, accountPortSmtpLl, accountSecurityButton, accountSecurityButtonSmtp,
          accountServer, accountServerLabel, accountServerLabelSmtp, accountServerLl,
          accountServerSmtp, accountServerSmtpLl, accountSetupIncomingPasswordLl,
          accountSetupIncomingPasswordLlSend, accountSetupServerSend, accountSetupServerSendTitle,
          accountSetupServerSendtypeLl, accountSwitchExchange, accountSwitchImap, accountSwitchPop,
          accountUsername, accountUsernameSendServer, advancedSettings,
          advancedSettingsSetNameAndPasswordLinearlayout, advancedSettingsText,
          binding_clientCertificateSelector, delTip, imapPathPrefix, imapPathPrefixSection,
          imapPrefixTip, lAccountTypeSwitch, recvTypeTip, sendTypeTip, serverTip,
          smtpLoginCheckbox);
    }
    // getResourceName returns the full name in package:type/entry form, such as package:id/del_tip
    // when del_tip was absent, and throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that full name; the NullPointerException type
    // matches what a caller would get on using a view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
