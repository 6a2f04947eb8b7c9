/*
 * Keeps in-memory lists of mail contacts and recipient relations, each relation holding its own
 * contact list, and turns them into suggestion cursors. The constructor starts reloadContacts on a
 * background runnable. That load reads contacts by descending send frequency and last send time,
 * then keeps the relations that bind to those contacts, trimming the stored relations once there
 * are 1000. filterRecipients builds a one-column cursor of serialized recipients from matching
 * contacts, with at most one relation row placed by rank. reloadContacts, removeRelations and
 * filterRecipients synchronize on the instance, so a reload never interleaves with a filter.
 */
package com.android.email;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.provider.RecipientRelation;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.meizu.commonwidget.RecipientBaseAdapter;

import java.util.ArrayList;

public class RecipientsManager {

	private Context context;
	private ArrayList<MailContact> contacts;
	private ArrayList<RecipientRelation> relations;
	/**
	 * One runnable is reused for the initial load and for the reload after removeRelations.
	 */
	private LoadRecipientsRunnable loader;

	public RecipientsManager(Context ctx){
		this.context = ctx.getApplicationContext();
		this.contacts = new ArrayList<MailContact>();
		this.relations = new ArrayList<RecipientRelation>();
		this.loader = new LoadRecipientsRunnable();
		EmailAsyncTask.runAsync(loader);
	}
	
	private class LoadRecipientsRunnable implements Runnable {
		@Override
		public void run(){
			reloadContacts();
		}
	}
	
	private void addRelationRow(MatrixCursor cursor, RecipientRelation relation){
		if(cursor == null || relation == null)
			return;
		
		// A whole relation becomes one row holding the serialized list of its contacts.
		// RecipientItemClickListener recognizes such rows by their single column.
		cursor.newRow().add(RecipientBaseAdapter.Recipient.serializeList(toRecipients(getRelationContacts(relation))));
	}
	/**
	 * Removes the last 100 relations from memory and from the provider; those are the least-used,
	 * because the list is loaded by descending frequence and last_time. It needs at least 100
	 * entries, which holds because it is only called at 1000 or more; 1000 relations become 900.
	 */
	private void trimRelations(){
		ArrayList<RecipientRelation> toRemove = new ArrayList<RecipientRelation>();
		for(int i= 0;i < 100; ++i){
			RecipientRelation rm = relations.get(relations.size() - 1);
			toRemove.add(rm);
			relations.remove(rm);
		}
        for(EmailContent item : toRemove)
            EmailContent.delete(context, RecipientRelation.contentUri, item.mId);
	}
	
	private RecipientBaseAdapter.Recipient toRecipient(MailContact mailContact)
	{
		RecipientBaseAdapter.Recipient recipient = new RecipientBaseAdapter.Recipient();
		recipient.email = mailContact.address;
		recipient.displayName = mailContact.displayName;
		return recipient;
	}

	private synchronized ArrayList<MailContact> getRelationContacts(RecipientRelation relation)
	{
		ArrayList<MailContact> relationContacts = new ArrayList<MailContact>();
		if(relation != null)
			relationContacts = relation.contacts;
		return relationContacts;
	}
	
	private synchronized ArrayList<RecipientRelation> findRelations(MailContact mailContact)
	{
		ArrayList<RecipientRelation> result = new ArrayList<RecipientRelation>();
		if (mailContact == null)
            return result;
        for(RecipientRelation item : relations)
        	if(item.containsContact(mailContact))
        		result.add(item);
		return result;
	}
	
	public ArrayList<RecipientBaseAdapter.Recipient> toRecipients(ArrayList<MailContact> contacts)
	{
		ArrayList<RecipientBaseAdapter.Recipient> recipients = new ArrayList<RecipientBaseAdapter.Recipient>();
		if (contacts != null)
		{
			for (MailContact mailContact : contacts)
			{
				recipients.add(toRecipient(mailContact));
			}
		}
		return recipients;
	}

