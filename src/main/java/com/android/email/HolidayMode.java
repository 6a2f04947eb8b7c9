/*
 * Reads holiday-mode settings from a content provider's name/value states table and decides two
 * things: whether the mode is active now, and whether a phone number should be let through.
 * isHolidayMode loads the on/off flag, the always flag and the start and end times, then hands
 * them to isTimeCompare, which compares the current "HH:mm" clock string with the range as text.
 * isHolidayModeContacts reads the contacts-group setting and sends the number to one of three
 * lookups: starred system contacts, all system contacts, or the provider's own contacts table. All
 * methods are static and keep no state between calls.
 */
package com.android.email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.format.Time;
import android.util.Log;

public class HolidayMode {

    private static final String TAG = "HolidayMode";

    public static final String AUTHORITY = "com.oppo.holidaymode.db.HolidayModeProvider";
    public static final String ID = "_id";
    public static final String CONTACTS_TABLE_NAME = "holidaymode_contacts";
    public static final String CONTACTS_ID = "cts_id";
    public static final String CONTACTS_NAME = "name";
    public static final String CONTACTS_NUMBER = "number";
    public static final String STATES_TABLE_NAME = "holidaymode_states";
    public static final String STATES_NAME = "name";
    public static final String STATES_VALUE = "value";
    public static final String INCOMING_CALL_TABLE_NAME = "holidaymode_incoming_call";
    
    public static final String STATES_HOLIDAY_MODE_TIME_START = "states_holiday_mode_time_start";
    public static final String STATES_HOLIDAY_MODE_TIME_END = "states_holiday_mode_time_end";
    public static final String STATES_HOLIDAY_MODE = "states_holiday_mode";
    public static final String STATES_HOLIDAY_MODE_ALWAYS = "states_holiday_mode_always";
    public static final String STATES_HOLIDAY_MODE_CONTACTS_GROUP = "states_holiday_mode_contacts_group";
    public static final String CONTACTS_NONE = "none";
    public static final String CONTACTS_MY_COLLECTION = "my collection";
    public static final String CONTACTS_ALL = "all";
    public static final String CONTACTS_USER_DEFINED = "user defined";
    
    public static final String TIME_00_00 = "00:00";
    public static final String TIME_24_00 = "24:00";

    /**
     * Each URI is built from the authority plus a table name, so renaming a table constant also
     * changes the URI it addresses.
     */
    public static final Uri CONTENT_URI_CONTACTS = Uri
            .parse("content://"+AUTHORITY+"/"+CONTACTS_TABLE_NAME);
    public static final Uri CONTENT_URI_STATES = Uri
            .parse("content://"+AUTHORITY+"/"+STATES_TABLE_NAME);
    public static final Uri CONTENT_URI_INCOMING_CALL = Uri
            .parse("content://"+AUTHORITY+"/"+INCOMING_CALL_TABLE_NAME);

    /**
     * Column order matters because isHolidayMode reads the name from index 1 and the value from
     * index 2 of PROJECTION_STATES.
     */
    public static final String PROJECTION_CONTACTS[] = {ID,CONTACTS_ID,CONTACTS_NAME,CONTACTS_NUMBER};
    public static final String PROJECTION_STATES[] = {ID,STATES_NAME,STATES_VALUE};
    /**
     * Returns the value of the first row whose name is the contacts-group key. It returns null
     * when there is no cursor or no such row. The finally block closes the cursor on both paths,
     * including the early return.
     */
    private static String isContactsGroup(Context context){
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = null;
    	String value = null;
    	String projection = STATES_VALUE;
    	String selection = STATES_NAME+" = '"+STATES_HOLIDAY_MODE_CONTACTS_GROUP+"'";
    	try {
    		cursor = cr.query(CONTENT_URI_STATES, new String[]{projection}, 
    				selection, null, null);
    		if(cursor!=null && cursor.moveToFirst()){
    			value = cursor.getString(0);
    			Log.i(TAG,"dev isContactsGroup  value = "+value);
    		}
    		else{
    			return null;
    		}
    	} finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return value;
    }
    
