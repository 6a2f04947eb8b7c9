package com.android.emailcommon.service;

import android.content.Context;
import android.os.RemoteException;

import com.android.email.SecurityPolicy;
import com.android.emailcommon.provider.Policy;

/**
 * The sync side's link to the device's policy work (SecurityPolicyDelegate's calls). The program
 * does that work in its own process, in SecurityPolicy, so each call is SecurityPolicy's.
 */
public class PolicyServiceProxy {
    private final SecurityPolicy mPolicy;

    public PolicyServiceProxy(Context context) {
        mPolicy = SecurityPolicy.getInstance(context);
    }

    public Policy clearUnsupportedPolicies(Policy policy) throws RemoteException {
        return mPolicy.clearUnsupportedPolicies(policy);
    }

    public boolean isActive(Policy policy) throws RemoteException {
        return mPolicy.isActive(policy);
    }

    public boolean isActiveAdmin() throws RemoteException {
        return mPolicy.isActiveAdmin();
    }

    public boolean isSupported(Policy policy) throws RemoteException {
        return mPolicy.isSupported(policy);
    }

    public void policiesRequired(long accountId) throws RemoteException {
        mPolicy.policiesRequired(accountId);
    }

    public void policiesUpdated(long accountId) throws RemoteException {
        mPolicy.policiesUpdated(accountId);
    }

    public void remoteWipe() throws RemoteException {
        mPolicy.remoteWipe();
    }

    public void setAccountHoldFlag(long accountId, boolean newState) throws RemoteException {
        mPolicy.setAccountHoldFlag(accountId, newState);
    }
}
