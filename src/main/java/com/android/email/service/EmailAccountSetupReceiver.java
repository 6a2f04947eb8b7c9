/*
 * Stores one key/value pair from a broadcast into the private "CSCDATA_EmailAccountSetting"
 * preferences. onReceive must fill the fields with the extras TYPE and KEY before
 * writeOnSharedPreference reads them, together with the VALUE extra.
 */
package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.email.Log;

public class EmailAccountSetupReceiver extends BroadcastReceiver {
	private Context mContext;
	private int mIntValue;
	private boolean mBooleanValue;
	private String mStringValue;
	private String mType;
	private SharedPreferences mPrefs;
	SharedPreferences.Editor  mEditor;
	private String mKey;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences("CSCDATA_EmailAccountSetting", Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
		mType = intent.getStringExtra("TYPE");
		mKey = intent.getStringExtra("KEY");
		
		Log.d("EmalEAS/CSCReceiver ", "type=" + mType + " key=" + mKey);
		
		writeOnSharedPreference(intent);
	}
	
	private void writeOnSharedPreference(Intent intent) {
		// Type names match case-sensitively. An unknown type, or a null STRING value, puts nothing
		// but still commits. A missing INT value stores 0, and a missing BOOLEAN value stores
		// true.
		if("STRING".equals(mType)) {
			mStringValue = intent.getStringExtra("VALUE");
			if(mStringValue != null) {
				mEditor.putString(mKey, mStringValue);
			}
		} else if("INT".equals(mType)) {
			mIntValue = intent.getIntExtra("VALUE", 0);
			mEditor.putInt(mKey, mIntValue);
		} else if("BOOLEAN".equals(mType)) {
			mBooleanValue = intent.getBooleanExtra("VALUE", true);
			mEditor.putBoolean(mKey, mBooleanValue);
		}
		
		mEditor.commit();
		Log.d("EmalEAS/CSCReceiver ", "type=" + mType + " KEY_PRFS=" + mKey + " Value=" + mStringValue +"::Written_by_CSCEmailEAS");
	}
	
}
