/*
 * Binds a server settings screen two ways to an Account. executeBindings copies the account's
 * email address and display name, and the send and receive HostAuth address, port, login and
 * password, into eight edit texts. Eight inverse listeners copy user edits back into those same
 * objects. setAccount and property callbacks from the Account and both HostAuth objects set bits
 * in mDirtyFlags, and executeBindings reads and clears them so that only the affected views are
 * rewritten. The included password-login binding is re-executed on every pass, and an optional
 * toolbar binding is kept alongside.
 */
package com.android.email.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.email.BR;
import com.android.email.R;
import com.android.email.databinding.adapters.COUIEditTextBindingAdapter;
import com.android.email.utils.binding.data.custom.CustomInverseMethod;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public class LoginSettingsImapPop3FragmentBindingImpl extends LoginSettingsImapPop3FragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 41 slots match the count passed to mapBindings; the password-login layout is
        // included under the LinearLayout in slot 1, and its binding lands in slot 11.
        sIncludes =  new ViewDataBinding.IncludedLayouts(41);
        sIncludes.setIncludes(1, new String[]{"layout_account_password_login"},
                new int[]{11}, new int[]{R.layout.layout_account_password_login});
        // Maps each layout id to its slot, 12 through 40, so mapBindings can place views that have
        // ids but take no bound values.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sv_manual_setting_root, 12);
        sViewsWithIds.put(R.id.ll_account_group, 13);
        sViewsWithIds.put(R.id.ll_account, 14);
        sViewsWithIds.put(R.id.ll_password, 15);
        sViewsWithIds.put(R.id.tv_recv_server_title, 16);
        sViewsWithIds.put(R.id.ll_incoming_server_item_parent, 17);
        sViewsWithIds.put(R.id.ll_recv_port_parent, 18);
        sViewsWithIds.put(R.id.ll_recv_imap_path_prefix, 19);
        sViewsWithIds.put(R.id.et_recv_imap_prefix, 20);
        sViewsWithIds.put(R.id.cl_recv_security_parent, 21);
        sViewsWithIds.put(R.id.tv_recv_security_title, 22);
        sViewsWithIds.put(R.id.tv_recv_security_des, 23);
        sViewsWithIds.put(R.id.tv_recv_security_type, 24);
        sViewsWithIds.put(R.id.cl_recv_pop3_delete_policy_parent, 25);
        sViewsWithIds.put(R.id.tv_recv_pop3_delete_policy_title, 26);
        sViewsWithIds.put(R.id.tv_pop3_delete_policy_type, 27);
        sViewsWithIds.put(R.id.tv_send_server_title, 28);
        sViewsWithIds.put(R.id.ll_outgoing_server_item_parent, 29);
        sViewsWithIds.put(R.id.ll_send_server_port_parent, 30);
        sViewsWithIds.put(R.id.cl_send_server_security_Parent, 31);
        sViewsWithIds.put(R.id.tv_send_security_title, 32);
        sViewsWithIds.put(R.id.tv_send_security_des, 33);
        sViewsWithIds.put(R.id.tv_send_security_type, 34);
        sViewsWithIds.put(R.id.ll_smtp_parent, 35);
        sViewsWithIds.put(R.id.et_smtp_user_name, 36);
        sViewsWithIds.put(R.id.et_smtp_pwd, 37);
        sViewsWithIds.put(R.id.btn_advanced_config, 38);
        sViewsWithIds.put(R.id.rl_login_confirm, 39);
        sViewsWithIds.put(R.id.btn_login_confirm, 40);
    }
    // views
    @Nullable
    private final CommonToolbarLayoutBinding toolbarBinding;
    @NonNull
    private final CoordinatorLayout mboundView0;
    /**
     * The LinearLayout in slot 1, the parent under which the password-login layout is included.
     */
    @NonNull
    private final LinearLayout mboundView1;
    // Inverse Binding Event Handlers
    private InverseBindingListener etRecvIncomingServerTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the receive server address field into recvAuth.mAddress; the edit is dropped
            // when there is no account or no receive HostAuth.
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(etRecvServerAddress);
            Account account = mAccount;
            if (account != null) {
                HostAuth recvAuth = account.mHostAuthRecv;
                if (recvAuth != null) {
                    recvAuth.mAddress = text;
                }
            }
        }
    };
    /**
     * Writes the receive port: text from etRecvServerPort goes through
     * CustomInverseMethod.textToPort, which also gets the view, before it is stored in
     * mHostAuthRecv.mPort.
     */
    private InverseBindingListener etRecvLoginAccountTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(etRecvServerPort);
            Account account = mAccount;
            if (account != null) {
                HostAuth recvAuth = account.mHostAuthRecv;
                if (recvAuth != null) {
                    recvAuth.mPort = CustomInverseMethod.textToPort(etRecvServerPort, text);
                }
            }
        }
    };
    /**
     * Writes the send server address into mHostAuthSend.mAddress, not the receive HostAuth.
     */
    private InverseBindingListener etRecvLoginPasswordTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(etSendServerAddress);
            Account account = mAccount;
            if (account != null) {
                HostAuth sendAuth = account.mHostAuthSend;
                if (sendAuth != null) {
                    sendAuth.mAddress = text;
                }
            }
        }
    };
    /**
     * Writes the send port, converted by textToPort, into mHostAuthSend.mPort; skipped when the
     * account or its send HostAuth is null.
     */
    private InverseBindingListener etRecvPortTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(etSendServerPort);
            Account account = mAccount;
            if (account != null) {
                HostAuth sendAuth = account.mHostAuthSend;
                if (sendAuth != null) {
                    sendAuth.mPort = CustomInverseMethod.textToPort(etSendServerPort, text);
                }
            }
        }
    };
    /**
     * Sets the email address through setEmailAddress; unlike the listeners above, it needs only a
     * non-null account.
     */
    private InverseBindingListener etRecvPrivateCaAliasTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(etSettingServerAccount);
            Account account = mAccount;
            if (account != null) {
                account.setEmailAddress(text);
            }
        }
    };
    /**
     * Stores the outgoingUsernameEdit text as the account display name, the same field
     * executeBindings shows in that view.
     */
    private InverseBindingListener etSmtpLoginAccountTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(outgoingUsernameEdit);
            Account account = mAccount;
            if (account != null) {
                account.mDisplayName = text;
            }
        }
    };
    /**
     * Text in outgoingPasswordEdit goes to the receive HostAuth login, matching executeBindings,
     * which fills this view from recvAuth.mLogin.
     */
    private InverseBindingListener etSmtpLoginPasswordTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(outgoingPasswordEdit);
            Account account = mAccount;
            if (account != null) {
                HostAuth recvAuth = account.mHostAuthRecv;
                if (recvAuth != null) {
                    recvAuth.mLogin = text;
                }
            }
        }
    };
    /**
     * Text in etSettingServerPwd goes to the receive HostAuth password.
     */
    private InverseBindingListener etSmtpPortTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = COUIEditTextBindingAdapter.getNoEllipsisText(etSettingServerPwd);
            Account account = mAccount;
            if (account != null) {
                HostAuth recvAuth = account.mHostAuthRecv;
                if (recvAuth != null) {
                    recvAuth.mPassword = text;
                }
            }
        }
    };

    /**
     * mapBindings walks the root once and fills a 41-slot array using sIncludes and sViewsWithIds;
     * the private constructor then casts each slot to its view type.
     */
    public LoginSettingsImapPop3FragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private LoginSettingsImapPop3FragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of listener slots, 0 to 3, that onFieldChange dispatches on; each
        // bindings index below must match the view's slot from mapBindings.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[38]
            , (com.garberex.appcompat.button.COUIButton) bindings[40]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[25]
            , (com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout) bindings[21]
            , (com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout) bindings[31]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[20]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[6]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[7]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[8]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[9]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[2]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[5]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[4]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[3]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[37]
            , (com.garberex.appcompat.edittext.COUIEditText) bindings[36]
            , (com.android.email.databinding.LayoutAccountPasswordLoginBinding) bindings[11]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[17]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[15]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[19]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[18]
            , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.RelativeLayout) bindings[39]
            , (androidx.core.widget.NestedScrollView) bindings[12]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[28]
            );
        // Clears the tags of the eight edit texts whose text this binding sets and reads back.
        this.etRecvServerAddress.setTag(null);
        this.etRecvServerPort.setTag(null);
        this.etSendServerAddress.setTag(null);
        this.etSendServerPort.setTag(null);
        this.etSettingServerAccount.setTag(null);
        this.outgoingUsernameEdit.setTag(null);
        this.outgoingPasswordEdit.setTag(null);
        this.etSettingServerPwd.setTag(null);
        // Marks the included password-login binding as contained in this one; executeBindings
        // later runs it through executeBindingsOn.
        setContainedBinding(this.layoutLogin);
        // The one-slot array only holds slot 10; when that slot is null the toolbar binding stays
        // null instead of binding a missing view.
        Object temp[] = new Object[1];
        temp[0] = bindings[10];
        this.toolbarBinding = temp[0] != null ? CommonToolbarLayoutBinding.bind((android.view.View) temp[0]) : null;
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Tags the root with this binding so the binding can be found again from the view.
        setRootTag(root);
        // Sets the full-refresh bit and schedules the first pass, so the views start with the
        // account's values and the text watchers get installed.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads mDirtyFlags under the same lock that every writer uses; the included binding is
        // asked afterward, outside the lock, so its pending work counts too.
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        if (layoutLogin.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than OR-ing them: 0x400 is the one bit present in every
            // mask in executeBindings, so every view is refreshed.
            mDirtyFlags = 0x400L;
        }
        layoutLogin.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.account is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (BR.account == variableId) {
            setAccount((com.android.emailcommon.provider.Account) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAccount(@Nullable com.android.emailcommon.provider.Account account) {
        // Moves listener slot 3 to the new account, so property changes on the old one stop
        // reaching onAccountChanged; a null account only unregisters.
        updateRegistration(3, account);
        this.mAccount = account;
        synchronized(this) {
            // Bit 0x8 appears in every mask that reads the account, so all eight views refresh on
            // the next pass.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by listener slot: 0 is the included password layout, 1 the send HostAuth, 2 the
        // receive HostAuth and 3 the account, the slots given to updateRegistration. Returning
        // true tells the caller a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onPasswordLayoutChanged((com.android.email.databinding.LayoutAccountPasswordLoginBinding) object, fieldId);
            case 1 :
                return onSecondaryHostAuthChanged((com.android.emailcommon.provider.HostAuth) object, fieldId);
            case 2 :
                return onPrimaryHostAuthChanged((com.android.emailcommon.provider.HostAuth) object, fieldId);
            case 3 :
                return onAccountChanged((com.android.emailcommon.provider.Account) object, fieldId);
        }
        return false;
    }
    private boolean onAccountChanged(com.android.emailcommon.provider.Account Account, int fieldId) {
        // Only field id 0, a change to the whole object, marks the account dirty; any
        // single-property change returns false and does nothing.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPrimaryHostAuthChanged(com.android.emailcommon.provider.HostAuth HostAuth, int fieldId) {
        // Each field id sets the bit executeBindings tests for one receive view: 14 the password
        // (0x40), 12 the login (0x80), 3 the address (0x100) and 15 the port (0x200). Id 0 sets
        // 0x4, which every receive mask includes.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 14: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 12: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 15: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSecondaryHostAuthChanged(com.android.emailcommon.provider.HostAuth HostAuth, int fieldId) {
        // Send-side counterpart: 3 marks the address (0x10), 15 the port (0x20) and 0 the whole
        // object (0x2); other ids return false.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 15: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPasswordLayoutChanged(com.android.email.databinding.LayoutAccountPasswordLoginBinding LayoutAccountPasswordBinding, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Sets 0x1, a bit outside 0x7fe, so the next pass skips this class's own
                        // views and only re-executes the included binding.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so a change that arrives while views are
        // being set marks a new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mAccount is read once, so every value in this pass comes from the same account.
        Account account = mAccount;
        String emailAddress = null;
        String displayName = null;
        String sendAddress = null;
        String sendPort = null;
        String recvPassword = null;
        String recvLogin = null;
        String recvAddress = null;
        String recvPort = null;

        // 0x7fe covers every bit except 0x1. Example: a receive port change sets 0x200, which
        // passes 0x7fe and 0x7cc, misses the password, login and address masks, and matches 0x60c,
        // so only etRecvServerPort is rewritten.
        if ((dirtyFlags & 0x7feL) != 0) {
            if (((dirtyFlags & 0x408L) != 0) && (account != null)) {
                emailAddress = account.getEmailAddress();
                displayName = account.mDisplayName;
            }
            if ((dirtyFlags & 0x43aL) != 0) {
                HostAuth sendAuth = (account != null) ? account.mHostAuthSend : null;
                // Re-registering slot 1 on each pass follows the account's current send HostAuth,
                // so a replaced HostAuth object is watched instead of the old one.
                updateRegistration(1, sendAuth);
                if (((dirtyFlags & 0x41aL) != 0) && (sendAuth != null)) {
                    sendAddress = sendAuth.mAddress;
                }
                if ((dirtyFlags & 0x42aL) != 0) {
                    // With no send HostAuth the port is 0, which is still passed to portToText,
                    // while the address stays null.
                    int sendPortValue = (sendAuth != null) ? sendAuth.mPort : 0;
                    sendPort = CustomInverseMethod.portToText(this.etSendServerPort, sendPortValue);
                }
            }
            if ((dirtyFlags & 0x7ccL) != 0) {
                HostAuth recvAuth = (account != null) ? account.mHostAuthRecv : null;
                // Same re-registration for the receive HostAuth in slot 2.
                updateRegistration(2, recvAuth);
                if (((dirtyFlags & 0x44cL) != 0) && (recvAuth != null)) {
                    recvPassword = recvAuth.mPassword;
                }
                if (((dirtyFlags & 0x48cL) != 0) && (recvAuth != null)) {
                    recvLogin = recvAuth.mLogin;
                }
                if (((dirtyFlags & 0x50cL) != 0) && (recvAuth != null)) {
                    recvAddress = recvAuth.mAddress;
                }
                if ((dirtyFlags & 0x60cL) != 0) {
                    // A missing receive HostAuth gives port 0 to portToText; the password, login
                    // and address stay null.
                    int recvPortValue = (recvAuth != null) ? recvAuth.mPort : 0;
                    recvPort = CustomInverseMethod.portToText(this.etRecvServerPort, recvPortValue);
                }
            }
        }
        // Each setter runs only when its own mask matches, so an edit to one field doesn't rewrite
        // the text of the others.
        if ((dirtyFlags & 0x50cL) != 0) {
            this.etRecvServerAddress.setCouiEditTexttNoEllipsisText(recvAddress);
        }
        // 0x400 is set only by invalidateAll, so the watchers are installed once per full refresh
        // rather than on every change; only the inverse listener is passed, with null before, on
        // and after callbacks.
        if ((dirtyFlags & 0x400L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.etRecvServerAddress, null, null, null, etRecvIncomingServerTextListener);
            TextViewBindingAdapter.setTextWatcher(this.etRecvServerPort, null, null, null, etRecvLoginAccountTextListener);
            TextViewBindingAdapter.setTextWatcher(this.etSendServerAddress, null, null, null, etRecvLoginPasswordTextListener);
            TextViewBindingAdapter.setTextWatcher(this.etSendServerPort, null, null, null, etRecvPortTextListener);
            TextViewBindingAdapter.setTextWatcher(this.etSettingServerAccount, null, null, null, etRecvPrivateCaAliasTextListener);
            TextViewBindingAdapter.setTextWatcher(this.outgoingUsernameEdit, null, null, null, etSmtpLoginAccountTextListener);
            TextViewBindingAdapter.setTextWatcher(this.outgoingPasswordEdit, null, null, null, etSmtpLoginPasswordTextListener);
            TextViewBindingAdapter.setTextWatcher(this.etSettingServerPwd, null, null, null, etSmtpPortTextListener);
        }
        if ((dirtyFlags & 0x60cL) != 0) {
            this.etRecvServerPort.setCouiEditTexttNoEllipsisText(recvPort);
        }
        if ((dirtyFlags & 0x41aL) != 0) {
            this.etSendServerAddress.setCouiEditTexttNoEllipsisText(sendAddress);
        }
        if ((dirtyFlags & 0x42aL) != 0) {
            this.etSendServerPort.setCouiEditTexttNoEllipsisText(sendPort);
        }
        if ((dirtyFlags & 0x408L) != 0) {
            this.etSettingServerAccount.setCouiEditTexttNoEllipsisText(emailAddress);
            // outgoingUsernameEdit shows the display name, which etSmtpLoginAccountTextListener
            // writes back.
            this.outgoingUsernameEdit.setCouiEditTexttNoEllipsisText(displayName);
        }
        if ((dirtyFlags & 0x48cL) != 0) {
            // outgoingPasswordEdit shows the receive login, and its listener writes it back to
            // mLogin.
            this.outgoingPasswordEdit.setCouiEditTexttNoEllipsisText(recvLogin);
        }
        if ((dirtyFlags & 0x44cL) != 0) {
            this.etSettingServerPwd.setCouiEditTexttNoEllipsisText(recvPassword);
        }
        // Runs the included password-login binding last on every pass, even when none of this
        // class's own bits were set.
        executeBindingsOn(layoutLogin);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
