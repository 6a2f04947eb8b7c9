/*
 * Reconciles the cards posted through TopStoriesAdapter with the message database. When any VIPs
 * exist, it queries the message IDs that the adapter's selection picks, withdraws posted cards
 * whose IDs are no longer returned and posts cards for returned IDs not yet shown. With no VIPs,
 * it clears every posted card, or, if none are posted, offers a suggestion card for each new
 * message's sender. run is synchronized, so overlapping calls on one task execute one after
 * another.
 */
package com.android.email.messagelist;

import android.database.Cursor;
import android.text.TextUtils;

import com.android.email.Log;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.samsung.android.sdk.smartassistant.cardprovider.CardProviderNotFoundException;
import com.samsung.android.sdk.smartassistant.cardprovider.card.Card;

import java.util.ArrayList;

class CardSyncTask implements Runnable {

	TopStoriesAdapter adapter;

	@Override
	public synchronized void run() {

		// review database for sync -
		ArrayList<Long> postedCard = adapter.getPostedAllCard();
		// Takes the IDs queued by the new-message callback; they feed both the selection and the
		// suggestion path below.
		ArrayList<Long> newMessages = adapter.popNewMessages();
		// The VIP set picks the branch: with VIPs, cards follow the query; without, cards are
		// dropped or senders are suggested.
		if (VIPCache.getVIPs().size() > 0) {
			ArrayList<Long> idsNeedToPost = new ArrayList<Long>();
            String order = "timeStamp COLLATE NOCASE DESC";
            String selection = adapter.makeSelection(postedCard, newMessages);
            // An empty selection means there is nothing to match, so the posted cards are left
            // untouched.
            if(TextUtils.isEmpty(selection)){
                // nothing to query
            }else {
                {
                    Cursor c = null;
                    try {
                        c = adapter.mContext.getContentResolver().query(
                                EmailContent.Message.CONTENT_URI,
                                new String[]{"_id"}, selection,
                                null, order);
                        // IDs arrive newest first, since the order sorts by timeStamp descending.
                        while (c.moveToNext()) {
                            long id = c.getLong(0);
                            idsNeedToPost.add(id);
                        }
                    } finally {
                        if (c != null && c.isClosed() == false)
                            c.close();
                    }
                }

                // add and remove card
                ArrayList<Long> idsNeedToRemove = new ArrayList<Long>(postedCard);
                // For example, posted {1,2,3} with query result {2,3,4} removes card 1, and the
                // next steps post only 4.
                idsNeedToRemove.removeAll(idsNeedToPost); // deleted messages

                adapter.removeCardData(idsNeedToRemove);
                // Stripping already posted IDs keeps a message from getting a second card.
                idsNeedToPost.removeAll(postedCard); // new messages
                adapter.addCardData(idsNeedToPost);
            }
		} else {
			// Suggestions are only considered once nothing is posted, so clearing and suggesting
			// never happen in the same run.
			if (postedCard.size() > 0) {
				adapter.removeCardData(postedCard);
			} else if (newMessages.size() > 0) {

				Log.d("PACardManager", "recommandation to add vip");

				for (long id : newMessages) {
					EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(adapter.mContext,
							id);
					// A message deleted after being queued restores as null and is skipped.
					if (msg == null)
						continue;

					Address address = Address.unpackFirst(msg.mFrom);

					TopStoriesAdapter.ContactData cd = null;
					if (address != null) {
						cd = adapter.getContactData(address.getAddress());
					}

					if (cd == null) {
						continue;
					} else if(EmailContent.TopStories.isSuggested(adapter.mContext, address.getAddress()) == false){

						Card card = adapter.makeSuggestionCard(cd, address.getAddress());
						try {
							adapter.mCardManager.postCard(card);
							// The address is marked only after postCard returns; if the provider
							// is missing, the exception is printed and the address stays unmarked
							// for a later run.
							EmailContent.TopStories.suggested(adapter.mContext, address.getAddress());
						} catch (CardProviderNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
