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
    private int getSizeOfEmails(Context context) {
        Cursor c = null;
        Cursor c1 = null;
        Cursor c2 = null;
        SQLiteDatabase mDb = null;
        SQLiteDatabase mDb2 = null;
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
                	File f1 = context.getDatabasePath("EmailProviderBody.db");
                	mDb = SQLiteDatabase.openOrCreateDatabase(f1.getPath(), null);
                	String sql = "SELECT SUM(LENGTH(htmlContent)+LENGTH(textContent)),SUM(LENGTH(htmlReply)),SUM(LENGTH(textReply)),SUM(LENGTH(introText)) FROM Body";
                	c1 = mDb.rawQuery(sql, null);
                	if(c1 != null && c1.getCount() > 0) {
                		if(c1.moveToFirst()) {
                			sum+= c1.getInt(0);
                			sum+= c1.getInt(1);
                			sum+= c1.getInt(2);
                			sum+= c1.getInt(3);
                			Log.d("ATTCommandReceiver", "Message DB Body Data Size = "+sum);
                		}
                	}
                	File f2 = context.getDatabasePath("EmailProvider.db");
                	mDb2 = SQLiteDatabase.openOrCreateDatabase(f2.getPath(), null);
                	String sql2 = "SELECT SUM(LENGTH(displayName)+LENGTH(subject)),SUM(LENGTH(messageId)),SUM(LENGTH(fromList)),SUM(LENGTH(toList)),SUM(LENGTH(ccList)),SUM(LENGTH(bccList)),SUM(LENGTH(replyToList)),SUM(LENGTH(meetingInfo)) FROM Message";
                	c2 = mDb2.rawQuery(sql2, null);
                	if(c2 != null && c2.getCount() > 0) {
                		if(c2.moveToFirst()) {
                			sum+= c2.getInt(0);
                			sum+= c2.getInt(1);
                			sum+= c2.getInt(2);
                			sum+= c2.getInt(3);
                			sum+= c2.getInt(4);
                			sum+= c2.getInt(5);
                			sum+= c2.getInt(6);
                			sum+= c2.getInt(7);
                			sum+= (count*164);	
                			Log.d("ATTCommandReceiver", "Message DB Header Data Size = "+sum);
                		}
                	}
                }
            }
        } finally {
        	if(mDb != null && mDb.isOpen())
        		mDb.close();
        	if(mDb2 != null && mDb2.isOpen())
        		mDb2.close();
            if(c != null && !c.isClosed())
                c.close();
            if(c1 != null && !c1.isClosed())
                c1.close();
            if(c2 != null && !c2.isClosed())
                c2.close();
        }
        if(sum > 0){
        	File f = new File("/data/data/com.android.email/");
            sum += getFileSize(f);
        }
        //reset size to avoid the total size to double
        size = 0;
        Log.d("ATTCommandReceiver", "Number of Email Messages : "+count);
        Log.d("ATTCommandReceiver", "Size of Email Messages : "+sum);
        return (count>0)? (sum/count) : 0;
    }   
}
