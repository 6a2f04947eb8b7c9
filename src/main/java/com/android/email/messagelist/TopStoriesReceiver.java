/*
 * Handles each card action on the IntentService worker thread, one intent at a time, and ends by
 * launching Welcome with account, mailbox and sometimes message extras. A view action picks its
 * target from how many cards the active adapter has posted; the add-VIP action reads the sender
 * address from the suggestion card id. Whenever the adapter is inactive, both actions fall back to
 * the same fixed account and mailbox ids that the log calls the priority mailbox.
 */
package com.android.email.messagelist;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.email.Log;
import com.android.email.activity.Welcome;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * Handles the actions of Top Stories cards: opens the posted message or the
 * priority mailbox, or registers a suggested sender as VIP.
 */
public class TopStoriesReceiver extends IntentService {
	public TopStoriesReceiver() {
		super(TopStoriesReceiver.class.getName());
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a Welcome instance already in the task instead of stacking
	 * another; NEW_TASK is needed because the activity is started from a service context.
	 */
	private Intent getBaseIntent() {
		Intent i = new Intent(getApplicationContext(), Welcome.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			boolean isActive = TopStoriesAdapter.isActive();
			if (isActive == false) {
				Log.d("TopStoriesReceiver",
						"top stories is not active. open priority mailbox");

				Intent i = getBaseIntent();
				i.putExtra("ACCOUNT_ID",
						1152921504606846976L);
				i.putExtra("MAILBOX_ID",
						-30L);
				context.startActivity(i);
				return;
			}
			ArrayList<Long> allPosted = TopStoriesAdapter.peek()
					.getPostedAllCard();
			int count = allPosted.size();
			// Several cards leave no single message to open, so the mailbox is shown; exactly one
			// card opens that message directly.
			if (count > 1) {
				Log.d("TopStoriesReceiver", "multiple card registered");
				// open priority mailbox
				Intent i = getBaseIntent();
				i.putExtra("ACCOUNT_ID",
						1152921504606846976L);
				i.putExtra("MAILBOX_ID",
						-30L);
				context.startActivity(i);
			} else if (count > 0) {
				Log.d("TopStoriesReceiver", "single card registered");
				long messageId = allPosted.get(0);
				EmailContent.Message msg = EmailContent.Message
						.restoreMessageWithId(context, messageId);
				// A message deleted since its card was posted restores as null; then nothing is
				// launched and only an error is logged.
				if (msg != null) {
					Intent i = getBaseIntent();
					i.putExtra("ACCOUNT_ID", msg.mAccountKey);
					i.putExtra("MAILBOX_ID", msg.mMailboxKey);
					i.putExtra("MESSAGE_ID", messageId);
					context.startActivity(i);
				} else {
					Log.e("TopStoriesReceiver", "message is id ("
							+ String.valueOf(messageId) + ") is not valid");
				}
			} else {
				Log.e("TopStoriesReceiver", "no message detected");
			}
		} else if ("intent.add.new.vip".equals(intent.getAction())) {
			boolean isActive = TopStoriesAdapter.isActive();
			if (isActive == false) {
				Log.d("TopStoriesReceiver",
						"top stories is not active. open priority mailbox");

				Intent i = getBaseIntent();
				i.putExtra("ACCOUNT_ID",
						1152921504606846976L);
				i.putExtra("MAILBOX_ID",
						-30L);
				context.startActivity(i);
			} else {
				String sid = intent
						.getStringExtra("intent.suggestion.card.id");
				String emailAddress = null;
				// Only ids carrying the prefix yield an address; an id without it, or with nothing
				// after it, leaves the address empty and the intent does nothing.
				if (sid.startsWith("SUGGESTION:")) {
					emailAddress = sid.substring("SUGGESTION:".length());
				}
				if (TextUtils.isEmpty(emailAddress) == false) {
					Log.d("TopStoriesReceiver", "email address found");
					Utility.addVipContact(context, emailAddress);
					// With the sender now a VIP, outstanding suggestion cards are withdrawn before
					// the mailbox opens.
					TopStoriesAdapter.removeSuggestionCards();
					Intent i = getBaseIntent();
					i.putExtra("ACCOUNT_ID",
							1152921504606846976L);
					i.putExtra("MAILBOX_ID",
							-30L);
					context.startActivity(i);
				}
			}
		}
	}
}