	public synchronized void reloadContacts()
	{
		Cursor c = context.getContentResolver().query(MailContact.contentUri, MailContact.projection, null, null,
				"sendFrequence DESC, lastSendTime DESC");
		contacts.clear();
		c.moveToPosition(-1);
		try {
			while (c.moveToNext()) {
				MailContact contact = new MailContact();
				contact.restore(c);
				// Because rows arrive most-sent first, the first contact with an address stays
				// visible. Later ones that containsAddressOf reports are still kept for relation
				// binding, but filterRecipients skips them.
				if(contact.containsAddressOf(contacts))
					contact.markForRemoval();
				contacts.add(contact);
			}
		} finally {
			c.close();
		}
		c = context.getContentResolver().query(RecipientRelation.contentUri,
				RecipientRelation.projection, null, null, "frequence DESC, last_time DESC");
		try{
			this.relations.clear();
			c.moveToPosition(-1);
			while(c.moveToNext()){
				RecipientRelation rr = new RecipientRelation();
				rr.restore(c);
				// Only relations whose bindContacts succeeds against the loaded contacts are kept.
				if(rr.bindContacts(contacts))
					this.relations.add(rr);
			}
		} finally {
			c.close();
		}
		
		if(this.relations.size() >= 1000)
			trimRelations();
	}

	/**
	 * Drops every relation that matches the given recipients, both in memory and in the provider,
	 * then reloads in the background. Null or empty input does nothing.
	 */
	public synchronized void removeRelations(ArrayList<RecipientBaseAdapter.Recipient> recipients)
	{
		if (recipients == null || recipients.size() == 0)
			return;

		ArrayList<RecipientRelation> removes = new ArrayList<RecipientRelation>();
		ArrayList<Long> removeIds = new ArrayList<Long>();
		for(RecipientRelation item : relations)
		{
			if(item.matchesRecipients(recipients))
			{
				removes.add(item);
				removeIds.add(item.mId);
			}
		}
		if(removes.size() > 0)
		{
			relations.removeAll(removes);
			RecipientRelation.deleteByIds(context, removeIds);
			EmailAsyncTask.runAsync(loader);
		}
	}

	public synchronized Cursor filterRecipients(String constraint)
	{
		MatrixCursor c = new MatrixCursor(new String[] {
				"recipient_data" });
		ArrayList<MailContact> matchedContacts = new ArrayList<MailContact>();

		// A null or empty constraint returns an empty cursor with the column already defined.
		if (constraint == null || constraint.length() == 0)
			return c;

		/*
		 * put the matched contacts into matchedContacts in sort, use the
		 * insert sort
		 */
		RecipientRelation recipientRelation = null;
		for (MailContact contact : contacts) {
			if ((contact.pendingRemoval == false) && contact.matchesQuery(constraint)) {
				boolean inserted = false;
				// Insertion sort by frequency, then by last send time. A contact with frequency 3
				// goes before the first one with 2. Exact ties go after the existing entries,
				// keeping provider order.
				for(int i = 0; i < matchedContacts.size(); ++i){
					MailContact compared = matchedContacts.get(i);
					if ((contact.sendFrequence > compared.sendFrequence)
							|| ((contact.sendFrequence == compared.sendFrequence) && (contact.lastSendTime > compared.lastSendTime))){
						matchedContacts.add(i, contact);
						inserted = true;
						break;
					}
				}
				if(!inserted){
					matchedContacts.add(contact);
				}
				
				ArrayList<RecipientRelation> findedResults = findRelations(contact);
				for(RecipientRelation item : findedResults){
					// Relations with frequency below 5 are skipped. Otherwise the highest
					// frequency wins, and ties go to the later last send time. Against a current
					// pick of frequency 7 at time 100, a candidate at 7/200 or at 9 replaces it,
					// while 7/100 does not.
					if ((item.sendFrequence < 5) 
						|| ((recipientRelation != null) 
								&& ((item.sendFrequence <= recipientRelation.sendFrequence) 
								&& ((item.sendFrequence != recipientRelation.sendFrequence) || (item.lastSendTime <= recipientRelation.lastSendTime)))))
						continue;
					recipientRelation = item;
				}
			}
		}

		boolean hasAddRelationRow = false;
		for(MailContact mailContact : matchedContacts){
			// The relation row goes just before the first contact it outranks. If it outranks
			// none, the block after the loop appends it last.
			if ((recipientRelation != null) 
				&& !hasAddRelationRow  
				&& ((recipientRelation.sendFrequence > mailContact.sendFrequence) 
						|| ((recipientRelation.sendFrequence == mailContact.sendFrequence) && (recipientRelation.lastSendTime > mailContact.lastSendTime)))){
				addRelationRow(c, recipientRelation);
				hasAddRelationRow = true;
			}
			c.newRow().add(RecipientBaseAdapter.Recipient.serialize(toRecipient(mailContact)));
		}
		
		if ((recipientRelation != null) )
		{
			if(!hasAddRelationRow)
				addRelationRow(c, recipientRelation);
		}
		while(c.moveToNext()){
			RecipientBaseAdapter.Recipient.deserializeList(c.getBlob(0));
		}
		return c;
	}
}
