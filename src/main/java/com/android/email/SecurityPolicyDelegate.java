/*
 * Wraps each policy-service operation in a static method that builds a fresh PolicyServiceProxy
 * from the given context and makes one call on it. RemoteException is handled in two ways: the
 * three boolean queries answer false, while the five other calls throw IllegalStateException
 * without the original exception attached.
 */
package com.android.email;

import android.content.Context;
import android.os.RemoteException;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.PolicyServiceProxy;

/**
 * Static helpers that forward security policy calls to {@link PolicyServiceProxy}.
 */
public class SecurityPolicyDelegate {

    /**
     * Holds no state; every method is static, so an instance adds nothing.
     */
    public SecurityPolicyDelegate() {
    }

    /**
     * Returns the policy as the service hands it back; a failed transaction throws rather than
     * returning anything.
     */
    public static Policy clearUnsupportedPolicies2(Context context, Policy policy) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            return proxy.clearUnsupportedPolicies(policy);
        } catch (RemoteException e) {
            throw new IllegalStateException("PolicyService transaction failed");
        }
    }

    /**
     * A failed transaction reads as inactive, so callers cannot tell a service failure from a
     * policy that is not active.
     */
    public static boolean isPolicyActive(Context context, Policy policy) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            return proxy.isActive(policy);
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isActiveAdmin2(Context context) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            return proxy.isActiveAdmin();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * As with the other queries, false may mean the service call failed, not that the policy is
     * unsupported.
     */
    public static boolean isPolicySupported(Context context, Policy policy) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            return proxy.isSupported(policy);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * policyNeeded is passed straight through as a long with no check here.
     */
    public static void requirePolicies(Context context, long policyNeeded) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            proxy.policiesRequired(policyNeeded);
        } catch (RemoteException e) {
            throw new IllegalStateException("PolicyService transaction failed");
        }
    }

    public static void updatePolicies(Context context, long policyId) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            proxy.policiesUpdated(policyId);
        } catch (RemoteException e) {
            throw new IllegalStateException("PolicyService transaction failed");
        }
    }

    public static void remoteWipe2(Context context) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            proxy.remoteWipe();
        } catch (RemoteException e) {
            throw new IllegalStateException("PolicyService transaction failed");
        }
    }

    /**
     * Only the account's mId is sent, so account must not be null.
     */
    public static void setAccountHoldFlag2(Context context, Account account, boolean newState) {
        PolicyServiceProxy proxy = new PolicyServiceProxy(context);
        try {
            proxy.setAccountHoldFlag(account.mId, newState);
        } catch (RemoteException e) {
            throw new IllegalStateException("PolicyService transaction failed");
        }
    }
}
