/*
 * Backs list views of stored PGP keys. It queries a content provider for private or public key
 * rows and turns each cursor row into a list item. The integer flag given to a constructor picks
 * both the query (table, projection and filter) and the row layout that getView builds, so the
 * column indexes read later depend on that flag's projection. A single cursor is shared by all
 * accessors, and each one moves it to the requested position before reading. Checked state lives
 * in the parent ListView, which the adapter seeds from the account's default key and from a
 * selected id; the owner calls closeCursor to release the cursor.
 */
package com.android.pgp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPKeyUtil;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.pgp.PGPUserInfo;
import com.android.emailcommon.pgp.PrivateKey;
import com.android.emailcommon.pgp.PublicKey;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSecretKey;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class PGPCommonAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private ListView mParent = null;

	private PGPManager mPGPMgr = null;
	private PGPKeyManager mPGPKeyMgr = null;

	private int mFlag = 0x0;
	private String mUser = null;
	/**
	 * Key id that the key manager reports as the default for this account; getView compares each
	 * row's key id against it to pre-check that row.
	 */
	public long mDefaultkey = -1;
	/**
	 * Row id set by setSelectedRadioBtnId; resetCheckedItem checks only rows whose getItemId
	 * equals it. It stays 0 until it is set.
	 */
	private long mSelectedRadioBtnId ;
	/**
	 * Set once the default key has been checked in the encrypt-list layout, so later redraws no
	 * longer force that row checked and a user's uncheck persists.
	 */
	private boolean mIsFirstOpening = false;
	private ContentResolver cr = null;
	private Cursor mCursor = null ;
	/**
	 * Becomes true when a row is checked by default or by selection; callers read it through
	 * getRadioBtnStatus.
	 */
	private boolean mRadioBtnStatus = false;


	/**
	 * Builds the adapter for one account and runs the query for the flag immediately. A flag that
	 * matches no branch leaves mCursor null.
	 */
	public PGPCommonAdapter(Activity activity, ListView mList, String accntMailId, int flag) {
		cr = activity.getContentResolver();
		mFlag = flag;
		mUser = accntMailId;
		mParent = mList;
		mActivity = activity;
		Date now = new Date();
		// Despite its name, this holds seconds since the epoch: 1,700,000,123,456 ms becomes
		// 1,700,000,123, the same unit in which the expiry and creation columns are compared.
		long miliseconds = now.getTime() / 1000;

		mPGPMgr = new PGPManager(mActivity , true);
		mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
		mDefaultkey = mPGPKeyMgr.getDefaultKeyIdByEmailId(mUser);

		mInflater = (LayoutInflater) mList.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The flag selects which key table is queried and which columns are loaded
		if(mFlag == 65536 || mFlag == 65553 || mFlag == 65552) {
			List<String> columns = new ArrayList<String>();
			columns.add("_id");
			columns.add("c_key_id");
			columns.add("c_user_name");
			columns.add("c_email_id");
			columns.add("c_expiry");
			columns.add("c_is_default");
			String[] projection = columns.toArray(new String[columns.size()]);
			// In this branch the key id is column 1 and the email is column 3, which getView
			// relies on for these flags.
			mCursor = cr.query(PrivateKey.PrivateKeys.CONTENT_URI, projection, null, null, null);

		} else if(mFlag == 65537) {
			List<String> columns = new ArrayList<String>();
			columns.add("_id");
			columns.add("c_key_id");
			columns.add("c_user_name");
			columns.add("c_email_id");
			columns.add("c_expiry");
			String[] projection = columns.toArray(new String[columns.size()]);
			mCursor = cr.query(PrivateKey.PrivateKeys.CONTENT_URI, projection, null, null, null);
		} else if(mFlag == 4096 || mFlag == 4113 || mFlag == 4112) {
			List<String> columns = new ArrayList<String>();
			columns.add("c_id");
			columns.add("c_key_id");
			columns.add("c_user_name");
			columns.add("c_email_id");
			columns.add("c_expiry");
			columns.add("c_is_default");
			String[] projection = columns.toArray(new String[columns.size()]);
			mCursor = cr.query(PublicKey.PublicKeys.CONTENT_URI, projection, null, null, null);
		} else if(mFlag == 4097) {
			List<String> columns = new ArrayList<String>();
			columns.add("c_id");
			columns.add("c_key_id");
			columns.add("c_user_name");
			columns.add("c_email_id");
			columns.add("c_expiry");
			String[] projection = columns.toArray(new String[columns.size()]);
			mCursor = cr.query(PublicKey.PublicKeys.CONTENT_URI, projection, null, null, null);
		} else if(mFlag == 268435729) {

			// Here the key id is column 0 and the email is column 1, so getView reads indexes 0
			// and 1 for this flag and getItemId returns the key id instead of a row id.
			String[] projection = {
											"c_key_id",
											"c_email_id",
											"c_user_name",
											"c_expiry",
											"c_creation",
											"c_is_default"
												};

			// Keeps only this account's signing keys that have not yet expired and were already
			// created; a stored 0 in either column means no limit. The email is bound as an
			// argument, while the time is written into the text.
			String selection = "c_email_id= ?"
										+ " AND c_can_sign=1"
										+ " AND ( c_expiry > '" + miliseconds + "' OR "
													+ " c_expiry= '0')"
										+" AND ( c_creation < '" + miliseconds + "' OR "
												  + " c_creation= '0') ";

			String[] selectionArgs = { accntMailId };
			mCursor = cr.query(PrivateKey.PrivateKeys.CONTENT_URI, projection, selection, selectionArgs, null);
		}else if(mFlag == 268435473) {

			String[] projection = {
											"c_key_id",
											"c_email_id",
											"c_user_name",
											"c_expiry",
											"c_creation",
											"c_is_default",
											"c_can_encrypt"
												};

			// Uses the same time window over every encryption-capable public key, with no email
			// filter, so all recipient keys are offered.
			String selection = "c_can_encrypt=1 AND" +
					" ( c_expiry > '" + miliseconds + "' OR "
									 + "c_expiry = '0')  AND" +
					" ( c_creation < '" + miliseconds + "' OR "
					  	  + " c_creation= '0') ";

			mCursor = cr.query(PublicKey.PublicKeys.CONTENT_URI, projection, selection, null, null);
		}  else if(mFlag == 268435456) {

			String[] projection = {
											"publickeys.c_id",
											"publickeys.c_key_id",
											"publickeys.c_user_name",
											"publickeys.c_email_id",
											"publickeys.c_expiry",
											"publickeys.c_is_default"
												};

			// Columns are qualified with the publickeys table name, and only keys for this
			// account's email are returned.
			String selection = "publickeys.c_email_id= ?";

			mCursor = cr.query(PublicKey.PublicKeys.PUB_INNERJOIN_URI, projection, selection, new String[]{accntMailId}, null);
		}

	}

	@SuppressWarnings({ "unchecked" })
	public PGPCommonAdapter(Activity activity, ListView mList, String accntMailId, Object whereArgs, int flag) {
		cr = activity.getContentResolver();
		mFlag = flag;
		mUser = accntMailId;
		mParent = mList;
		mActivity = activity;
		Date now = new Date();
		long miliseconds = now.getTime() / 1000;


		mPGPMgr = new PGPManager(mActivity , true);
		mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
		mDefaultkey = mPGPKeyMgr.getDefaultKeyIdByEmailId(mUser);

		mInflater = (LayoutInflater) mList.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(mFlag == 268439825){
			Vector<Long> keyIds = (Vector<Long>) whereArgs;

				String[] projection = {
						"c_key_id",
						"c_email_id",
						"c_user_name",
		                "c_expiry",
		                "c_is_default"
		                };

			   // Builds the filter text from the same expiry and creation window followed by an IN
			   // list of the ids. For ids [5, 7, 9] the loop adds " AND ( c_key_id in ('5' ,'7'
			   // ,'9' ))". An empty vector adds no id clause, so every key inside the window is
			   // returned.
			   StringBuffer queryPart = new StringBuffer();

			   queryPart.append("( ").append("c_expiry").append(" > ")
			   .append("'").append(miliseconds).append("' OR ").append("c_expiry")
			   .append("= '0')").append(" AND ( ")
			   .append("c_creation").append(" < ").append("'").append(miliseconds)
			   .append("' OR ").append("c_creation").append("= '0') ");

			   int size = keyIds.size();

				for(int i=0; i< size; i++){
				  if(i == 0) {
				   queryPart.append(" AND ( ").append("c_key_id").
				   append(" in ('").append(keyIds.elementAt(i)).append("'");
				  } else if(i==keyIds.size()-1) {
				   queryPart.append(" ,'").append(keyIds.elementAt(i)).append("' ))");
				  } else {
				   queryPart.append(" ,'").append(keyIds.elementAt(i)).append("'");
				  }
				}
				// a single key id still needs the closing brackets
				if(size == 1) {
				   queryPart.append(" ))");
				}

			   mCursor = cr.query(PrivateKey.PrivateKeys.CONTENT_URI,
					   			projection, queryPart.toString(), null, null);

		}
	}

	/**
	 * Shows everything from " <" onward as the email, so "Name <addr>" shows "<addr>"; without
	 * that separator the whole text is shown. The name view is filled from cursor column 2 rather
	 * than from userID, so the cursor must already be on the row. A null userID leaves both views
	 * untouched.
	 */
	public final void setUserInfo(TextView userEmail, TextView userName, String userID){
		if(userID != null){
			String user_id[] = userID.split(" <", 2);
			String username = user_id[0];
			if(user_id.length > 1) {
				userEmail.setText("<" + user_id[1]);
			} else {
				userEmail.setText(username);
			}
			userName.setText(mCursor.getString(2));
		}
	}

	/**
	 * Returns a validity code and fills the expiry view. The code starts at 33 and becomes 3 when
	 * there is no key manager. Otherwise it comes from PGPKeyUtil, using the secret key's public
	 * part or the public key depending on the flag's type; an exception keeps 33. A flag of
	 * neither type returns 4 without touching the view. An expiry of 0 or less shows the no-expiry
	 * text and keeps 33.
	 */
	public final int setValidity(TextView tExpiryDate, long expiry, long tempKeyId){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Calendar calendarExpiry = Calendar.getInstance();
		int isKeyValid = 33;
		if(mPGPKeyMgr == null) {
			isKeyValid = 3;
		}
		else if(expiry > 0) {
			try {
				if( PGPString.isPrivateType(mFlag) ) {
					PGPSecretKey secKey = mPGPKeyMgr.getSecretKey(tempKeyId);
					if(secKey!= null) {
						isKeyValid = PGPKeyUtil.getKeyValidity(secKey.getPublicKey());
					}
				} else if( PGPString.isPublicType(mFlag)||mFlag == 268435456) {
					isKeyValid = PGPKeyUtil.getKeyValidity(mPGPKeyMgr.getPublicKey(tempKeyId));
				} else {
					return 4;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			// Expiry is stored in seconds, so 1,800,000,000 becomes 1,800,000,000,000 ms for the
			// calendar.
			long miliseconds = expiry * 1000;
			calendarExpiry.setTimeInMillis(miliseconds);

			// Code 34 adds the expired label after the formatted date.
			if(34  == isKeyValid){
				tExpiryDate.setText( mActivity.getString(R.string.expiry) + ": "
						+ sdf.format(calendarExpiry.getTime())+" ("
						+mActivity.getString(R.string.pgp_expired)+")");
			} else {
				tExpiryDate.setText( mActivity.getString(R.string.expiry) + ": "
						+ sdf.format(calendarExpiry.getTime()));
			}

		} else{
			tExpiryDate.setText(mActivity.getString(R.string.key_no_expiry));
		}
		return isKeyValid;

	}

	/**
	 * Shows the key id in hex after "0x", formatted by PGPKeyUtil.
	 */
	public void setKeyID(TextView keyId, long tempKeyId){
		keyId.setText(mActivity.getString(R.string.key_id) + ": 0x"
				+ PGPKeyUtil.getHexKeyID(tempKeyId));
	}


	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View view = null;
		mCursor.moveToPosition(position);

		if((mFlag == 4097)||
				(mFlag == 4112)||
				(mFlag == 4113)||
				(mFlag == 65553)||
				(mFlag == 65537) ||
				(mFlag == 65552)){
			view = mInflater.inflate(R.layout.list_key_item_delete_view, null);
			TextView userName = (TextView) view.findViewById(R.id.key_user_name);
			TextView userEmail = (TextView) view.findViewById(R.id.key_user_email);
			TextView keyId = (TextView) view.findViewById(R.id.user_key_id);
			TextView tExpiryDate = (TextView) view.findViewById(R.id.key_expiry);
			CheckBox chckBox = (CheckBox) view.findViewById(R.id.selected);

			userName.setTextColor(Color.BLACK);

			setUserInfo(userEmail, userName, mCursor.getString(3));

			long tempKeyId = mCursor.getLong(1);
			setKeyID(keyId, tempKeyId);

			setValidity(tExpiryDate, mCursor.getLong(4), tempKeyId);

			chckBox.setChecked(mParent.isItemChecked(position));

		} else if((mFlag == 65536)||(mFlag == 4096) ){

			view = mInflater.inflate(R.layout.list_priv_key_item, null);
			TextView userName = (TextView) view.findViewById(R.id.key_user_name);
			TextView userEmail = (TextView) view.findViewById(R.id.key_user_email);
			TextView keyId = (TextView) view.findViewById(R.id.user_key_id);
			TextView tExpiryDate = (TextView) view.findViewById(R.id.key_expiry);

			userName.setTextColor(Color.BLACK);

			setUserInfo(userEmail, userName, mCursor.getString(3));

			long tempKeyId = mCursor.getLong(1);
			setKeyID(keyId, tempKeyId);

			setValidity(tExpiryDate, mCursor.getLong(4), tempKeyId);

		} else if(mFlag == 268435729){

			view = mInflater.inflate(R.layout.pgp_common_list, null);
			TextView userName = (TextView) view.findViewById(R.id.key_user_name);
			TextView userEmail = (TextView) view.findViewById(R.id.key_user_email);
			TextView keyId = (TextView) view.findViewById(R.id.user_key_id);

			userName.setTextColor(Color.BLACK);
			userEmail.setTextColor(Color.BLACK);

			setUserInfo(userEmail, userName, mCursor.getString(1));

			long tempKeyId = mCursor.getLong(0);
			setKeyID(keyId, tempKeyId);

		} else if(mFlag == 268435473){

			view = mInflater.inflate(R.layout.pgp_encrypt_list, null);

			TextView userName =(TextView)view.findViewById(R.id.key_user_name);
			TextView userEmail =(TextView)view.findViewById(R.id.key_user_email);
			userName.setTextColor(Color.BLACK);
			userEmail.setTextColor(Color.BLACK);
			TextView keyId = (TextView) view.findViewById(R.id.user_key_id);
			CheckBox chckBox = (CheckBox) view.findViewById(R.id.selected);

			setUserInfo(userEmail, userName, mCursor.getString(1));

			long tempKeyId = mCursor.getLong(0);
			setKeyID(keyId, tempKeyId);

			// Only the first render that reaches the default key checks it in the ListView; after
			// that, the ListView's state alone decides.
			if(!mIsFirstOpening)  {

				if(mDefaultkey == tempKeyId){
					chckBox.setChecked(true);
					mParent.setItemChecked(position, true);
					mIsFirstOpening = true;
				}
			}
			chckBox.setChecked(mParent.isItemChecked(position));

		} else if(mFlag == 268439825){

			view = mInflater.inflate(R.layout.pgp_common_list, null);
			TextView userName = (TextView) view.findViewById(R.id.key_user_name);
			TextView userEmail = (TextView) view.findViewById(R.id.key_user_email);

			userName.setTextColor(Color.BLACK);
			userEmail.setTextColor(Color.BLACK);

			TextView keyId = (TextView) view.findViewById(R.id.user_key_id);

			setUserInfo(userEmail, userName, mCursor.getString(1));

			long tempKeytemp = mCursor.getLong(0);
			setKeyID(keyId, tempKeytemp);

		} else if(mFlag == 268435456){

			view = mInflater.inflate(R.layout.pgp_default_key_list, null);
			TextView userName = (TextView) view.findViewById(R.id.key_user_name);

			userName.setTextColor(Color.BLACK);
			TextView userEmail = (TextView) view.findViewById(R.id.key_user_email);
			TextView keyId = (TextView) view.findViewById(R.id.user_key_id);
			TextView tExpiryDate = (TextView) view.findViewById(R.id.key_expiry);

			RadioButton radiobtn = (RadioButton) view.findViewById(R.id.radio_btn);
			setUserInfo(userEmail, userName, mCursor.getString(3));

			long mkeyId = mCursor.getLong(1);
			setKeyID(keyId, mkeyId);

			int tempEx = setValidity(tExpiryDate, mCursor.getLong(4), mkeyId);
			// The default key is pre-checked only while nothing is checked yet, so a choice the
			// user makes later is not overridden.
			int nChecked = mParent.getCheckedItemCount();

			if(mDefaultkey == mkeyId && nChecked == 0) {
				if(radiobtn != null) {
					radiobtn.setChecked(true);
				}
				mParent.setItemChecked(position, true);
				mRadioBtnStatus = true;
			}
			boolean isChecked = mParent.isItemChecked(position);

			// Rows whose code is not 33 lose their radio button unless they are already checked;
			// isEnabled also disables these rows.
			if((33  != tempEx) && !isChecked){
				if(radiobtn != null) {
					radiobtn.setVisibility(View.GONE);
				}
			}

			if(radiobtn != null) {
				radiobtn.setChecked(isChecked);
			}

		}
		return view;
	}

	@Override
	public final Object getItem(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getString(3);
	}

	@Override
	public final int getCount() {
		return mCursor.getCount();
	}

	   @Override
	   public boolean isEnabled(int position) {
		   boolean isEnable = true;
		   if(mFlag == 268435456){
			   try {
				mCursor.moveToPosition(position);
				if(33 != (PGPKeyUtil.getKeyValidity(mPGPKeyMgr.getPublicKey(mCursor.getLong(1))))) {
					isEnable = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (PGPException e) {
				e.printStackTrace();
			}
		   }
		   return isEnable;
	   }


	@Override
	public final long getItemId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(0);
	}

	/**
	 * Returns the same value as getItemId.
	 */
	public final long getItemAtPosition(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(0);
	}

	/**
	 * Passes cursor columns 2 and 1 to PGPUserInfo; for flags whose projection starts with
	 * c_key_id, these are the user name and the email.
	 */
	public PGPUserInfo getUserInfo(int position){
		mCursor.moveToPosition(position);
		PGPUserInfo userInfo = new PGPUserInfo(mCursor.getString(2), mCursor.getString(1));
		return userInfo;
	}

	/**
	 * Reruns the cursor's query, then re-derives the ListView's checked rows from the selected id,
	 * because row positions may have shifted.
	 */
	public final void rebuild(){
		mCursor.requery();
		resetCheckedItem();
	}

	/**
	 * Leaves checked only the rows whose id equals the selected id and clears all others;
	 * mRadioBtnStatus ends true only if such a row exists.
	 */
	public void resetCheckedItem(){
		mRadioBtnStatus = false;
		int size = mCursor.getCount();

		for (int i = 0; i < size; i++) {
			if(getItemId(i) == getSelectedRadioBtnId()) {
				mRadioBtnStatus = true;
			}
			mParent.setItemChecked(i, getItemId(i) == getSelectedRadioBtnId());
		}
	}

	/**
	 * Syncs a row's checkbox, when the layout has one, with the ListView's checked state.
	 */
	public final void setItemStatus(View view, int position) {
		CheckBox chckBox = (CheckBox) view.findViewById(R.id.selected);
		if(chckBox != null) chckBox.setChecked(mParent.isItemChecked(position));
	}

	public final void closeCursor(){
		if(mCursor != null){
			mCursor.close();
		}
	}

	/**
	 * Also sets the status to true, even before resetCheckedItem confirms that a matching row
	 * exists.
	 */
	public void setSelectedRadioBtnId(long id){
		mSelectedRadioBtnId = id;
		mRadioBtnStatus = true;
	}

	public long getSelectedRadioBtnId(){
		return mSelectedRadioBtnId;
	}

	public boolean getRadioBtnStatus(){
		return mRadioBtnStatus;
	}


}
