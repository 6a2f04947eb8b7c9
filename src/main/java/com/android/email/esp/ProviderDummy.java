/*
 * Fallback that getInstance builds for unrecognized types and caches under key 255. Names stay
 * null, the id is 0xFF, and every drawable except the notification icon matches ProviderOthers.
 */
package com.android.email.esp;

import com.android.email.R;

public class ProviderDummy extends AbstractProvider {
	public ProviderDummy() {
		mDefaultAccountName = null;
		mAccountProviderName = null;
		mProviderId = 0xFF;
		mProviderName = null;
		mProviderStringResId = R.string.account_others;
		mNotificationIcon = R.drawable.setup_wizard_icons_others;
		mTitleButtonIcon = R.drawable.email_title_button_icon_others;
		mProviderImage = R.drawable.sync_icon_others;
		mProviderCheckImage = R.drawable.sync_icon_others_check;
		mTabIcon = R.drawable.tab_logo_other;
		mDomainList = null;
		mServiceList = null;
	}
}
