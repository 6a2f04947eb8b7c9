package com.velberia.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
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
    }

    public static final Creator<SetupData> CREATOR = new Creator<SetupData>() {
        @Override
        public SetupData createFromParcel(Parcel in) {
            ClassLoader loader = SetupData.class.getClassLoader();
            SetupData data = new SetupData(in.readInt(), in.readParcelable(loader));
            data.mUsername = in.readString();
            data.mPassword = in.readString();
            data.mPolicy = in.readParcelable(loader);
            data.mAllowAutodiscover = in.readInt() != 0;
            data.mAccountAuthenticatorResponse = in.readParcelable(loader);
            return data;
        }

        @Override
        public SetupData[] newArray(int size) {
            return new SetupData[size];
        }
    };
}
