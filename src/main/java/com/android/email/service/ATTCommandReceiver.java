/*
 * Answers "AT+CEMAIL=" commands that arrive in a broadcast's "command" extra. "NR" replies with
 * the number of email accounts, and "SZ" replies with an estimated average size per message. Each
 * reply goes out as a new broadcast whose "response" extra holds the number as a decimal string.
 * For any other command, or a broadcast with no extras, it only logs and sends nothing. The size
 * path has getFileSize add file lengths into the static size field, and getSizeOfEmails resets
 * that field after every size computation.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.android.email.Log;
import com.android.emailcommon.CursorManager;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

import java.io.File;

public class ATTCommandReceiver extends BroadcastReceiver {
    /**
     * Running total of file lengths shared by every recursive getFileSize call, so nested results
     * need no return values; it persists between broadcasts until getSizeOfEmails sets it back to
     * zero.
     */
    private static int size = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
    	Bundle extras = intent.getExtras();
		if(extras == null) {
            Log.e("ATTCommandReceiver", "onReceive() action : " + intent.getAction() + " but there are no extras...");
        } else {
            String command = extras.getString("command");
            Log.d("ATTCommandReceiver", "onReceive() action : " + intent.getAction() + " command : " + command);
            final String CEMAIL = "AT+CEMAIL=";
            int ret = 0;
            if (command != null && command.startsWith(CEMAIL)) {
                // For "AT+CEMAIL=nr" the parameter is "nr", which still matches because the
                // comparison ignores case.
                String param = command.substring(CEMAIL.length());
                Log.d("ATTCommandReceiver", "param : "+param);
                if (param != null && param.equalsIgnoreCase("NR")) {
                    ret = getNumOfEmailAccounts(context);
                    context.sendBroadcast(new Intent("com.samsung.intent.action.BCS_RESPONSE").putExtra("response", Integer.toString(ret)));
                } else if (param != null && param.equalsIgnoreCase("SZ")) {
                    ret = getSizeOfEmails(context);
                    context.sendBroadcast(new Intent("com.samsung.intent.action.BCS_RESPONSE").putExtra("response", Integer.toString(ret)));
                } else {
                    Log.d("ATTCommandReceiver", "param is not NR");
                }
            }else{
                Log.d("ATTCommandReceiver","ATT Command is wrong");
            }
        }
    }

    private int getNumOfEmailAccounts(Context context) {
        Cursor c = null;
        int count = 0;
        try {
            // Counts only accounts whose displayName is not the '##snc##' marker; if the query
            // throws, c stays null and the method returns 0.
            c = CursorManager.inst(context).query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, "displayName is not '##snc##'", null, null);
        } catch (RuntimeException e) {
            Log.e("ATTCommandReceiver", "RuntimeException in noEmailAccounts", e);
        }
        if (c == null) {
            Log.e("ATTCommandReceiver", "DB returned null cursor!");
            return 0;
        }
        try {
            if (c != null) {
                count = c.getCount();
            }
        } finally {
            if(c != null && !c.isClosed())
                c.close();
        }
        Log.d("AttCommandReceiver", "Number of Email Account : "+count);
        return count;
    }

    /**
     * Walks the tree depth-first and adds the length of each regular file whose path contains
     * "db_att" into the static size. Subdirectories recurse, and their return values are ignored
     * because the total lives in size. A directory that cannot be listed yields 0 at that level.
     * An exception stops the walk but still returns the total gathered so far.
     */
    public int getFileSize(File files){
    	try{
	    	File[] flist = files.listFiles();
	    	if(flist==null)
                return 0;
	    	int fsize=flist.length;
	    	if(fsize>0){
	        	for(int i=0; i<fsize; i++){
	        		if(flist[i].isFile()){
	        			if(flist[i].getPath().contains("db_att")){
	        				Log.d("ATTCommandReceiver", flist[i].toString()+" = "+flist[i].length());
	        				size+=flist[i].length();
	        			}
	        		}else getFileSize(flist[i]);
	        	}
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return size;
    }
    /**
     * Estimates the average size per message. It sums character lengths of body and header
     * columns, adds a fixed 164 per message, then adds db_att file sizes and divides by the
     * message count. Example: with 10 messages, 5000 body chars and 2000 header chars, the sum is
     * 7000 + 1640 = 8640; 360 bytes of files makes 9000, giving 900.
     */
    private int getSizeOfEmails(Context context) {
        Cursor c = null;
        Cursor bodyCursor = null;
        Cursor messageCursor = null;
        SQLiteDatabase bodyDb = null;
        SQLiteDatabase messageDb = null;
        int count = 0;
        int sum = 0;
        try {
            c = CursorManager.inst(context).query(EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION, null, null, null);
        } catch (RuntimeException e) {
            Log.d("ATTCommandReceiver", "RuntimeException in noEmailSize", e);
        }
        if (c == null) {
            Log.d("ATTCommandReceiver", "DB returned null cursor!");
            return 0;
        }
        try {
            if (c != null) {
                count = c.getCount();
                if (count > 0) {
                	File bodyDbFile = context.getDatabasePath("EmailProviderBody.db");
                	// Opens the database files directly by path, not through the content provider
                	// used for the message count.
                	bodyDb = SQLiteDatabase.openOrCreateDatabase(bodyDbFile.getPath(), null);
                	// The first sum counts a row only when both htmlContent and textContent are
                	// non-null, because adding NULL in SQL yields NULL.
                	String bodySql = "SELECT SUM(LENGTH(htmlContent)+LENGTH(textContent)),SUM(LENGTH(htmlReply)),SUM(LENGTH(textReply)),SUM(LENGTH(introText)) FROM Body";
                	bodyCursor = bodyDb.rawQuery(bodySql, null);
                	if(bodyCursor != null && bodyCursor.getCount() > 0) {
                		if(bodyCursor.moveToFirst()) {
                			sum+= bodyCursor.getInt(0);
                			sum+= bodyCursor.getInt(1);
                			sum+= bodyCursor.getInt(2);
                			sum+= bodyCursor.getInt(3);
                			Log.d("ATTCommandReceiver", "Message DB Body Data Size = "+sum);
                		}
                	}
                	File messageDbFile = context.getDatabasePath("EmailProvider.db");
                	messageDb = SQLiteDatabase.openOrCreateDatabase(messageDbFile.getPath(), null);
                	String messageSql = "SELECT SUM(LENGTH(displayName)+LENGTH(subject)),SUM(LENGTH(messageId)),SUM(LENGTH(fromList)),SUM(LENGTH(toList)),SUM(LENGTH(ccList)),SUM(LENGTH(bccList)),SUM(LENGTH(replyToList)),SUM(LENGTH(meetingInfo)) FROM Message";
                	messageCursor = messageDb.rawQuery(messageSql, null);
                	if(messageCursor != null && messageCursor.getCount() > 0) {
                		if(messageCursor.moveToFirst()) {
                			sum+= messageCursor.getInt(0);
                			sum+= messageCursor.getInt(1);
                			sum+= messageCursor.getInt(2);
                			sum+= messageCursor.getInt(3);
                			sum+= messageCursor.getInt(4);
                			sum+= messageCursor.getInt(5);
                			sum+= messageCursor.getInt(6);
                			sum+= messageCursor.getInt(7);
                			// Adds a fixed 164 per message, counted from the provider query, on
                			// top of the measured column lengths.
                			sum+= (count*164);	
                			Log.d("ATTCommandReceiver", "Message DB Header Data Size = "+sum);
                		}
                	}
                }
            }
        } finally {
        	// Closes both databases and all three cursors whether or not a query above threw.
        	if(bodyDb != null && bodyDb.isOpen())
        		bodyDb.close();
        	if(messageDb != null && messageDb.isOpen())
        		messageDb.close();
            if(c != null && !c.isClosed())
                c.close();
            if(bodyCursor != null && !bodyCursor.isClosed())
                bodyCursor.close();
            if(messageCursor != null && !messageCursor.isClosed())
                messageCursor.close();
        }
        // File sizes are added only when the column sums gave something positive, so empty tables
        // skip the directory walk.
        if(sum > 0){
        	File f = new File("/data/data/com.android.email/");
            sum += getFileSize(f);
        }
        //reset size to avoid the total size to double
        size = 0;
        Log.d("ATTCommandReceiver", "Number of Email Messages : "+count);
        Log.d("ATTCommandReceiver", "Size of Email Messages : "+sum);
        // Integer division truncates the average, and zero messages returns 0 instead of dividing.
        return (count>0)? (sum/count) : 0;
    }   
}
