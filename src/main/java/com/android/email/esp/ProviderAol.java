/*
 * Fills the AbstractProvider fields for id 5; getInstance builds it for
 * ServiceProvider.Provider.AOL. domainNameList returns getProviderString(5) when an input matches
 * AOL_DOMAIN_NAMES.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderAol extends AbstractProvider {
	
	private String[] mAolDomains = {
			"aol.com"
	};
	
	public ProviderAol() {
		mDefaultAccountName = "Aol";
		mAccountProviderName = "AOL";
		mProviderId = 5;
		mProviderName = "@aol.com";
		mProviderStringResId = R.string.account_aol;
		mNotificationIcon = R.drawable.notification_icon_aol;
		mTitleButtonIcon = R.drawable.email_title_button_icon_aolmail;
		mProviderImage = R.drawable.sync_icon_aol;
		mProviderCheckImage = R.drawable.sync_icon_aol_check;
		mTabIcon = R.drawable.tab_logo_aol;
		mDomainList = mAolDomains;
		mServiceList = null;
	}
}
