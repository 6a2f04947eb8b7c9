/*
 * Binds a manual login screen to an Account in both directions. Values from the account and its
 * receive-side HostAuth are pushed into five edit texts, and text watchers copy the user's edits
 * back onto those same objects. setAccount, invalidateAll and onFieldChange record what changed as
 * bits in mDirtyFlags, and executeBindings later consumes those bits to choose which fields to
 * read and which views to refresh. The account is observed as local field 1, its HostAuth as local
 * field 2 and the included password-login binding as local field 0, which is invalidated and
 * executed together with this binding.
 */
package com.android.email.databinding;

import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.email.BR;
import com.android.email.databinding.adapters.COUIEditTextBindingAdapter;

/**
 * Exchange的手动登录
 */
public class LoginSettingsExchangeFragmentBindingImpl extends LoginSettingsExchangeFragmentBinding {

    /**
     * Declares one include: the view at binding slot 1 hosts layout_account_password_login, whose
     * binding lands in slot 8 and becomes layoutLogin. The size matches the 25 slots that
     * mapBindings fills in the constructor.
     */
    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(25);
        sIncludes.setIncludes(
                1, new String[]{"layout_account_password_login"}, new int[]{8},
                new int[]{com.android.email.R.layout.layout_account_password_login});
        // Maps view ids to slots 9 to 24 of the bindings array, so mapBindings can place views
        // that carry no binding expression. Those slots are then passed by position to the
        // superclass constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.android.email.R.id.sv_manual_setting_root, 9);
        sViewsWithIds.put(com.android.email.R.id.ll_account_group, 10);
        sViewsWithIds.put(com.android.email.R.id.ll_account, 11);
        sViewsWithIds.put(com.android.email.R.id.ll_password, 12);
        sViewsWithIds.put(com.android.email.R.id.tv_server_title, 13);
        sViewsWithIds.put(com.android.email.R.id.ll_server_parent, 14);
        sViewsWithIds.put(com.android.email.R.id.cl_recv_security_parent, 15);
        sViewsWithIds.put(com.android.email.R.id.tv_recv_security_title, 16);
        sViewsWithIds.put(com.android.email.R.id.tv_recv_security_des, 17);
        sViewsWithIds.put(com.android.email.R.id.tv_recv_security_type, 18);
        sViewsWithIds.put(com.android.email.R.id.client_certificate_selector, 19);
        sViewsWithIds.put(com.android.email.R.id.title, 20);
        sViewsWithIds.put(com.android.email.R.id.certificate_alias, 21);
        sViewsWithIds.put(com.android.email.R.id.iv_select, 22);
        sViewsWithIds.put(com.android.email.R.id.rl_login_confirm, 23);
        sViewsWithIds.put(com.android.email.R.id.btn_login_confirm, 24);
    }

    // views
    @androidx.annotation.Nullable
    private final CommonToolbarLayoutBinding toolbar;
    /**
     * Root CoordinatorLayout from slot 0 and the LinearLayout from slot 1 that hosts the included
     * layout; the constructor uses them only to clear their tags.
     */
    @androidx.annotation.NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout mboundView1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener serverAddressListener = new androidx.databinding.InverseBindingListener() {
        // Reads etRecvServerAddress and writes it to account.hostAuthRecv.domain. If account or
        // hostAuthRecv is null the typed text is dropped and nothing is stored.
        @Override
        public void onChange() {
            // Inverse of account.hostAuthRecv.domain
            java.lang.String hostAuthCacheDomain = COUIEditTextBindingAdapter.getNoEllipsisText(etRecvServerAddress);
            // mAccount is read once into a local, so the null checks and the write below all see
            // the same object even if setAccount runs meanwhile.
            com.android.emailcommon.provider.Account accountJavaLangObjectNull = mAccount;
            // account != null
            boolean accountJavaLangObjectNullJavaLangObjectNull = (accountJavaLangObjectNull) != (null);
            boolean accountHostAuthCacheDomainAccounthostAuthCacheNull = false;
            com.android.emailcommon.provider.HostAuth accountHostAuthCache = null;
            com.android.emailcommon.provider.HostAuth accountHostAuthCacheAccounthostAuthCacheNull = null;

            if (accountJavaLangObjectNullJavaLangObjectNull) {
                accountHostAuthCacheAccounthostAuthCacheNull = accountJavaLangObjectNull.mHostAuthRecv;

                // account.hostAuthRecv != null
                boolean accountHostAuthCacheAccounthostAuthCacheNullJavaLangObjectNull = (accountHostAuthCacheAccounthostAuthCacheNull) != (null);
                if (accountHostAuthCacheAccounthostAuthCacheNullJavaLangObjectNull) {
                    accountHostAuthCacheDomainAccounthostAuthCacheNull = true;
                    accountHostAuthCache = accountHostAuthCacheAccounthostAuthCacheNull;
                }
            }
            // Assigning mDomain directly calls no setter, so this write raises no property
            // notification of its own back to this binding.
            if (accountHostAuthCacheDomainAccounthostAuthCacheNull) {
                accountHostAuthCache.mDomain = hostAuthCacheDomain;
            }
        }
    };
    private androidx.databinding.InverseBindingListener accountNameListener = new androidx.databinding.InverseBindingListener() {
        // Reads serverEditText and stores it through account.setAccountName. Does nothing while
        // account is null.
        @Override
        public void onChange() {
            // Inverse of account.accountName
            java.lang.String outgoingName = COUIEditTextBindingAdapter.getNoEllipsisText(serverEditText);
            com.android.emailcommon.provider.Account account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = (account) != (null);

            if (accountJavaLangObjectNull) {
                // Goes through setDisplayName, the same property executeBindings reads with
                // getDisplayName, so this edit text round-trips with the value it shows.
                account.setDisplayName(outgoingName);
            }
        }
    };
    private androidx.databinding.InverseBindingListener emailAddressListener = new androidx.databinding.InverseBindingListener() {
        // Reads etSettingServerAccount and writes it to account.emailAddress. Does nothing while account is
        // null.
        @Override
        public void onChange() {
            // Inverse of account.emailAddress
            java.lang.String accountEmailAddress = COUIEditTextBindingAdapter.getNoEllipsisText(etSettingServerAccount);
            com.android.emailcommon.provider.Account account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = (account) != (null);

            if (accountJavaLangObjectNull) {
                account.mEmailAddress = accountEmailAddress;
            }
        }
    };
    private androidx.databinding.InverseBindingListener serverPortListener = new androidx.databinding.InverseBindingListener() {
        // Reads etSettingServerPwd and writes it to account.hostAuthRecv.password. The text is dropped
        // unless both account and hostAuthRecv are non-null.
        @Override
        public void onChange() {
            // Inverse of account.hostAuthRecv.password
            java.lang.String hostAuthPassword = COUIEditTextBindingAdapter.getNoEllipsisText(etSettingServerPwd);
            com.android.emailcommon.provider.Account account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = (account) != (null);
            boolean accountHostAuthCachePasswordAccounthostAuthCacheNull = false;
            com.android.emailcommon.provider.HostAuth accountHostAuthCache = null;
            com.android.emailcommon.provider.HostAuth accountHostAuthCacheAccounthostAuthCacheNull = null;

            if (accountJavaLangObjectNull) {
                accountHostAuthCacheAccounthostAuthCacheNull = account.mHostAuthRecv;

                // account.hostAuthRecv != null
                boolean accountHostAuthCacheAccounthostAuthCacheNullJavaLangObjectNull = (accountHostAuthCacheAccounthostAuthCacheNull) != (null);
                if (accountHostAuthCacheAccounthostAuthCacheNullJavaLangObjectNull) {
                    accountHostAuthCachePasswordAccounthostAuthCacheNull = true;
                    accountHostAuthCache = accountHostAuthCacheAccounthostAuthCacheNull;
                }
            }
            if (accountHostAuthCachePasswordAccounthostAuthCacheNull) {
                // Stores the text of etSettingServerPwd as mPassword, the field executeBindings
                // pushes into that same view under mask 0x56.
                accountHostAuthCache.mPassword = hostAuthPassword;
            }
        }
    };
    private androidx.databinding.InverseBindingListener serverDomainListener = new androidx.databinding.InverseBindingListener() {
        // Reads portEditText and writes it to account.hostAuthRecv.userName. The text is
        // dropped unless both account and hostAuthRecv are non-null.
        @Override
        public void onChange() {
            // Inverse of account.hostAuthRecv.userName
            java.lang.String hostAuthRecvPassword = COUIEditTextBindingAdapter.getNoEllipsisText(portEditText);
            com.android.emailcommon.provider.Account account = mAccount;
            // account != null
            boolean accountJavaLangObjectNull = (account) != (null);
            boolean accountHostAuthCachePasswordAccounthostAuthCacheNull = false;
            com.android.emailcommon.provider.HostAuth accountHostAuthCache = null;
            com.android.emailcommon.provider.HostAuth accountHostAuthCacheAccounthostAuthCacheNull = null;

            if (accountJavaLangObjectNull) {
                accountHostAuthCacheAccounthostAuthCacheNull = account.mHostAuthRecv;

                // account.hostAuthRecv != null
                boolean accountHostAuthCacheAccounthostAuthCacheNullJavaLangObjectNull = (accountHostAuthCacheAccounthostAuthCacheNull) != (null);
                if (accountHostAuthCacheAccounthostAuthCacheNullJavaLangObjectNull) {
                    accountHostAuthCachePasswordAccounthostAuthCacheNull = true;
                    accountHostAuthCache = accountHostAuthCacheAccounthostAuthCacheNull;
                }
            }
            if (accountHostAuthCachePasswordAccounthostAuthCacheNull) {
                // Stores the text of portEditText as mLogin, the field executeBindings shows in
                // portEditText under mask 0x4e, so the pair round-trips.
                accountHostAuthCache.mLogin = hostAuthRecvPassword;
            }
        }
    };
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x40. Bits:
     * 0x1 included layout, 0x2 account, 0x4 HostAuth object, 0x8, 0x10 and 0x20 HostAuth property
     * ids 14, 12 and 3, and 0x40 full rebind.
     */
    private long mDirtyFlags = -1L;

    public LoginSettingsExchangeFragmentBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings walks the view tree once and fills the 25-slot array by tag, include and the
        // id table; the private constructor then unpacks that array.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }

    private LoginSettingsExchangeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, java.lang.Object[] bindings) {
        // Three local fields are observed, matching cases 0 to 2 of onFieldChange. Slots are
        // handed over in the superclass's parameter order, so each slot number must stay aligned
        // with the parameter it feeds.
        super(bindingComponent, root, 3
                , (com.garberex.appcompat.button.COUIButton) bindings[24]
                , (android.widget.TextView) bindings[21]
                , (com.android.email.ui.CustomCardListSelectedItemLayout) bindings[15]
                , (com.android.email.view.CertificateSelector) bindings[19]
                , (com.garberex.appcompat.edittext.COUIEditText) bindings[6]
                , (com.garberex.appcompat.edittext.COUIEditText) bindings[2]
                , (com.garberex.appcompat.edittext.COUIEditText) bindings[5]
                , (com.garberex.appcompat.edittext.COUIEditText) bindings[4]
                , (com.garberex.appcompat.edittext.COUIEditText) bindings[3]
                , (android.widget.ImageView) bindings[22]
                , (com.android.email.databinding.LayoutAccountPasswordLoginBinding) bindings[8]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[12]
                , (com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout) bindings[14]
                , (android.widget.RelativeLayout) bindings[23]
                , (androidx.core.widget.NestedScrollView) bindings[9]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[13]
        );
        // These views were located by tag in mapBindings; now that the fields hold them, their
        // tags are reset to null.
        this.etRecvServerAddress.setTag(null);
        this.serverEditText.setTag(null);
        this.etSettingServerAccount.setTag(null);
        this.etSettingServerPwd.setTag(null);
        this.portEditText.setTag(null);
        // Registers the included login binding as a child of this one, so it is tied to this
        // binding's rebind cycle.
        setContainedBinding(this.layoutLogin);
        java.lang.Object temp = bindings[7];
        // Slot 7 can be null, in which case toolbar stays null rather than calling bind on
        // nothing.
        this.toolbar = (temp != null) ? CommonToolbarLayoutBinding.bind((android.view.View) temp) : null;
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first pass; that pass also attaches the text
        // watchers, since they hang on bit 0x40.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Every mask in executeBindings includes 0x40, so this bit
            // alone triggers all reads and view updates.
            mDirtyFlags = 0x40L;
        }
        // The included layout keeps its own dirty flags, so it is invalidated separately.
        layoutLogin.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work is reported if either this binding or the included login layout still
            // has dirty bits.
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
    protected boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the included layout binding,
        // 1 for the account (setAccount) and 2 for the HostAuth (executeBindings). Returning true
        // marks the change as relevant so a rebind follows. Any other id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeAccountPasswordTwo((com.android.email.databinding.LayoutAccountPasswordLoginBinding) object, fieldId);
            case 1:
                return onChangeAccount((com.android.emailcommon.provider.Account) object, fieldId);
            case 2:
                return onChangeAccountHostAuth((com.android.emailcommon.provider.HostAuth) object, fieldId);
        }
        return false;
    }

    private boolean onChangeAccountPasswordTwo(com.android.email.databinding.LayoutAccountPasswordLoginBinding AccountPasswordTwo, int fieldId) {
        // Only field id 0 sets a bit. Other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAccount(com.android.emailcommon.provider.Account Account, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAccountHostAuth(com.android.emailcommon.provider.HostAuth AccountHostAuth, int fieldId) {
        // Each tracked HostAuth property id gets its own bit, so executeBindings refreshes only
        // the matching edit text, while id 0 sets 0x4, which every HostAuth mask includes.
        // Example: id 12 sets 0x10, which only mask 0x56 covers, so only mPassword is re-read and
        // only etSettingServerPwd is updated.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 14) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 12) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock. A change that arrives while views are being
        // updated therefore sets fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountEmailAddress = null;
        java.lang.String accountName = null;
        com.android.emailcommon.provider.Account account = mAccount;
        java.lang.String hostAuthDomain = null;
        java.lang.String hostAuthPassword = null;
        java.lang.String hostAuthUserName = null;
        com.android.emailcommon.provider.HostAuth accountHostAuth = null;

        // 0x7e is every bit except 0x1, so a change in the included layout alone skips all account
        // reads.
        if ((dirtyFlags & 0x7eL) != 0) {
                // Mask 0x42 covers an account change or a full rebind. Name and email stay null
                // when account is null, and those nulls are then written into both edit texts.
                if (((dirtyFlags & 0x42L) != 0)) {
                        if (account != null) {
                            // read account.accountName
                            accountName = account.getDisplayName();
                            // read account.emailAddress
                            accountEmailAddress = account.mEmailAddress;
                        }
                }
            // read account.hostAuthRecv
            accountHostAuth = ((account != null) ? account.mHostAuthRecv : null);
            // Moves the local-field-2 observer to the current hostAuthRecv, or to nothing when it
            // is null. Replacing the HostAuth therefore shifts property tracking to the new
            // object.
            updateRegistration(2, accountHostAuth);

                // Each of these masks is 0x46 plus one property bit: 0x8 for mLogin, 0x10 for
                // mPassword and 0x20 for mDomain. Example: flags 0x20 read only mDomain, and the
                // other two locals stay null and unused.
                if (((dirtyFlags & 0x4eL) != 0)) {
                        if (accountHostAuth != null) {
                            // read account.hostAuthRecv.userName
                            hostAuthUserName = accountHostAuth.mLogin;
                        }
                }
                if (((dirtyFlags & 0x56L) != 0)) {
                        if (accountHostAuth != null) {
                            // read account.hostAuthRecv.password
                            hostAuthPassword = accountHostAuth.mPassword;
                        }
                }
                if (((dirtyFlags & 0x66L) != 0)) {
                        if (accountHostAuth != null) {
                            // read account.hostAuthRecv.domain
                            hostAuthDomain = accountHostAuth.mDomain;
                        }
                }
        }
        if ((dirtyFlags & 0x66L) != 0) {
            this.etRecvServerAddress.setCouiEditTexttNoEllipsisText(hostAuthDomain);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Watchers are attached only under bit 0x40. The listener fields are never reassigned,
            // so attaching them on each full rebind is enough, and the last argument is the
            // inverse listener that copies text back.
            TextViewBindingAdapter.setTextWatcher(this.etRecvServerAddress, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null,
                    (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, serverAddressListener);
            TextViewBindingAdapter.setTextWatcher(this.serverEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null,
                    (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, accountNameListener);
            TextViewBindingAdapter.setTextWatcher(this.etSettingServerAccount, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null,
                    (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, emailAddressListener);
            // Pairing follows what each listener writes, not its name: serverPortListener stores
            // mPassword and serverDomainListener stores mLogin, which are the fields these two
            // views display.
            TextViewBindingAdapter.setTextWatcher(this.etSettingServerPwd, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null,
                    (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, serverPortListener);
            TextViewBindingAdapter.setTextWatcher(this.portEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null,
                    (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, serverDomainListener);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            // Values stay null when account is null and are passed on as they are.
            this.serverEditText.setCouiEditTexttNoEllipsisText(accountName);
            this.etSettingServerAccount.setCouiEditTexttNoEllipsisText(accountEmailAddress);
        }
        if ((dirtyFlags & 0x56L) != 0) {
            this.etSettingServerPwd.setCouiEditTexttNoEllipsisText(hostAuthPassword);
        }
        if ((dirtyFlags & 0x4eL) != 0) {
            this.portEditText.setCouiEditTexttNoEllipsisText(hostAuthUserName);
        }
        // Runs the included layout's pending bindings on every pass, including a pass triggered
        // only by bit 0x1.
        androidx.databinding.ViewDataBinding.executeBindingsOn(layoutLogin);
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable java.lang.Object variable) {
        boolean variableSet = true;
        // variable id 1: account
        if (BR.account == variableId) {
            // The cast throws ClassCastException if a non-Account object arrives under the account
            // id.
            setAccount((com.android.emailcommon.provider.Account) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAccount(@androidx.annotation.Nullable com.android.emailcommon.provider.Account Account) {
        // Registers the new account as local field 1 before storing it, so its property changes
        // reach onFieldChange case 1. Passing null leaves nothing observed in that slot.
        updateRegistration(1, Account);
        this.mAccount = Account;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Observers of this binding learn that account changed. requestRebind then schedules
        // executeBindings, where bit 0x2 makes it read the name, email and all HostAuth fields.
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }

}
