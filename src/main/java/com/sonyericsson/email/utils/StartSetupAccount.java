/*
 * Starts account setup, using the branded flow when BrandedAccountsList.checkBrandAccountSettings
 * returns true and the standard AccountSetupBasics flow otherwise.
 */
package com.sonyericsson.email.utils;

import android.app.Activity;
import android.content.Context;

import com.android.email.activity.setup.AccountSetupBasics;
import com.sonyericsson.email.ui.BrandedAccountsList;

public class StartSetupAccount {

   /**
    * The context must be an Activity because both branches cast it; noAccounts is passed through
    * unchanged.
    */
   public static void startSettingUpAccountFlow(Context context, boolean noAccounts) {
        // A null context returns without starting any flow.
        if (context == null) return;

           if(BrandedAccountsList.checkBrandAccountSettings(context)){
               BrandedAccountsList.actionSetupAccount((Activity)context, noAccounts);
           }else{
               AccountSetupBasics.actionNewAccount((Activity)context, noAccounts);
           }

    }

}
