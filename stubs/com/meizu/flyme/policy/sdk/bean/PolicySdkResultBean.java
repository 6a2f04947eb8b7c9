// Stand-in for Meizu's privacy-policy SDK's answer (com.meizu.flyme.policy.sdk, served by no registry): its code
// (0 for success) and, for the newest-policy check, whether the consented policy is the newest and whether consent
// must be given again.
package com.meizu.flyme.policy.sdk.bean;

public class PolicySdkResultBean {
    private final int mCode;
    private final boolean mPolicyNewest;
    private final boolean mPolicyRegrantFlag;

    public PolicySdkResultBean(int code, boolean policyNewest, boolean policyRegrantFlag) {
        mCode = code;
        mPolicyNewest = policyNewest;
        mPolicyRegrantFlag = policyRegrantFlag;
    }

    public int getCode() {
        return mCode;
    }

    public boolean getPolicyNewest() {
        return mPolicyNewest;
    }

    public boolean getPolicyRegrantFlag() {
        return mPolicyRegrantFlag;
    }
}