    /**
     * Queries system phone data for a starred entry with this number. False means the first
     * returned number equals phoneNum, and true means no such match. String.valueOf turns a null
     * phoneNum into the text "null" for the selection argument.
     */
    private static boolean isMyCollection(Context context, String phoneNum){
    	boolean flag=true;
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = null;
    	String number = null;
    	String projection = Phone.NUMBER;
    	String selection = Phone.STARRED+" =  1 AND "+Phone.NUMBER+" = ?";
    	try {
    		cursor = cr.query(Phone.CONTENT_URI, new String[]{projection}, 
    				selection, new String[]{String.valueOf(phoneNum)}, null);
    		if(cursor!=null) {
	    		if(cursor.moveToFirst()){
	    			number = cursor.getString(0);
	    			Log.i(TAG,"dev isContactsGroup  strNumber = "+number);
	    			// The query already filters by number, and this equals check also requires the
	    			// returned text to match phoneNum exactly before the result becomes false.
	    			if(number.equals(phoneNum)){
	    				flag =false;
	    			}
	    		}
	    		else{
	    			flag =true;
	    		}
    		} else {
    			flag =true;
    		}
    	} finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return flag;
    }

    /**
     * Follows the same pattern as isMyCollection without the starred filter, so any saved contact
     * number that matches exactly gives false.
     */
    private static boolean isContactsAll(Context context, String phoneNum){
    	boolean flag=true;
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = null;
    	String number = null;
    	String projection = Phone.NUMBER;
    	String selection = Phone.NUMBER+" = ?";
    	try {
    		cursor = cr.query(Phone.CONTENT_URI, new String[]{projection}, 
    				selection, new String[]{String.valueOf(phoneNum)}, null);
    		if(cursor!=null) {
	    		if(cursor.moveToFirst()){
	    			number = cursor.getString(0);
	    			Log.i(TAG,"dev isContactsAll  strNumber = "+number);
	    			if(number.equals(phoneNum)){
	    				flag =false;
	    			}
	    		}
	    		else{
	    			flag =true;
	    		}
    		} else {
    			flag =true;
    		}
    	} finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return flag;
    }

    /**
     * Follows the same pattern against the provider's own contacts table, which is the list used
     * for the user-defined group.
     */
    private static boolean isContactsUserDefined(Context context, String phoneNum){
    	boolean flag=true;
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = null;
    	String number = null;
    	String projection = CONTACTS_NUMBER;
    	String selection = CONTACTS_NUMBER+" = ?";
    	try {
    		cursor = cr.query(CONTENT_URI_CONTACTS, new String[]{projection}, 
    				selection, new String[]{String.valueOf(phoneNum)}, null);
    		if(cursor!=null) {
	    		if(cursor.moveToFirst()){
	    			number = cursor.getString(0);
	    			Log.i(TAG,"dev isContactsUserDefined  strNumber = "+number);
	    			if(number.equals(phoneNum)){
	    				flag =false;
	    			}
	    		}
	    		else{
	    			flag =true;
	    		}
    		} else {
    			flag =true;
    		}
    	} finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return flag;
    }
    
