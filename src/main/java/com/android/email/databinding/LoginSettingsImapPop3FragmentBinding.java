package com.android.email.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.emailcommon.provider.Account;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout;

/**
 * Abstract base for the IMAP/POP3 manual settings layout. It holds a reference to every view with
 * an id, plus the bound account. The generated Impl subclass fills these through the constructor.
 */
abstract public class LoginSettingsImapPop3FragmentBinding extends ViewDataBinding {
    @NonNull
    public final TextView loginConfirmTitle;
    @NonNull
    public final COUIButton btnLoginConfirm;
    @NonNull
    public final COUICardListSelectedItemLayout clRecvSecurityParent;
    @NonNull
    public final COUICustomListSelectedLinearLayout incomingSecurity;
    @NonNull
    public final COUICustomListSelectedLinearLayout outgoingSecurity;
    @NonNull
    public final COUIEditText serverEdit;
    @NonNull
    public final COUIEditText serverPortEdit;
    @NonNull
    public final COUIEditText usernameEditText;
    @NonNull
    public final COUIEditText passwordEdit;
    @NonNull
    public final COUIEditText outgoingServerEdit;
    @NonNull
    public final COUIEditText outgoingPortEdit;
    @NonNull
    public final COUIEditText outgoingUsernameEdit;
    @NonNull
    public final COUIEditText outgoingPassword;
    @NonNull
    public final COUIEditText certificateAlias;
    @NonNull
    public final COUIEditText emailServerEdit;
    @NonNull
    public final COUIEditText accountNameEdit;
    /**
     * A nested binding for the included layout_account_password_login, not a view. Its own
     * variables and pending bindings are managed through that binding.
     */
    @NonNull
    public final LayoutAccountPasswordLoginBinding accountPasswordTwo;
    @NonNull
    public final LinearLayout llAccountGroup;
    @NonNull
    public final LinearLayout llAccount;
    @NonNull
    public final COUICardListSelectedItemLayout llServerIncoming;
    @NonNull
    public final COUICardListSelectedItemLayout llServerOutgoing;
    @NonNull
    public final LinearLayout llServerParent;
    @NonNull
    public final COUICardListSelectedItemLayout clbRecvSecurity;
    @NonNull
    public final COUICardListSelectedItemLayout clbClientCertificate;
    @NonNull
    public final COUICardListSelectedItemLayout clLoginConfirmParent;
    @NonNull
    public final LinearLayout rootRecvSecurity;
    @NonNull
    public final RelativeLayout loginConfirmParent;
    @NonNull
    public final NestedScrollView svManualSettingRoot;
    @NonNull
    public final TextView recvsecurityTitle;
    @NonNull
    public final TextView loginConfirmAccountTitle;
    @NonNull
    public final TextView loginConfirmTitleDesc;
    @NonNull
    public final TextView recvSecurityDes;
    @NonNull
    public final TextView recvsecurityType;
    @NonNull
    public final TextView serverTitle;
    @NonNull
    public final TextView recvsecurityCertificateTitle;
    @NonNull
    public final TextView disableTrust;
    @NonNull
    public final TextView certificateAliasText;
    @NonNull
    public final TextView textView;
    @Bindable
    protected Account mAccount;
    /**
     * Parameters come from the view array built by mapBindings and are stored as given.
     * _localFieldCount is the number of observable objects the subclass will register.
     */
    protected LoginSettingsImapPop3FragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView loginConfirmTitle, COUIButton btnLoginConfirm, COUICardListSelectedItemLayout clRecvSecurityParent
        , COUICustomListSelectedLinearLayout incomingSecurity, COUICustomListSelectedLinearLayout outgoingSecurity, COUIEditText serverEdit
        , COUIEditText serverPortEdit, COUIEditText usernameEditText, COUIEditText passwordEdit, COUIEditText outgoingServerEdit
        , COUIEditText outgoingPortEdit, COUIEditText outgoingUsernameEdit, COUIEditText outgoingPassword, COUIEditText certificateAlias
        , COUIEditText emailServerEdit, COUIEditText accountNameEdit, LayoutAccountPasswordLoginBinding accountPasswordTwo
        , LinearLayout llAccountGroup, LinearLayout llAccount, COUICardListSelectedItemLayout llServerIncoming
        , COUICardListSelectedItemLayout llServerOutgoing, LinearLayout llServerParent, COUICardListSelectedItemLayout clbRecvSecurity
        , COUICardListSelectedItemLayout clbClientCertificate, COUICardListSelectedItemLayout clLoginConfirmParent, LinearLayout rootRecvSecurity
        , RelativeLayout loginConfirmParent, NestedScrollView svManualSettingRoot, TextView recvsecurityTitle
        , TextView loginConfirmAccountTitle, TextView loginConfirmTitleDesc, TextView recvSecurityDes, TextView recvsecurityType
        , TextView serverTitle, TextView recvsecurityCertificateTitle, TextView disableTrust, TextView certificateAliasText
        , TextView textView
    ) {
        // The local field count must be passed to ViewDataBinding before any registration, because
        // it sizes the table of observed objects.
        super(_bindingComponent, _root, _localFieldCount);
        this.loginConfirmTitle = loginConfirmTitle;
        this.btnLoginConfirm = btnLoginConfirm;
        this.clRecvSecurityParent = clRecvSecurityParent;
        this.incomingSecurity = incomingSecurity;
        this.outgoingSecurity = outgoingSecurity;
        this.serverEdit = serverEdit;
        this.serverPortEdit = serverPortEdit;
        this.usernameEditText = usernameEditText;
        this.passwordEdit = passwordEdit;
        this.outgoingServerEdit = outgoingServerEdit;
        this.outgoingPortEdit = outgoingPortEdit;
        this.outgoingUsernameEdit = outgoingUsernameEdit;
        this.outgoingPassword = outgoingPassword;
        this.certificateAlias = certificateAlias;
        this.emailServerEdit = emailServerEdit;
        this.accountNameEdit = accountNameEdit;
        this.accountPasswordTwo = accountPasswordTwo;
        this.llAccountGroup = llAccountGroup;
        this.llAccount = llAccount;
        this.llServerIncoming = llServerIncoming;
        this.llServerOutgoing = llServerOutgoing;
        this.llServerParent = llServerParent;
        this.clbRecvSecurity = clbRecvSecurity;
        this.clbClientCertificate = clbClientCertificate;
        this.clLoginConfirmParent = clLoginConfirmParent;
        this.rootRecvSecurity = rootRecvSecurity;
        this.loginConfirmParent = loginConfirmParent;
        this.svManualSettingRoot = svManualSettingRoot;
        this.recvsecurityTitle = recvsecurityTitle;
        this.loginConfirmAccountTitle = loginConfirmAccountTitle;
        this.loginConfirmTitleDesc = loginConfirmTitleDesc;
        this.recvSecurityDes = recvSecurityDes;
        this.recvsecurityType = recvsecurityType;
        this.serverTitle = serverTitle;
        this.recvsecurityCertificateTitle = recvsecurityCertificateTitle;
        this.disableTrust = disableTrust;
        this.certificateAliasText = certificateAliasText;
        this.textView = textView;
    }
}
