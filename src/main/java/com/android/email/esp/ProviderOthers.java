/*
 * Fills the AbstractProvider fields for id 7; getInstance builds it for
 * ServiceProvider.Provider.OTHER. With null domain and service lists, it carries only names and
 * drawable ids.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderOthers extends AbstractProvider {
	
	private String[] mOtherDomains = null;
	
	public ProviderOthers() {
		mDefaultAccountName = "Other Account Mail";
		mAccountProviderName = "Others";
		mProviderId = 7;
		mProviderName = "others";
		mProviderStringResId = R.string.account_others;
		mNotificationIcon = R.drawable.notification_icon_others;
		mTitleButtonIcon = R.drawable.email_title_button_icon_others;
		mProviderImage = R.drawable.sync_icon_others;
		mProviderCheckImage = R.drawable.sync_icon_others_check;
		mTabIcon = R.drawable.tab_logo_other;
		mDomainList = mOtherDomains;
		mServiceList = null;
	}
}
