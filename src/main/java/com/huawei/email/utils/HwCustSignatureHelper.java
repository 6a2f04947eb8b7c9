/*
 * Default signature helper with no effect: every check returns false or 0, and every setter and
 * update method does nothing, so code holding this type skips all operator, product-name and
 * global custom signature handling. HwCustSignatureHelperImpl overrides each of these methods with
 * working behavior, and the Context passed to this constructor is not kept.
 */
package com.huawei.email.utils;

import android.content.Context;

import com.android.emailcommon.provider.Account;

public class HwCustSignatureHelper {


    public HwCustSignatureHelper(Context context) {
    }

    public boolean isCustSignatureByMccMnc() {
        return false;
    }

    public void setSignatureByMccMnc(Account account) {
        // do nothing
    }

    public boolean isCustSignatureWithProductName() {
        return false;
    }

    public void setSignatureWithProductName(Account account) {
        // do nothing
    }

    public void setSignatureWithCanada(Account account) {
        // do nothing
    }

    public void setSignatureWithGlobalCustom(Account account) {
        // do nothing
    }

    public boolean isSignatureWithGlobalCustom() {
        return false;
    }

    public void updateGlobalSignature(Context context, Account account, String defaultSignature, boolean isUpdateDatabase) {
        // do nothing
    }

    public void removeSignatureFlag(Context context, long accountId, String emailAddress) {
        // do nothing
    }

    public int isEmailSignatureWithLanguage() {
        return 0;
    }
}