    /**
     * Times are compared as strings, which orders them correctly only because both sides are
     * zero-padded "HH:mm". For example, now 23:30 with start 22:00 and end 06:00 takes the wrap
     * branch because "06:00" < "22:00", and "23:30" >= "22:00" returns true. When start equals
     * end, neither branch matches, so the result is false unless always is set.
     */
    private static boolean isTimeCompare(boolean status, boolean always, String start, String end){
    	if(status){
    		if(always){
    			return true;
    		}else{
    			if(start==null || end==null){
    				return false;
    			}
    		}
    		Time nowTime = new Time();    
    		nowTime.setToNow();    
    		int nowHour=nowTime.hour;
    		int nowMinute=nowTime.minute;
    		// Time.hour runs from 0 to 23, so range never exceeds "23:59" and the TIME_24_00 bound
    		// in the wrap branch always holds.
    		String range = getTimeFormat(nowHour)+":"+getTimeFormat(nowMinute);
    		Log.i(TAG,"dev timeCompare timeString = "+range);
    		if(end.compareTo(start)>0)
    		{
    			Log.i(TAG,"dev timeCompare EndTime.compareTo(StartTime) > 0");
    			
    			// Both ends are inclusive, so with start 09:00 and end 17:00, the minute 17:00
    			// counts but 17:01 does not.
    			if(range.compareTo(start)>=0 && range.compareTo(end)<=0){
    					return true;
    			}    		
    				
    			
    		}
    		else if(end.compareTo(start)<0)
    		{
    			// The range wraps past midnight
    			Log.i(TAG,"dev timeCompare EndTime.compareTo(StartTime) < 0");
    			if((range.compareTo(start) >=0 && (range.compareTo(TIME_24_00)<=0))
    					|| (range.compareTo(TIME_00_00)>=0 && range.compareTo(end)<=0) )
    					{
    						return true;
    					}
    			
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Pads to two digits, so 7 becomes "07" and 15 stays "15". Without padding, "9:05" would sort
     * after "10:00" in the string comparisons.
     */
    private static String getTimeFormat(int time){
    	String padded=null;
    	if(time<10){
    		padded="0"+String.valueOf(time);
    	}else{
    		padded=String.valueOf(time);
    	}
    	return padded;
    }
    
    public static boolean isScreenOn(Context context){
    	PowerManager pm =(PowerManager)context.getSystemService(Context.POWER_SERVICE);
    	boolean ret=pm.isScreenOn();
    	Log.i(TAG,"dev isScreenOn = "+ret);
    	return ret;
    }
    
    /**
     * Scans every row of the states table rather than querying by name. Unknown names are ignored,
     * and a repeated name keeps the last row's value. Missing keys keep their defaults (off, not
     * always, null times), which makes isTimeCompare return false.
     */
    public static boolean isHolidayMode(Context context){
    	boolean states=false;
    	boolean always=false;
    	String start=null;
    	String end=null;
    	ContentResolver cr = context.getContentResolver();
    	Cursor cursor = null;
    	try {
    		cursor = cr.query(CONTENT_URI_STATES, PROJECTION_STATES, 
    				null, null, null);
    		if(cursor!=null && cursor.moveToFirst()){
    			// moveToFirst only confirms the cursor is not empty; the loop then moves to each
    			// row by index, starting again at 0.
    			for(int i=0;i<cursor.getCount();i++){
        			cursor.moveToPosition(i);
        			String name=cursor.getString(1);
        			String value=cursor.getString(2);
        			if(name.equals(STATES_HOLIDAY_MODE)){
        				// Boolean.valueOf gives true only for "true" in any letter case; any other
        				// value, including null, gives false.
        				states = Boolean.valueOf(value).booleanValue();
        			}
        			else if(name.equals(STATES_HOLIDAY_MODE_ALWAYS)){
        				always = Boolean.valueOf(value).booleanValue();
        			}
        			else if(name.equals(STATES_HOLIDAY_MODE_TIME_START)){
        				start = value;
        				
        			}
        			else if(name.equals(STATES_HOLIDAY_MODE_TIME_END)){
        				end = value;
        				
        			}
        		}
    		}
    	} finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	Log.i(TAG,"dev isHolidayMode  HolidayModeStates = "+states);
    	Log.i(TAG,"dev isHolidayMode  HolidayModeAlwaysStates = "+always);
    	Log.i(TAG,"dev isHolidayMode  StartTime = "+start);
    	Log.i(TAG,"dev isHolidayMode  EndTime = "+end);
    	return isTimeCompare(states, always, start, end);
    }
    
    // Returns false only when the number belongs to the configured contacts group
    public static boolean isHolidayModeContacts(Context context, String phoneNum){
    	boolean ret = true;
    	String ContactsGroup=isContactsGroup(context);
    	// A missing setting or "none" means no contact is excluded, so true is returned without
    	// any contacts query. Values not recognised below also end up true.
    	if(ContactsGroup==null || ContactsGroup.equals(CONTACTS_NONE)){
    		Log.i(TAG,"dev isHolidayModeContacts = true");
    		ret = true;
    	}
    	else if(ContactsGroup.equals(CONTACTS_MY_COLLECTION)){
    		ret = isMyCollection(context, phoneNum);
    	}
    	else if(ContactsGroup.equals(CONTACTS_ALL)){
    		ret = isContactsAll(context, phoneNum);
    	}
    	else if(ContactsGroup.equals(CONTACTS_USER_DEFINED)){
    		ret = isContactsUserDefined(context, phoneNum);
    	}
    	else{
    		Log.i(TAG,"dev isHolidayModeContacts = true");
    		ret = true;
    	}
    	return ret;
    }
}
