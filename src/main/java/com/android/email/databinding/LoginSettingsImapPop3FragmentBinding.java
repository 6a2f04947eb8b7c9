/*
 * Declares the views and the bindable account of a login settings screen with incoming and
 * outgoing server fields, leaving the binding pass itself to a subclass. The protected constructor
 * receives every view already looked up and stores each in a public final field, so callers reach
 * views directly once the binding exists. The account sits in mAccount for a subclass to read when
 * it pushes values into these views.
 */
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
 * Abstract because ViewDataBinding's abstract members, such as executeBindings, are left to a
 * subclass; this class only holds fields and assigns them.
 */
abstract public class LoginSettingsImapPop3FragmentBinding extends ViewDataBinding {
    /**
     * Each view field is final and assigned exactly once in the constructor, so the set of views
     * is fixed for the life of the binding.
     */
    @NonNull
    public final TextView tvAdvancedConfig;
    @NonNull
    public final COUIButton actionButton;
    @NonNull
    public final COUICardListSelectedItemLayout serverCard;
    @NonNull
    public final COUICustomListSelectedLinearLayout incomingSecurityList;
    @NonNull
    public final COUICustomListSelectedLinearLayout outgoingSecurityList;
    @NonNull
    public final COUIEditText incomingServerEdit;
    @NonNull
    public final COUIEditText etRecvServerAddress;
    @NonNull
    public final COUIEditText etRecvServerPort;
    @NonNull
    public final COUIEditText etSendServerAddress;
    @NonNull
    public final COUIEditText etSendServerPort;
    @NonNull
    public final COUIEditText etSettingServerAccount;
    @NonNull
    public final COUIEditText outgoingUsernameEdit;
    @NonNull
    public final COUIEditText outgoingPasswordEdit;
    @NonNull
    public final COUIEditText etSettingServerPwd;
    @NonNull
    public final COUIEditText emailEdit;
    @NonNull
    public final COUIEditText descriptionEdit;
    /**
     * The included password-login layout is held as its own binding object rather than as a plain
     * view, so its views are reached through it.
     */
    @NonNull
    public final LayoutAccountPasswordLoginBinding layoutLogin;
    @NonNull
    public final LinearLayout accountLayout;
    @NonNull
    public final LinearLayout accountGroupLayout;
    @NonNull
    public final COUICardListSelectedItemLayout incomingCard;
    @NonNull
    public final COUICardListSelectedItemLayout outgoingCard;
    @NonNull
    public final LinearLayout serverParentLayout;
    @NonNull
    public final COUICardListSelectedItemLayout securityCard;
    @NonNull
    public final COUICardListSelectedItemLayout certificateCard;
    @NonNull
    public final COUICardListSelectedItemLayout loginConfirmCard;
    @NonNull
    public final LinearLayout recvSecurityLayout;
    @NonNull
    public final RelativeLayout loginConfirmLayout;
    @NonNull
    public final NestedScrollView svManualSettingRoot;
    @NonNull
    public final TextView serverTitleView;
    @NonNull
    public final TextView loginConfirmAccountTitle;
    @NonNull
    public final TextView tvRecvSecurityDes;
    @NonNull
    public final TextView recvSecurityTypeView;
    @NonNull
    public final TextView certificateAliasView;
    @NonNull
    public final TextView titleLabelView;
    @NonNull
    public final TextView tvSendSecurityDes;
    @NonNull
    public final TextView disableTrust;
    @NonNull
    public final TextView selectionHintView;
    @NonNull
    public final TextView footerView;
    @Bindable
    protected Account mAccount;
    /**
     * Parameters are positional and many share a type, such as the eleven COUIEditText ones. A
     * caller passing them in the wrong order still compiles but wires the wrong view to a field.
     */
    protected LoginSettingsImapPop3FragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView tvAdvancedConfig, COUIButton actionButton, COUICardListSelectedItemLayout serverCard
        , COUICustomListSelectedLinearLayout incomingSecurityList, COUICustomListSelectedLinearLayout outgoingSecurityList, COUIEditText incomingServerEdit
        , COUIEditText etRecvServerAddress, COUIEditText etRecvServerPort, COUIEditText etSendServerAddress, COUIEditText etSendServerPort
        , COUIEditText etSettingServerAccount, COUIEditText outgoingUsernameEdit, COUIEditText outgoingPasswordEdit, COUIEditText etSettingServerPwd
        , COUIEditText emailEdit, COUIEditText descriptionEdit, LayoutAccountPasswordLoginBinding layoutLogin
        , LinearLayout accountLayout, LinearLayout accountGroupLayout, COUICardListSelectedItemLayout incomingCard
        , COUICardListSelectedItemLayout outgoingCard, LinearLayout serverParentLayout, COUICardListSelectedItemLayout securityCard
        , COUICardListSelectedItemLayout certificateCard, COUICardListSelectedItemLayout loginConfirmCard, LinearLayout recvSecurityLayout
        , RelativeLayout loginConfirmLayout, NestedScrollView svManualSettingRoot, TextView serverTitleView
        , TextView loginConfirmAccountTitle, TextView tvRecvSecurityDes, TextView recvSecurityTypeView, TextView certificateAliasView
        , TextView titleLabelView, TextView tvSendSecurityDes, TextView disableTrust, TextView selectionHintView
        , TextView footerView
    ) {
        // _localFieldCount sizes the superclass's table of observed objects, one slot per local
        // field id a subclass later registers.
        super(_bindingComponent, _root, _localFieldCount);
        this.tvAdvancedConfig = tvAdvancedConfig;
        this.actionButton = actionButton;
        this.serverCard = serverCard;
        this.incomingSecurityList = incomingSecurityList;
        this.outgoingSecurityList = outgoingSecurityList;
        this.incomingServerEdit = incomingServerEdit;
        this.etRecvServerAddress = etRecvServerAddress;
        this.etRecvServerPort = etRecvServerPort;
        this.etSendServerAddress = etSendServerAddress;
        this.etSendServerPort = etSendServerPort;
        this.etSettingServerAccount = etSettingServerAccount;
        this.outgoingUsernameEdit = outgoingUsernameEdit;
        this.outgoingPasswordEdit = outgoingPasswordEdit;
        this.etSettingServerPwd = etSettingServerPwd;
        this.emailEdit = emailEdit;
        this.descriptionEdit = descriptionEdit;
        this.layoutLogin = layoutLogin;
        this.accountLayout = accountLayout;
        this.accountGroupLayout = accountGroupLayout;
        this.incomingCard = incomingCard;
        this.outgoingCard = outgoingCard;
        this.serverParentLayout = serverParentLayout;
        this.securityCard = securityCard;
        this.certificateCard = certificateCard;
        this.loginConfirmCard = loginConfirmCard;
        this.recvSecurityLayout = recvSecurityLayout;
        this.loginConfirmLayout = loginConfirmLayout;
        this.svManualSettingRoot = svManualSettingRoot;
        this.serverTitleView = serverTitleView;
        this.loginConfirmAccountTitle = loginConfirmAccountTitle;
        this.tvRecvSecurityDes = tvRecvSecurityDes;
        this.recvSecurityTypeView = recvSecurityTypeView;
        this.certificateAliasView = certificateAliasView;
        this.titleLabelView = titleLabelView;
        this.tvSendSecurityDes = tvSendSecurityDes;
        this.disableTrust = disableTrust;
        this.selectionHintView = selectionHintView;
        this.footerView = footerView;
    }
}
