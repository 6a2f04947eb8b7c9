/*
 * Handles taps on a RecipientEdit field's suggestion list. A tap resolves the adapter position to
 * a row of one partition cursor. A group row is expanded into its members by addGroupData. Other
 * rows add one address or, when the adapter mode is 2, a list of "address;name" entries. Before
 * they are added, appendGroupLabels gives those entries a domain label wherever the same name is
 * known with a different address. After adding, several paths notify the single-recipient listener
 * when exactly one recipient is present.
 */
package com.android.email;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.meizu.commonwidget.RecipientBaseAdapter;
import com.meizu.commonwidget.RecipientEdit;

import java.util.ArrayList;
import java.util.Iterator;

public class RecipientItemClickListener
  implements AdapterView.OnItemClickListener
{
  /**
   * addGroupData appends a group id to this URI to query that group's member e-mail rows.
   */
  public static final Uri groupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "group");
  private Context context;
  private RecipientBaseAdapter adapter;
  private ContentResolver resolver;
  private RecipientEdit recipientEdit;

  public RecipientItemClickListener(Context context, RecipientEdit recipientEdit){
    this.context = context;
    this.recipientEdit = recipientEdit;
    initAdapterAndResolver();
  }

  private void initAdapterAndResolver()
  {
    // The field's adapter is captured once, so this listener keeps using that instance.
    this.adapter = this.recipientEdit.getAdapter();
    this.resolver = this.context.getContentResolver();
  }

  public int addGroupData(long data){
    Log.d("addGroupData","进入addGroupData");
    
    int addedCount = 0;
    Uri groupMembersUri = ContentUris.withAppendedId(groupUri, data);
    // The loop reads column 0 of PROJECTION as the display name and column 1 as the address.
    Cursor cursor = this.resolver.query(groupMembersUri, RecipientBaseAdapter.PROJECTION, null, null, "sort_key");

    if (cursor == null)
      return 0;

    try {
		if (cursor.getCount() > 0) {
		      cursor.moveToPosition(-1);
		      while (cursor.moveToNext()) {
		    	  String address = cursor.getString(1);
		    	  String displayName = cursor.getString(0);
		    	  boolean added = this.recipientEdit.addRecipient(address, displayName);
		    	  // Only recipients the field accepted are counted. The listeners below fire once
		    	  // for the whole group, and only if at least one member was added.
		    	  if (!added)
		    		  continue;
		    	  addedCount++;
		      }
		      
		      if (addedCount > 0) {
		    	  if (this.recipientEdit.recipientAddListener != null)
		    		  this.recipientEdit.recipientAddListener.onRecipientAdd();
		    	  if (this.recipientEdit.recipientChangeListener != null)
		    		  this.recipientEdit.recipientChangeListener.onRecipientChange(this.recipientEdit);
		    	  // Fires only with more than one recipient and recipientType having bit 0x2 or
		    	  // 0x4 set. The argument is the adapter mode AND-ed with the type; for example,
		    	  // mode 2 with type 0x6 gives 2.
		    	  if ((this.recipientEdit.getRecipientDataList().size() > 1)
		    			  && ((this.recipientEdit.recipientType & 0x6) > 0)
		    			  && (this.recipientEdit.recipientTypeListener != null))
		    		  this.recipientEdit.recipientTypeListener.onRecipientType(this.adapter.getMode() & this.recipientEdit.recipientType);
		    	  if (!this.recipientEdit.getmIsFirstLayout())
		    		  this.recipientEdit.refreshLayout(this.recipientEdit.hasFocus());
		      }
		}
    } finally {
    	// Closed in finally so the cursor is released even if a listener throws.
    	cursor.close();
	}
    return addedCount;
  }

  public ArrayList<String> appendGroupLabels(ArrayList<String> entries)
  {
    int partitionCount = this.adapter.getPartitionCount();
    ArrayList<String> labeledEntries = new ArrayList<String>();
    
    for(String entry:entries)
    {
      String name;
      String email;
      String domainTail;
      String label = "";
      String[] parts = entry.split(";");
      if (parts.length > 1){
    	  name = parts[1];
    	  email = parts[0];
    	  domainTail = "";
          
    	  int clashCount = 0;
    	  for(int k = 0;k<partitionCount;k++){
    		  Cursor cursor = this.adapter.getPartitionCursor(k);
    		  if (cursor != null) {
    			  cursor.moveToPosition(-1);
    			  while (cursor.moveToNext()) {
    				  // A single-column row holds a serialized recipient list, such as the
    				  // relation rows from RecipientsManager.filterRecipients. Multi-column rows
    				  // hold a name at 0 and an address at 1.
    				  if (1 == cursor.getColumnCount()){
    					  ArrayList<RecipientBaseAdapter.Recipient> recipients = RecipientBaseAdapter.Recipient.deserializeList(cursor.getBlob(0));
    					  for (RecipientBaseAdapter.Recipient recipient:recipients) {
    						  if ((recipient.displayName.equalsIgnoreCase(name)) && (!recipient.email.equalsIgnoreCase(email)))
    							  clashCount++;
    					  }
    				  }else{
    					  if ((cursor.getColumnCount() > 1) && (cursor.getString(0).equalsIgnoreCase(name)) && (!cursor.getString(1).equalsIgnoreCase(email)))
    						  clashCount++;
    				  }
    				  // Leaves only the row loop. clashCount is not reset, so a clash found in one
    				  // partition keeps the label for the rest.
    				  if (clashCount > 0){
    					  break;
    				  }
    			  }
    		  }

    		  if (clashCount > 0) {
    			  // With no "@" domainStart is 0, and neither a tail nor a label is produced.
    			  int domainStart = 1 + email.indexOf("@");
    			  int dotIndex = email.indexOf(".");
    			  if ((domainStart > 0) && (domainStart < -1 + email.length()))
    				  domainTail = email.substring(domainStart, -1 + email.length());
    			  if ((domainStart > 0) && (dotIndex > 0) && (dotIndex > domainStart))
    				  label = email.substring(domainStart, dotIndex);
    		  }
    	  }
      }else{
    	  domainTail = "";
    	  name = "";
      }
      // No label is added when the name already contains domainTail, the text after the "@"
      // without its last character.
      if ((label.length() > 0) && (!name.contains(domainTail)))
        entry = entry + ";" + "(" + label + ")";
      
      labeledEntries.add(entry);
    }

    return labeledEntries;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    String name = "";
    String address = "";  
    
    // The flat list position is split into a partition index and a row offset within that
    // partition's cursor.
    int partition = this.adapter.getPartitionForPosition(position);
    int offset = this.adapter.getOffsetInPartition(position);
    Cursor cursor = this.adapter.getPartitionCursor(partition);

    if (cursor.moveToPosition(offset)){
    	// Only rows with at least four columns yield a name and address. A single-column relation
    	// row, or a failed move, leaves both empty.
    	if (cursor.getColumnCount() >= 4) {
    	    name = cursor.getString(0);
    	    address = cursor.getString(1);
    	}
    }
        
    // In modes other than 2, the item id is used as the group id for a group row. A row without an
    // address appends its name as plain text.
    if (this.adapter.getMode() != 2) {
      if (this.adapter.isGroupPosition(position))
        addGroupData(id);
      else if (TextUtils.isEmpty(address))
        this.recipientEdit.appendText(name);
      else
        this.recipientEdit.appendRecipient(address, name);
      
      Log.d("getInputType","不是INPUT_TYPE_EMAIL");

      if (this.recipientEdit.singleRecipientListener != null) {
    	  int recipientCount = this.recipientEdit.getRecipientCount();
    	  if (recipientCount == 1)
    		  this.recipientEdit.singleRecipientListener.onSingleRecipient();
      }
      return;
    }
    
    // Mode 2 path: group rows expand as above, and other rows may add several recipients at once.
    if (this.adapter.isGroupPosition(position)){
      addGroupData(id);
      
      if (this.recipientEdit.singleRecipientListener != null) {
   	    int recipientCount = this.recipientEdit.getRecipientCount();
   	    if (recipientCount == 1)
   		  this.recipientEdit.singleRecipientListener.onSingleRecipient();
      }
      return;
    }else{
      Log.d("getInputType","INPUT_TYPE_EMAIL");
      if (cursor.moveToPosition(offset)){
        ArrayList<String> entries = new ArrayList();
        // A serialized relation row expands to one entry per member. Each entry is "email;name",
        // or just the email when the display name is empty.
        if (1 == cursor.getColumnCount()){
          Iterator iterator = RecipientBaseAdapter.Recipient.deserializeList(cursor.getBlob(0)).iterator();
          while (iterator.hasNext()) {
            RecipientBaseAdapter.Recipient recipient = (RecipientBaseAdapter.Recipient)iterator.next();
            if (!TextUtils.isEmpty(recipient.displayName)){
              entries.add(recipient.email + ";" + recipient.displayName);
            }else{
                entries.add(recipient.email);
            }
          }
        }else{
          if (!TextUtils.isEmpty(cursor.getString(0))){
            entries.add(cursor.getString(1) + ";" + cursor.getString(0));
          }else{
            entries.add(cursor.getString(1));
          }
        }
        this.recipientEdit.appendRecipients(appendGroupLabels(entries));
        // This path returns without the single-recipient check.
        return;
      }
    }
    // Reached only in mode 2 when the cursor cannot move to the tapped row.
    if (this.recipientEdit.singleRecipientListener != null) {
  	  int recipientCount = this.recipientEdit.getRecipientCount();
  	  if (recipientCount == 1)
  		  this.recipientEdit.singleRecipientListener.onSingleRecipient();
    }
    
  }
}
