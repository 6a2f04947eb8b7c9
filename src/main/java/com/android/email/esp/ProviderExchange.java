/*
 * Fills the AbstractProvider fields for id 1; getInstance builds it for
 * ServiceProvider.Provider.ACTIVE_SYNC. Both mExchangeDomains and mServiceList are null, so
 * getters for domains see null.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderExchange extends AbstractProvider {
	
	private String[] mExchangeDomains = null;
	
	public ProviderExchange() {
		mDefaultAccountName = "Corporate";
		mAccountProviderName = "Corporate";
		mProviderId = 1;
		mProviderName = "Corporate";
		mProviderStringResId = R.string.account_exchange;
		mNotificationIcon = R.drawable.notification_icon_corporate;
		mTitleButtonIcon = R.drawable.email_title_button_icon_exchange;
		mProviderCheckImage = R.drawable.sync_icon_corporate_check;
		mProviderImage = R.drawable.sync_icon_corporate;
		mTabIcon = R.drawable.tab_logo_exchange;
		mDomainList = mExchangeDomains;
		mServiceList = null;
	}
}
