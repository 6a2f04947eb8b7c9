/*
 * Queues newly detected message IDs on the adapter, then fires its throttle so a card sync
 * follows.
 */
package com.android.email.messagelist;

import java.util.List;

class NewMessageCallback  implements NewMessageDetector.NewMessageListener{

	TopStoriesAdapter adapter;
	
	@Override
	public void onNewMessage(long accountId, List<Long> newMessages) {
		adapter.pushNewMessages(newMessages);
		adapter.mThrottle.onEvent();
	}

}
