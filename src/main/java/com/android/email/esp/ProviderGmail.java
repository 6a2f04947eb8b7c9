/*
 * Fills the AbstractProvider fields for id 3 with two domains; getInstance builds it for
 * ServiceProvider.Provider.GMAIL. domainNameList has no pattern for these domains and returns null
 * for them.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderGmail extends AbstractProvider {
	
	private String[] mGmailDomains = {
			"gmail.com",
			"googlemail.com"
	};

	public ProviderGmail() {
		mDefaultAccountName = "Gmail";
		mAccountProviderName = "Gmail";
		mProviderId = 3;
		mProviderName = "@gmail.com";
		mProviderStringResId = R.string.account_gmail;
		mNotificationIcon = R.drawable.notification_icon_gmail;
		mTitleButtonIcon = R.drawable.email_title_button_icon_gmail;
		mProviderImage = R.drawable.sync_icon_gmail;
		mProviderCheckImage = R.drawable.sync_icon_gmail_check;
		mTabIcon = R.drawable.tab_logo_gmail;
		mDomainList = mGmailDomains;
		mServiceList = null;
	}
}
