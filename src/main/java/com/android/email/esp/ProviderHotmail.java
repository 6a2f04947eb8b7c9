/*
 * Fills the AbstractProvider fields for id 6; getInstance builds it for
 * ServiceProvider.Provider.OUTLOOK. domainNameList returns getProviderString(6) for inputs
 * matching HOTMAIL_DOMAIN_NAMES.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderHotmail extends AbstractProvider {
	
	/**
	 * Grouped by leading name and sorted within each group; the constructor assigns this array to
	 * mDomainList by reference.
	 */
	private String[] mHotmailDomains = {
		"hotmail.co.ar",
		"hotmail.co.br",
		"hotmail.co.jp",
		"hotmail.co.uk",
		"hotmail.com",
		"hotmail.de",
		"hotmail.es",
		"hotmail.fr",
		"hotmail.it",
		"hotmail.nl",
		
		"live.be",
		"live.ca",
		"live.cn",
		"live.co.in",
		"live.co.uk",
		"live.co.za",
		"live.com",
		"live.com.au",
		"live.com.mx",
		"live.com.pe",
		"live.com.ph",
		"live.com.pk",
		"live.com.pt",
		"live.com.ve",
		"live.de",
		"live.dk",
		"live.fr",
		"live.ie",
		"live.it",
		"live.jp",
		"live.nl",
		"live.ph",
		"live.se",
		"livemail.tw",
		
		"msn.com",
		
		"windowslive.com",
		"windowslive.es",
		"tw.live.com",
		
		"outlook.com"
	};

	/**
	 * mTitleButtonIcon is not assigned here, so this provider keeps the -1 default from
	 * AbstractProvider.
	 */
	public ProviderHotmail() {
		mDefaultAccountName = "Hotmail";
		mAccountProviderName = "Outlook.com";
		mProviderId = 6;
		mProviderName = "@hotmail.com";
		mProviderStringResId = R.string.account_outlook;
		mNotificationIcon = R.drawable.notification_icon_windows;
		mProviderImage = R.drawable.sync_icon_outlook;
		mProviderCheckImage = R.drawable.sync_icon_outlook_check;
		mTabIcon = R.drawable.tab_logo_hotmail;
		mDomainList = mHotmailDomains;
		mServiceList = null;
	}
}
