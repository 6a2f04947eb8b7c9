package com.android.email.activity.setup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The Huawei setup options' customization hook (its Impl adds the IMAP sync size row). Default no-op, as the other
 * HwCust bases.
 */
public class HwCustAccountSetupOptionsFragment {
    public void initSetupOptionsView(Activity activity, View rootView, LayoutInflater inflater) {
    }
}
