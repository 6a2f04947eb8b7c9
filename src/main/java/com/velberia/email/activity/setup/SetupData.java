package com.velberia.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * The WPS build's state of an account being set up or checked again: the flow mode (3 is a
 * settings check of an existing account), the account, the user name and password, the policy the
 * server asks for and the account manager's response of an add started there. Written from its callers: the login and change-password screens hand it on, save it
 * in their state and clone it before a check.
 */
public class SetupData implements Parcelable, Cloneable {

    /** A screen that holds the setup data of its flow. */
    public interface SetupDataContainer {
        SetupData getSetupData();

        void setSetupData(SetupData setupData);
    }

    private int mFlowMode;
    private Account mAccount;
    private String mUsername;
    private String mPassword;
    private Policy mPolicy;
    private boolean mAllowAutodiscover = true;
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    // The Meizu setup screens' state (com.android.email.activity.setup.AccountSetupBasics and the server screens):
    // the intent to hand on when the flow ends, the address typed, the protocol the user picked and how, the
    // security asked of the server, and the options the server screens chose (push direction, smart push).
    private String mAccountType;
    private Intent mActionIntent;
    private Intent mExtraIntent;
    private String mEmail;
    private boolean mProtocolSelected;
    private boolean mExchangeProtocol;
    private boolean mExchangeFlow;
    private boolean mExchangeCompatible;
    private boolean mUseSsl;
    private boolean mUseTls;
    private boolean mAutoSetup;
    private int mCheckSettingsMode;
    private boolean mIncomingOption;
    private boolean mOutgoingOption;
    private boolean mSecurityOption;

    public SetupData() {
        mAccount = new Account();
    }

    public SetupData(int flowMode) {
        this();
        mFlowMode = flowMode;
    }

    public SetupData(int flowMode, Account account) {
        mFlowMode = flowMode;
        mAccount = account;
    }

    /** Flow 5 of the Meizu setup: the intent that is started once the flow ends. */
    public SetupData(int flowMode, Intent actionIntent) {
        this(flowMode);
        mActionIntent = actionIntent;
    }

    /** A flow for the account type the caller asked for (the account manager's FLOW_ACCOUNT_TYPE). */
    public SetupData(int flowMode, String accountType) {
        this(flowMode);
        mAccountType = accountType;
    }

    public int getFlowMode() {
        return mFlowMode;
    }

    public void setFlowMode(int flowMode) {
        mFlowMode = flowMode;
    }

    public Intent getActionIntent() {
        return mActionIntent;
    }

    public void setActionIntent(Intent actionIntent) {
        mActionIntent = actionIntent;
    }

    public Intent getExtraIntent() {
        return mExtraIntent;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setAllowAutodiscover(boolean allowAutodiscover) {
        mAllowAutodiscover = allowAutodiscover;
    }

    public void setProtocolSelected(boolean protocolSelected) {
        mProtocolSelected = protocolSelected;
    }

    public void setExchangeProtocol(boolean exchangeProtocol) {
        mExchangeProtocol = exchangeProtocol;
    }

    public void setExchangeFlow(boolean exchangeFlow) {
        mExchangeFlow = exchangeFlow;
    }

    public void setExchangeCompatible(boolean exchangeCompatible) {
        mExchangeCompatible = exchangeCompatible;
    }

    public void setUseSsl(boolean useSsl) {
        mUseSsl = useSsl;
    }

    public void setUseTls(boolean useTls) {
        mUseTls = useTls;
    }

    public void setAutoSetup(boolean autoSetup) {
        mAutoSetup = autoSetup;
    }

    public void setCheckSettingsMode(int checkSettingsMode) {
        mCheckSettingsMode = checkSettingsMode;
    }

    public boolean getIncomingOption() {
        return mIncomingOption;
    }

    public boolean getOutgoingOption() {
        return mOutgoingOption;
    }

    public boolean getSecurityOption() {
        return mSecurityOption;
    }

    public Account getAccount() {
        return mAccount;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public Policy getPolicy() {
        return mPolicy;
    }

    public void setPolicy(Policy policy) {
        mPolicy = policy;
        if (mAccount != null) {
            mAccount.mPolicy = policy;
        }
    }

    public boolean isAllowAutodiscover() {
        return mAllowAutodiscover;
    }

    public AccountAuthenticatorResponse getAccountAuthenticatorResponse() {
        return mAccountAuthenticatorResponse;
    }

    public void setAccountAuthenticatorResponse(AccountAuthenticatorResponse response) {
        mAccountAuthenticatorResponse = response;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFlowMode);
        dest.writeParcelable(mAccount, flags);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeParcelable(mPolicy, flags);
        dest.writeInt(mAllowAutodiscover ? 1 : 0);
        dest.writeParcelable(mAccountAuthenticatorResponse, flags);
        dest.writeString(mAccountType);
        dest.writeParcelable(mActionIntent, flags);
        dest.writeParcelable(mExtraIntent, flags);
        dest.writeString(mEmail);
        dest.writeBooleanArray(new boolean[] {mProtocolSelected, mExchangeProtocol, mExchangeFlow, mExchangeCompatible,
                mUseSsl, mUseTls, mAutoSetup, mIncomingOption, mOutgoingOption, mSecurityOption});
        dest.writeInt(mCheckSettingsMode);
    }

    public static final Creator<SetupData> CREATOR = new Creator<SetupData>() {
        @Override
        public SetupData createFromParcel(Parcel in) {
            ClassLoader loader = SetupData.class.getClassLoader();
            SetupData data = new SetupData(in.readInt(), (Account) in.readParcelable(loader));
            data.mUsername = in.readString();
            data.mPassword = in.readString();
            data.mPolicy = in.readParcelable(loader);
            data.mAllowAutodiscover = in.readInt() != 0;
            data.mAccountAuthenticatorResponse = in.readParcelable(loader);
            data.mAccountType = in.readString();
            data.mActionIntent = in.readParcelable(loader);
            data.mExtraIntent = in.readParcelable(loader);
            data.mEmail = in.readString();
            boolean[] states = new boolean[10];
            in.readBooleanArray(states);
            data.mProtocolSelected = states[0];
            data.mExchangeProtocol = states[1];
            data.mExchangeFlow = states[2];
            data.mExchangeCompatible = states[3];
            data.mUseSsl = states[4];
            data.mUseTls = states[5];
            data.mAutoSetup = states[6];
            data.mIncomingOption = states[7];
            data.mOutgoingOption = states[8];
            data.mSecurityOption = states[9];
            data.mCheckSettingsMode = in.readInt();
            return data;
        }

        @Override
        public SetupData[] newArray(int size) {
            return new SetupData[size];
        }
    };
}
