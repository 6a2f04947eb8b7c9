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

/**
 * Handles picks from the recipient suggestion list. It adds a single address, the addresses of a
 * multi-address row, or all members of a group to the RecipientEdit.
 */
public class RecipientItemClickListener
  implements AdapterView.OnItemClickListener
{
  /**
   * A group id is appended to this URI to list that group's members.
   */
  public static final Uri groupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "group");
  private Context context;
  private RecipientBaseAdapter adapter;
  private ContentResolver resolver;
  private RecipientEdit recipientEdit;

  public RecipientItemClickListener(Context context, RecipientEdit paramRecipientEdit){
    this.context = context;
    this.recipientEdit = paramRecipientEdit;
    initAdapterAndResolver();
  }

  private void initAdapterAndResolver()
  {
    // The adapter is read once, so a later adapter change on the edit is not seen.
    this.adapter = this.recipientEdit.getAdapter();
    this.resolver = this.context.getContentResolver();
  }

  public int addGroupData(long data){
    Log.d("addGroupData","进入addGroupData");
    
    int i = 0;
    Uri localUri = ContentUris.withAppendedId(groupUri, data);
    // Members come sorted by sort_key; column 1 is passed before column 0 to addRecipient.
    Cursor cursor = this.resolver.query(localUri, RecipientBaseAdapter.PROJECTION, null, null, "sort_key");

    if (cursor == null)
      return 0;

    try {
		if (cursor.getCount() > 0) {
		      cursor.moveToPosition(-1);
		      while (cursor.moveToNext()) {
		    	  String str3 = cursor.getString(1);
		    	  String str4 = cursor.getString(0);
		    	  boolean bool = this.recipientEdit.addRecipient(str3, str4);
		    	  if (!bool)
		    		  continue;
		    	  i++;
		      }
		      
		      // Listeners and the layout refresh fire once per group, and only when at least one
		      // member was added.
		      if (i > 0) {
		    	  if (this.recipientEdit.recipientAddListener != null)
		    		  this.recipientEdit.recipientAddListener.onRecipientAdd();
		    	  if (this.recipientEdit.recipientChangeListener != null)
		    		  this.recipientEdit.recipientChangeListener.onRecipientChange(this.recipientEdit);
		    	  // The type callback needs more than one recipient and a set bit in recipientType
		    	  // & 0x6.
		    	  if ((this.recipientEdit.getRecipientDataList().size() > 1)
		    			  && ((this.recipientEdit.recipientType & 0x6) > 0)
		    			  && (this.recipientEdit.recipientTypeListener != null))
		    		  this.recipientEdit.recipientTypeListener.onRecipientType(this.adapter.getMode() & this.recipientEdit.recipientType);
		    	  // No refresh is made before the first layout.
		    	  if (!this.recipientEdit.getmIsFirstLayout())
		    		  this.recipientEdit.refreshLayout(this.recipientEdit.hasFocus());
		      }
		}
    } finally {
    	cursor.close();
	}
    // Returns the number of members added, which is 0 for a null cursor or an empty group.
    return i;
  }

  /**
   * An "email;name" entry gets "(label)" appended when another suggestion has the same name with a
   * different address. The label is the text between the "@" and the first dot.
   */
  public ArrayList<String> appendGroupLabels(ArrayList<String> paramArrayList)
  {
    int i = this.adapter.getPartitionCount();
    ArrayList<String> localArrayList = new ArrayList<String>();
    
    for(String str:paramArrayList)
    {
      String str1;
      String str2;
      String str3;
      String label = "";
      // Entries without ";" pass through unchanged.
      String[] arrayOfString = str.split(";");
      if (arrayOfString.length > 1){
    	  str1 = arrayOfString[1];
    	  str2 = arrayOfString[0];
    	  str3 = "";
          
    	  int j = 0;
    	  for(int k = 0;k<i;k++){
    		  Cursor localCursor = this.adapter.getPartitionCursor(k);
    		  if (localCursor != null) {
    			  localCursor.moveToPosition(-1);
    			  while (localCursor.moveToNext()) {
    				  if (1 == localCursor.getColumnCount()){
    					  ArrayList<RecipientBaseAdapter.Recipient> localArrayList1 = RecipientBaseAdapter.Recipient.deserializeList(localCursor.getBlob(0));
    					  for (RecipientBaseAdapter.Recipient localRecipient:localArrayList1) {
    						  if ((localRecipient.displayName.equalsIgnoreCase(str1)) && (!localRecipient.email.equalsIgnoreCase(str2)))
    							  j++;
    					  }
    				  }else{
    					  if ((localCursor.getColumnCount() > 1) && (localCursor.getString(0).equalsIgnoreCase(str1)) && (!localCursor.getString(1).equalsIgnoreCase(str2)))
    						  j++;
    				  }
    				  // Scanning of this cursor stops at the first name clash.
    				  if (j > 0){
    					  break;
    				  }
    			  }
    		  }

    		  if (j > 0) {
    			  int m = 1 + str2.indexOf("@");
    			  int n = str2.indexOf(".");
    			  if ((m > 0) && (m < -1 + str2.length()))
    				  str3 = str2.substring(m, -1 + str2.length());
    			  if ((m > 0) && (n > 0) && (n > m))
    				  label = str2.substring(m, n);
    		  }
    	  }
      }else{
    	  str3 = "";
    	  str1 = "";
      }
      // No label is added when the name already contains str3, the text after the "@" without its
      // last character.
      if ((label.length() > 0) && (!str1.contains(str3)))
        str = str + ";" + "(" + label + ")";
      
      localArrayList.add(str);
    }

    return localArrayList;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong){
    String str1 = "";
    String str2 = "";  
    
    // The list position is split into a partition and an offset. A row with at least 4 columns
    // supplies the name (column 0) and the address (column 1).
    int i = this.adapter.getPartitionForPosition(paramInt);
    int j = this.adapter.getOffsetInPartition(paramInt);
    Cursor localCursor = this.adapter.getPartitionCursor(i);

    if (localCursor.moveToPosition(j)){
    	if (localCursor.getColumnCount() >= 4) {
    	    str1 = localCursor.getString(0);
    	    str2 = localCursor.getString(1);
    	}
    }
        
    // Mode 2 is handled below; every other mode appends a single entry.
    if (this.adapter.getMode() != 2) {
      if (this.adapter.isGroupPosition(paramInt))
        addGroupData(paramLong);
      else if (TextUtils.isEmpty(str2))
        this.recipientEdit.appendText(str1);
      else
        this.recipientEdit.appendRecipient(str2, str1);
      
      Log.d("getInputType","不是INPUT_TYPE_EMAIL");

      // Fires only when exactly one recipient is present after the add.
      if (this.recipientEdit.singleRecipientListener != null) {
    	  int n = this.recipientEdit.getRecipientCount();
    	  if (n == 1)
    		  this.recipientEdit.singleRecipientListener.onSingleRecipient();
      }
      return;
    }
    
    if (this.adapter.isGroupPosition(paramInt)){
      addGroupData(paramLong);
      
      if (this.recipientEdit.singleRecipientListener != null) {
   	    int i1 = this.recipientEdit.getRecipientCount();
   	    if (i1 == 1)
   		  this.recipientEdit.singleRecipientListener.onSingleRecipient();
      }
      return;
    }else{
      Log.d("getInputType","INPUT_TYPE_EMAIL");
      if (localCursor.moveToPosition(j)){
        ArrayList<String> localArrayList = new ArrayList();
        // A single-column row holds a serialized recipient list. Each recipient becomes
        // "email;name", or the bare email when it has no name.
        if (1 == localCursor.getColumnCount()){
          Iterator localIterator = RecipientBaseAdapter.Recipient.deserializeList(localCursor.getBlob(0)).iterator();
          while (localIterator.hasNext()) {
            RecipientBaseAdapter.Recipient localRecipient = (RecipientBaseAdapter.Recipient)localIterator.next();
            if (!TextUtils.isEmpty(localRecipient.displayName)){
              localArrayList.add(localRecipient.email + ";" + localRecipient.displayName);
            }else{
                localArrayList.add(localRecipient.email);
            }
          }
        }else{
          if (!TextUtils.isEmpty(localCursor.getString(0))){
            localArrayList.add(localCursor.getString(1) + ";" + localCursor.getString(0));
          }else{
            localArrayList.add(localCursor.getString(1));
          }
        }
        this.recipientEdit.appendRecipients(appendGroupLabels(localArrayList));
        return;
      }
    }
    // Reached only when the row cannot be positioned.
    if (this.recipientEdit.singleRecipientListener != null) {
  	  int k = this.recipientEdit.getRecipientCount();
  	  if (k == 1)
  		  this.recipientEdit.singleRecipientListener.onSingleRecipient();
    }
    
  }
}
