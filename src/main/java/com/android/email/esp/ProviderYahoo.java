/*
 * Fills the AbstractProvider fields for id 2; getInstance builds it for
 * ServiceProvider.Provider.YAHOO. domainNameList returns getProviderString(2) when an input
 * matches YAHOO_DOMAIN_NAMES.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderYahoo extends AbstractProvider {
	
	/**
	 * Covers country variants plus related domains. "yahoo.com.ar" also matches
	 * YAHOO_DOMAIN_NAMES, because the "(yahoo).com" alternative is followed by .* and so accepts
	 * any suffix.
	 */
	private String[] mYahooDomains = {
			"rocketmail.com",
			
			"yahoo.ca",
			"yahoo.cn",
			"yahoo.co.hk",
			"yahoo.co.id",
			"yahoo.co.in",
			"yahoo.co.jp",
			"yahoo.co.kr",
			"yahoo.co.my",
			"yahoo.co.nz",
			"yahoo.co.th",
			"yahoo.co.uk",
			"yahoo.com",
			"yahoo.com.ar",
			"yahoo.com.au",
			"yahoo.com.br",
			"yahoo.com.cn",
			"yahoo.com.mx",
			"yahoo.com.ph",
			"yahoo.com.sg",
			"yahoo.com.tw",
			"yahoo.com.vn",
			"yahoo.de",
			"yahoo.es",
			"yahoo.fr",
			"yahoo.it",
			"yahoo.no",
			
			"ybb.ne.jp",
			
			"ymail.com",
			
			"telemundo.yahoo.com",
			
			"yahoo.in"

	};

	public ProviderYahoo() {
		mDefaultAccountName = "Yahoo! Mail";
		mAccountProviderName = "Yahoo! Mail";
		mProviderId = 2;
		mProviderName = "@yahoo.com";
		mProviderStringResId = R.string.account_yahoo;
		mNotificationIcon = R.drawable.notification_icon_yahoo_mail;
		mTitleButtonIcon = R.drawable.email_title_button_icon_yahoomail;
		mProviderImage = R.drawable.sync_icon_yahoomail;
		mProviderCheckImage = R.drawable.sync_icon_yahoomail_check;
		mTabIcon = R.drawable.tab_logo_yahoo;
		mDomainList = mYahooDomains;
		mServiceList = null;
	}
}
