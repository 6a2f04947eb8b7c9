/*
 * Fills the AbstractProvider fields for id 4 with one domain; getInstance builds it for
 * ServiceProvider.Provider.VERIZON. It reuses the title button icon of ProviderOthers, and
 * domainNameList returns null for "verizon.net".
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderVerizon extends AbstractProvider {
	
	private String[] mVerizonDomains = {
			"verizon.net"
	};

	public ProviderVerizon() {
		mDefaultAccountName = "Verizon Mail";
		mAccountProviderName = "Verizon.net";
		mProviderId = 4;
		mProviderName = "@verizon.net";
		mProviderStringResId = R.string.account_verizon;
		mNotificationIcon = R.drawable.notification_icon_verizon_net;
		mTitleButtonIcon = R.drawable.email_title_button_icon_others;
		mProviderImage = R.drawable.sync_icon_verizon;
		mProviderCheckImage = R.drawable.sync_icon_verizon_check;
		mTabIcon = R.drawable.tab_logo_verizon;
		mDomainList = mVerizonDomains;
		mServiceList = null;
	}
}
