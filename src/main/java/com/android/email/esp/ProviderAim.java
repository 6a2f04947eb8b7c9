/*
 * Fills the AbstractProvider fields for id 8 with names, drawable ids and a one-entry domain list;
 * getInstance builds it for ServiceProvider.Provider.AOL_MOBILE.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderAim extends AbstractProvider {

    private String[] mAimDomains = { "aim.com" };

    public ProviderAim() {
        mDefaultAccountName = "Aim Mail";
        mAccountProviderName = "AIM Mail";
        mProviderId = 8;
        // Shares this name, the string resource and the title and sync drawables with ProviderAol.
        mProviderName = "@aol.com";
        mProviderStringResId = R.string.account_aol;
        mNotificationIcon = R.drawable.setup_wizard_icons_aol;
        mTitleButtonIcon = R.drawable.email_title_button_icon_aolmail;
        mProviderImage = R.drawable.sync_icon_aol;
        mProviderCheckImage = R.drawable.sync_icon_aol_check;
        mTabIcon = R.drawable.tab_logo_aim;
        mDomainList = mAimDomains;
        mServiceList = null;	    
    }
}
