package com.android.email.messagelist;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.ThrottleForThread;
import com.android.email.activity.ContactStatusLoader;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.samsung.android.sdk.smartassistant.cardprovider.CardManager;
import com.samsung.android.sdk.smartassistant.cardprovider.CardProviderNotFoundException;
import com.samsung.android.sdk.smartassistant.cardprovider.card.Card;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardAction;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardImage;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TopStoriesAdapter {

	static final String PA_CARDNAME = "priority email";

	private static final String SUGGESTOR = "SUGGESTION:";

	static TopStoriesAdapter sInst = null;

	Context mContext;
	CardManager mCardManager;
	ThrottleForThread mThrottle;
	NewMessageDetector.NewMessageListener mNewMessageListener;
	MessageObserver mMessageObserver;

	private ArrayList<Long> mNewMessagesQ;

	@Override
	protected void finalize() {
		stop();
	}

	private void kill() {
		NewMessageDetector.unregisterListener(mNewMessageListener);
        mContext.getContentResolver()
                .unregisterContentObserver(mMessageObserver);
	}

	public static void stop() {
		peek().kill();
	}

	public static TopStoriesAdapter peek() {
		if (sInst == null) {
			throw new IllegalStateException(
					"init() method not called before this method");
		}
		return sInst;
	}

	public static boolean isActive() {
		return sInst != null && peek().mCardManager != null;
	}



	public ArrayList<Long> getPostedAllCard() {
		List<String> allCards = null;
		try {
			allCards = mCardManager.getAllPostedCards();
		} catch (CardProviderNotFoundException e) {
			e.printStackTrace();
		}
		ArrayList<Long> allCardIds = new ArrayList<Long>();
		if (allCards != null) {
			for (String sid : allCards) {

				long parsedId = parseCardId(sid);
				if (parsedId > 0) {
					allCardIds.add(parsedId);
				}
			}
		}
		return allCardIds;
	}

	public static void removeSuggestionCards() {
		List<String> allCards = null;
		try {
			allCards = TopStoriesAdapter.peek().mCardManager
					.getAllPostedCards();
		} catch (CardProviderNotFoundException e) {
			e.printStackTrace();
		}
		if (allCards != null) {
			for (String sid : allCards) {
				if (sid.startsWith(SUGGESTOR)) {
					try {
						peek().mCardManager.removeCard(sid);
					} catch (CardProviderNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	final void removeCardData(ArrayList<Long> items) {
		for (long item : items) {
			try {
				mCardManager.removeCard(genCardId(item));
			} catch (CardProviderNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	final void addCardData(ArrayList<Long> items) {
		for (long item : items) {
			try {
				Card newCard = makeCard(item);
				if(newCard!=null){
					mCardManager.postCard(newCard);
				}

			} catch (CardProviderNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	final String makeSelection(ArrayList<Long> postedIds,
			ArrayList<Long> newMessages) {
		if ((newMessages.size() + postedIds.size()) == 0)
			return null;
		StringBuilder sb = new StringBuilder("flagRead=0 AND ");
        if (VIPCache.getVIPs().size() == 0)
            return null;
		sb.append("_id").append(" IN (");
		for (long idMsg : newMessages) {
			sb.append(idMsg).append(',');
		}
		for (long pid : postedIds) {
			sb.append(pid).append(',');
		}
		int lastIndexOfComma = sb.lastIndexOf(",");
		if (lastIndexOfComma != -1) {
			sb.deleteCharAt(lastIndexOfComma);
		}

		sb.append(") AND ");

		sb.append("( ");
		for (String vip : VIPCache.getVIPs()) {
			// quotes are doubled so the address stays inside the SQL literal
			sb.append("fromList").append(" like '%").append(vip.replace("'", "''"))
					.append("%' ESCAPE '\\' OR ");
		}
		int lastIndexOfOR = sb.lastIndexOf("OR");
		if (lastIndexOfOR != -1)
			sb.delete(lastIndexOfOR, lastIndexOfOR + 2);

		sb.append(") ");

		return sb.toString();
	}

	final void pushNewMessages(List<Long> newMessages) {
		synchronized (mNewMessagesQ) {
			mNewMessagesQ.addAll(newMessages);
		}
	}

	final ArrayList<Long> popNewMessages() {
		synchronized (mNewMessagesQ) {
			ArrayList<Long> retVal = new ArrayList<Long>(mNewMessagesQ);
			mNewMessagesQ.clear();
			return retVal;
		}
	}

	final Card makeSuggestionCard(ContactData cd, String emailAddress) {
		String cardId = SUGGESTOR + emailAddress;

		Card card = new Card(PA_CARDNAME, cardId, "TEMPLATE_3_1_1");
		card.setCardElement(new CardText("text1", mContext
				.getString(R.string.new_messages_notification)));
		String text2 = TextUtils.isEmpty(cd.name) ? emailAddress : cd.name;
		card.setCardElement(new CardText("text3", text2));
		if (cd.image != null) {
			card.setCardElement(new CardImage("image1", cd.image));
		}

		{ // add app icon
			BitmapDrawable drawable = (BitmapDrawable) mContext.getResources()
					.getDrawable(R.drawable.account_and_sync_email);
			Bitmap appIcon = drawable.getBitmap();
			if (appIcon != null) {
				card.setCardElement(new CardImage("app_icon", appIcon));
			} else {
				Log.e("PACardManager", "appIcon is null!");
			}
		} // icon

		CardAction action1 = new CardAction("service");
		Intent i = new Intent(mContext, TopStoriesReceiver.class);
		i.setPackage("com.android.email");
		i.setAction("intent.add.new.vip");
		i.putExtra("intent.suggestion.card.id", cardId);
		action1.setData(i);

		action1.setLabel("Register priority email sender");
		card.addCardAction("action1", action1);

		if (Email.DEBUG) {
			Log.d("PACardManager", "makeSuggestionCard : " + emailAddress);
		} else {
			Log.d("PACardManager", "makeSuggestionCard : ");
		}
		return card;
	}

	private Card makeCard(long messageId) {
		EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, messageId);
		if (msg == null)
			return null;

		String cardId = TopStoriesAdapter.this.genCardId(messageId);
		if (cardId == null)
			return null;

		String emailAddress = null;
		for (String address : VIPCache.getVIPs()) {
			Address adr = Address.unpackFirst(msg.mFrom);
            if(adr==null){
                return null;
            }
			if (adr.getAddress().contains(address)) {
				emailAddress = address;
				break;
			}
		}
		if (emailAddress == null) {
			return null;
		}

		String displayName = null;
		Bitmap image = null;
		{ // get display name, image
			ContactData cd = getContactData(emailAddress);

			if (cd == null) {
				displayName = msg.mDisplayName;
			} else {
				displayName = cd.name;
				image = cd.image;
			}
		} // get display name and image

		String timeStampText;
		{ // set timestamp text
			StringBuilder sb = new StringBuilder();
			Date date = new Date(msg.mTimeStamp);
			DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
			sb.append(format.format(date));
			format = android.text.format.DateFormat.getTimeFormat(mContext);
			sb.append(" ").append(format.format(date));
			timeStampText = sb.toString();
		} // timestamp text

		final String cardName = mContext
				.getString(R.string.top_stories_card_name);
		final String buttonAction = mContext
				.getString(R.string.top_stories_card_button_action);

		Card card = new Card(PA_CARDNAME, genCardId(messageId),
				"TEMPLATE_3_1_1");

		HashMap<String, String> attributes = new HashMap<String, String>();

		CardText text1 = new CardText("text1", cardName);
		attributes.put("color", "blue");
		text1.setAttributes(attributes);

		attributes.clear();
		attributes.put("color", "black");
		CardText text2 = new CardText("text2", displayName);
		text2.setAttributes(attributes);

		CardText text3 = new CardText("text3", msg.mSubject);
		CardText text4 = new CardText("text5", msg.mSnippet);

		card.setCardElement(text1);
		card.setCardElement(text2);
		card.setCardElement(text3);
		card.setCardElement(text4);

		if (image != null) {
			card.setCardElement(new CardImage("image1", image));
		}

		{ // add app icon
			BitmapDrawable drawable = (BitmapDrawable) mContext.getResources()
					.getDrawable(R.drawable.account_and_sync_email);
			Bitmap appIcon = drawable.getBitmap();
			if (appIcon != null) {
				card.setCardElement(new CardImage("app_icon", appIcon));
			} else {
				Log.e("PACardManager", "appIcon is null!");
			}
		} // icon

		CardAction action1 = new CardAction("service");
		Intent i = new Intent(mContext, TopStoriesReceiver.class);
		i.setPackage("com.android.email");
		i.setAction(Intent.ACTION_VIEW);
		action1.setData(i);

		action1.setLabel(buttonAction);
		card.addCardAction("action1", action1);

		Log.d("PACardManager", "makeCard : " + genCardId(messageId));
		return card;
	}

	final ContactData getContactData(String emailAddress) {
		ContactStatusLoader.Result result = ContactStatusLoader.load(mContext, emailAddress);

		ContactData data = null;
		if (result != null && result != ContactStatusLoader.Result.UNKNOWN) {
			data = new ContactData();
			data.image = result.mPhoto;
			Cursor c = null;
			try {
				c = mContext.getContentResolver().query(result.mLookupUri,
						new String[] { Contacts.DISPLAY_NAME }, null, null,
						null);
				if (c.moveToNext()) {
					data.name = c.getString(0);
				}
			} finally {
				if (c != null && c.isClosed() == false) {
					c.close();
				}
			}
		}
		return data;
	}

	private String genCardId(long messageId) {
		if (messageId < 0)
			return null;
		return "PA:" + messageId;
	}

	private long parseCardId(String cardId) {
		long id = -1;
		if (cardId != null) {
			if (cardId.startsWith("PA:")) {
				String parsedId = cardId.substring("PA:".length());
				try {
					id = Long.parseLong(parsedId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return id;
	}

	class MessageObserver extends ContentObserver {
		public MessageObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			mThrottle.onEvent();
		}
	}

	static class ContactData {
		Bitmap image;
		String name;

		private ContactData() {}
	}
}
