/*
 * Wires the adapter into the card provider: registers the provider and the card name, stores the
 * card manager, subscribes to new-message events and to changes under the message URI, then fires
 * the throttle once for an initial sync. A missing configuration manager or an
 * IllegalArgumentException from provider registration clears TopStoriesAdapter.sInst and returns
 * before any listener is registered.
 */
package com.android.email.messagelist;

import com.android.email.Log;
import com.android.emailcommon.provider.EmailContent;
import com.samsung.android.sdk.smartassistant.cardprovider.CardManager;
import com.samsung.android.sdk.smartassistant.cardprovider.CardNameNotFoundException;
import com.samsung.android.sdk.smartassistant.cardprovider.CardProviderNotFoundException;
import com.samsung.android.sdk.smartassistant.cardprovider.ConfigurationManager;

class RegisterTask implements Runnable {
	TopStoriesAdapter adapter;

	@Override
	public void run() {
		ConfigurationManager configManager = ConfigurationManager
				.getInstance(adapter.mContext);
		if (configManager == null) {
			TopStoriesAdapter.sInst = null;
			return;
		}

		try {
			configManager.registerCardProvider(null);
		} catch (IllegalArgumentException e) {
			Log.w("Email-PA", "PA not installed");
			TopStoriesAdapter.sInst = null;
			return;
		}
		// Card-name registration errors are only printed; setup still continues.
		try {
			configManager.registerCardName(TopStoriesAdapter.PA_CARDNAME);
		} catch (CardProviderNotFoundException e) {
			e.printStackTrace();
		} catch (CardNameNotFoundException e) {
			e.printStackTrace();
		}
		adapter.mCardManager = CardManager.getInstance(adapter.mContext);

		NewMessageDetector.registerListener(adapter.mNewMessageListener);
		adapter.mMessageObserver = adapter.new MessageObserver();
		adapter.mContext.getContentResolver().registerContentObserver(
				EmailContent.Message.CONTENT_URI, true, adapter.mMessageObserver);

		adapter.mThrottle.onEvent();
	}

}
