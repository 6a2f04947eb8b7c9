package com.android.email.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Directory;
import android.text.TextUtils;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.setup.LDAPClientSettings;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.EmailContent;
import com.samsung.ldapInterface.LDAPAttributeData;
import com.samsung.ldapInterface.LDAPResponseData;
import com.samsung.ldapInterface.LDAPService;
import com.samsung.ldapInterface.LDAPSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LdapDirectoryProvider extends ContentProvider
{
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private boolean mIsBound;
    private Message message = null;
    LDAPSettings ldapSetting = null;

    Messenger mMessenger = new Messenger(new IncomingHandler(this));

    private Messenger mService = null;

    private int sendingValue = 0;
    private boolean mIsResponsed = false;
    private boolean mIsResultReturned = true;
    private int moreSearchResultCount = 0;
    private boolean mIsRemainedResults = false;
    private ArrayList<LDAPResponseData> lDAPAttributeDataRespObjArray;
    private LDAPAttributeData ldapAttributeDataObj;
    private LdapResult ldapResult = new LdapResult();
    private boolean mIsLoadMore = false;
    private boolean mIsCertificateResponsed = false;

    static final int LDAP_CERTIFICATE = 5;

    public static final Uri EMAIL_SEARCH_URI = Uri
	    .parse("content://com.android.email.directory.provider/emailsearch/");
    public static final Uri RESOLVERECIPIENTS_URI = Uri.parse("content://com.android.email.directory.provider/resolverecipients/");
    public static final Uri RIC_URI = Uri.parse("content://com.android.email.directory.provider/recipientInformation cache/");
    public static final Uri CERTIFICATE_SEARCH_URI = Uri.parse("content://com.android.email.directory.provider/certificate/*");
    public static int LDAP_CERTIFICATE_TIMEOUT = 15000;

    final HashMap<String, Long> mAccountIdMap = new HashMap<String, Long>();

	static class IncomingHandler extends Handler {

		WeakReference<LdapDirectoryProvider> viewHelper;

		public IncomingHandler(LdapDirectoryProvider view) {
		    viewHelper = new WeakReference<LdapDirectoryProvider>(view);
		}

		@Override
        public void handleMessage(Message msg) {
		    if(viewHelper == null) return;
		    LdapDirectoryProvider provider = viewHelper.get();
		    if(provider == null) return;
			switch (msg.what) {
			case 1106:
			    break;
			case 1107:
			    provider.message = null;
			    return;
			case 1109:
			case 1110:
			case 1111:
			case 1112:
			    return;
			case 1115:
			    Log.println("kys LDAPService.MSG_LDAP_SEARCH_MORE_RESP:");
			    break;
			case 1214:
			    // wake the certificate search waiting in query()
			    synchronized (provider) {
			        provider.mIsCertificateResponsed = true;
			        provider.notify();
			    }
			    Log.d(TAG, "LDAP CERTIFICATE SEARCH RESPONSE");
			    return;
			default:
			    super.handleMessage(msg);
			    return;
			}
			// keep a copy of the search response for query() to process
			provider.message = Message.obtain();
			provider.message.arg1 = msg.arg1;
			provider.message.arg2 = msg.arg2;
			provider.message.setData(msg.getData());
			provider.mIsResponsed = true;
        }
	}

    private ServiceConnection mConnection = new ServiceConnection() {
	public void onServiceConnected(ComponentName className,
		IBinder service) {
	    Log.println("LdapSettingsApp.mConnection.new ServiceConnection() {...}.onServiceConnected()");
	    if (mService == null) {
		mService = new Messenger(service);
	    }
	    try {
		Message msg = Message.obtain(null, 1);
		msg.replyTo = mMessenger;
		mService.send(msg);
	    }
	    catch (RemoteException e) {
	    }
	}

	public void onServiceDisconnected(ComponentName name) {
	    Log.println("LdapSettingsApp.mConnection.new ServiceConnection() {...}.onServiceDisconnected()");
	    mService = null;
	}
    };

    @Override
    public boolean onCreate() {
		return true;
    }

    private static final String TAG = "LdapDirectoryProvider";
    private static final int LDAP_DIRECTORIES = 0;
    private static final int LDAP_CONTACT = 1;
    private static final int LDAP_CONTACT_WITH_ID = 2;
    private static final int LDAP_CONTACT_WITH_ID_EXTERNAL = 3;
    private static final int LDAP_EMAIL = 4;

    static {
		sURIMatcher.addURI("com.android.email.directory.provider", "directories",
		        LDAP_DIRECTORIES);
		sURIMatcher.addURI("com.android.email.directory.provider", "contacts/filter/*",
		        LDAP_CONTACT);
		sURIMatcher.addURI("com.android.email.directory.provider", "data/emails/filter/*",
		        LDAP_EMAIL);
		sURIMatcher.addURI("com.android.email.directory.provider", "contacts/lookup/*/entities",
		        LDAP_CONTACT_WITH_ID);
		sURIMatcher.addURI("com.android.email.directory.provider", "contacts/lookup/*/#/entities",
		        LDAP_CONTACT_WITH_ID_EXTERNAL);
        sURIMatcher.addURI("com.android.email.directory.provider", "certificate/*",
                LDAP_CERTIFICATE);
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (mService == null) {
            Log.println("LDAP mService is null");
            connectToService();
        } else {
            Log.println("LDAP mService is connected");
        }

        if (projection == null) {
            Log.println("projection is null");
            return null;
        }
        Cursor cursor;

        final int match = sURIMatcher.match(uri);
        
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);  
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);

        Log.d(TAG,"kys LDAP query start: "+uri);
        Log.d(TAG,"kys LDAP query match: "+match);

        uri.getQueryParameter("account_name");

        querySwitch:
        switch (match) {
            case LDAP_DIRECTORIES:
            {
                System.out.println("kys start query LDAP_DIRECTORIES ");
                final Context context = getContext();
                AccountManager mAccountManager = AccountManager.get(context);                 
                Account[] accounts = mAccountManager.getAccountsByType("com.android.ldap");
                String serverName=null;
                final MatrixCursor directoryCursor = new MatrixCursor(projection);
                            
                if(accounts!=null){
                // m only advances once a row has been filled without error
                int m = 0;
                for (Account account : accounts) {
                	
                	System.out.println("kys start query LDAP_DIRECTORIES loop =  " + m);
                	System.out.println("kys start query LDAP_DIRECTORIES accounts[] name =  " + accounts[m].name);
                	
                    Object[] row = new Object[projection.length];
                   try{
                    serverName = accounts[m].name;
                   
                    for (int i = 0; i < projection.length; i++) {
                        final String column = projection[i];
                   
                        if (column.equals(Directory.ACCOUNT_NAME)) {
                            row[i] = serverName;
                            System.out.println("kys start query LDAP_DIRECTORIES Server =  " + row[i]);
		        } else if (column.equals(Directory.ACCOUNT_TYPE)) {
		            row[i] = "com.android.ldap";
		        } else if (column.equals(Directory.TYPE_RESOURCE_ID)) {
		        	final int LdapName = R.string.ldap;
		            row[i] = LdapName;
		        } else if (column.equals(Directory.DISPLAY_NAME)) {
		            row[i] = serverName;
		            System.out.println("kys start query LDAP_DIRECTORIES DISPLAY_NAME =  " + row[i]);
                        } else if (column.equals(Directory.EXPORT_SUPPORT)) {
		            row[i] = Directory.EXPORT_SUPPORT_ANY_ACCOUNT;
                        } else if (column.equals(Directory.SHORTCUT_SUPPORT)) {
		            row[i] = Directory.SHORTCUT_SUPPORT_NONE;
		        }
		    }
                    m++;
                   }catch (NullPointerException e) {	
                   }
                   directoryCursor.addRow(row);
                   }
                }
		cursor = directoryCursor;
                System.out.println("kys end query LDAP_DIRECTORIES ");
                break;
            }

            case LDAP_EMAIL:
            case LDAP_CONTACT:
            {
		Bundle b = new Bundle();

                final Context context = getContext();
                String userNameStr="";
                String paswordStr="";
                String hostIPStr="";
                int portNumStr=-1;
                String dnStr="";
		Boolean isAnonymousCheck = false,useSSLCheck = false;
		int trustAll = 0;
		
    		// wait up to ten seconds for a previous search to finish
    		synchronized (this) {
    		    int count = 0;
    		    while (mIsResultReturned != true) {
    		        try {
    		            wait(1000);
    		            count++;
    		            if (count == 10) {
                                mIsResultReturned = true;
	                    }
                        } catch (InterruptedException ie) {
		        }
    		    }
                mIsResultReturned = false;
                mIsResponsed = false;
    		}

			System.out.println("kys start query LDAP_EMAIL/LDAP FILTER ");
                        
                        final String filter = uri.getLastPathSegment();
                        if (filter == null || filter.trim().length() < 2) {
				mIsResultReturned = true;
                                cursor = null;
                                break;
                        }
                        final String targetAddress = uri.getQueryParameter("account_name");
                        Message msg = null;
                        System.out.println("kys query LDAP_EMAIL/LDAP FILTER targetAddress = " + targetAddress);


                    //process query parameter
                    ldapAttributeDataObj = new LDAPAttributeData();
                    String limitString = uri.getQueryParameter("limit");
                    int limit = 20;
                    int Value = 0;
                    if (limitString != null) {
                        limit = 0;
                         try {
                             limit = Integer.parseInt(limitString);
                         } catch (NumberFormatException e) {
                         }

                        if (limit <= 0) {
                            throw new IllegalArgumentException("Limit not valid: " + limitString);
                        }
                    }

                    if(limit <= 15) {
			mIsResultReturned = true;
                        cursor = null;
                        break;
                    } else if (limit > 20) {
                        msg = Message.obtain(null,1016,sendingValue,Value);
                        mIsLoadMore = true;
                        b.putSerializable("AttributeObj", ldapAttributeDataObj);
                    } else {
                        msg = Message.obtain(null,1006,sendingValue,Value);
                        mIsLoadMore = false;
                        String test = filter + "*";
                        ldapAttributeDataObj.ldapAddAttribute("cn",test);
                        b.putSerializable("AttributeObj", ldapAttributeDataObj);
               	    }     
                   try {
                        userNameStr = LDAPClientSettings.getLDAPUsername(context, targetAddress);
                        paswordStr = LDAPClientSettings.getLDAPPassword(context, targetAddress);
                        hostIPStr = LDAPClientSettings.getLDAPServer(context, targetAddress);
                        dnStr = LDAPClientSettings.getLDAPBaseDN(context, targetAddress);
			            trustAll = LDAPClientSettings.getLDAPTrustALL(context, targetAddress);

			            final Context mContext = getContext();
			            if (mContext != null) {
			                String anony = mContext.getString(R.string.ldap_client_settings_anonymous);
			                if (userNameStr != null && userNameStr.contains(anony)) {
			                    isAnonymousCheck = true;
					    mIsResultReturned = true;
			                    cursor = null;
					    break;
			                }
		                }

			            portNumStr = LDAPClientSettings.getLDAPPort(context, targetAddress);
			            int checkSSL = LDAPClientSettings.getLDAPSSL(context, targetAddress);

			            if (checkSSL ==1) {
			                useSSLCheck = true;
			            } else {
			                useSSLCheck = false;
			            }
			        } catch (NullPointerException e) {
		            }
			
			if (ldapSetting == null) {
			    ldapSetting = new LDAPSettings();
			} else {
                ldapSetting = null;
			    ldapSetting = new LDAPSettings();
			}                   
                ldapSetting.setLdapUsername(userNameStr);
                ldapSetting.setLdapPassword(paswordStr);
                ldapSetting.setLdapHost(hostIPStr);
                ldapSetting.setLdapPort(portNumStr);
				ldapSetting.setAnonymous(isAnonymousCheck);
				ldapSetting.setSSL(useSSLCheck);
				ldapSetting.setTrustAll(trustAll);
				if (useSSLCheck) {
				    ldapSetting.setCertificatePath(R.raw.bkscert);
				}
                ldapSetting.setDN(dnStr);

                b.putSerializable("ConnectionSettingObj", ldapSetting);

                msg.setData(b);
                msg.replyTo = mMessenger;
                sendingValue = hashCode();

                try {
                    if (mService != null) {
                        mService.send(msg);
                    }
                } catch (NullPointerException e) {
                } catch (RemoteException e) {
                    mIsResponsed = true;
                }

                //wait until the service responds
                synchronized (this) {
                    int count = 0;
                    while (mIsResponsed != true) {
                        try {
                            wait(1000);
                            count++;
                            if (count == 10) {
                                mIsResponsed = true;
                            }
                        } catch (Exception e) {
			    cursor = null;
                            break querySwitch;
                        }
                    }
                }
                if (!mIsLoadMore) {
                    ldapResult.ldapData.clear();
                    mIsRemainedResults = false;
                }
         	ProcessFromDataHandler(message);
                mIsResponsed = false;
                mIsResultReturned = true;
                                message = null;

                if(ldapResult != null) {
			System.out.println("kys end query LDAP_EMAIL/LDAP FILTER : return buildLdapResultCursor");
                	cursor = buildLdapResultCursor(projection, ldapResult,mIsRemainedResults);
            	} else {
                	cursor = null;
            	}
                break;
            }

            case LDAP_CONTACT_WITH_ID:
            case LDAP_CONTACT_WITH_ID_EXTERNAL:
            { 
                String accountName = uri.getQueryParameter("account_name");
                System.out.println("kys start query LDAP_CONTACT / LDAP_CONTACT_WITH_ID");
                System.out.println("kys start query LDAP_CONTACT / LDAP_CONTACT_WITH_ID  accountName = " + accountName);
                if (accountName == null) {
                    System.out.println("kys query LDAP_CONTACT / LDAP_CONTACT_WITH_ID  accountName = null  return null");
                    cursor = null;
                    break;
                }

                final LdapProjection LdapProjection = new LdapProjection(projection);
                MatrixCursor matrixCursor = new MatrixCursor(projection);
                cursor = matrixCursor;
                List<String> pathSegments = uri.getPathSegments();

                String lookupKey = pathSegments.get(2);
                Log.d("jdoe",lookupKey);
                long contactId = 1;
                if (match == LDAP_CONTACT_WITH_ID_EXTERNAL) {
                   try {
                       contactId = Long.parseLong(pathSegments.get(3));
                   } catch (NumberFormatException e) {
                       e.printStackTrace();
                   }
                }

                // the lookup key carries the contact's attributes as a packed string
                PackedString ps = new PackedString(lookupKey);
                String displayName = ps.get("displayName");

                LDAPContactRow.addEmailAddress(matrixCursor, LdapProjection, contactId, 
                   lookupKey, accountName, displayName, ps.get("emailAddress"));
                LDAPContactRow.addPhoneRow(matrixCursor, LdapProjection, contactId,
                   lookupKey, accountName, displayName,
                   ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ps.get("homePhone"));
                LDAPContactRow.addPhoneRow(matrixCursor, LdapProjection, contactId,
                   lookupKey, accountName, displayName,
                   ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ps.get("workPhone"));
                LDAPContactRow.addPhoneRow(matrixCursor, LdapProjection, contactId,
                   lookupKey, accountName, displayName,
                   ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ps.get("mobilePhone"));
                LDAPContactRow.addNameRow(matrixCursor, LdapProjection, contactId,
                   lookupKey, accountName, displayName, ps.get("firstName"), ps.get("lastName"));
                LDAPContactRow.addDataRow(matrixCursor, LdapProjection, contactId,
                   lookupKey, accountName, displayName, ps);

                break;
            }

            case LDAP_CERTIFICATE: {
                final Context context = getContext();
                Cursor accountCursor = context.getContentResolver().query(EmailContent.LDAPAccountColumns.CONTENT_URI,null,null,null,null);
                if (accountCursor.getCount() == 0) {
                accountCursor.close();
                cursor = null;
                break;
                }
                Bundle attributeData = new Bundle();
                String userNameStr=null, paswordStr = null, hostIPStr= null, dnStr=null;
                int portNumStr=-1, trustAll =0;
		Boolean isAnonymousCheck = false;
		Boolean useSSLCheck = false;
                ldapAttributeDataObj = new LDAPAttributeData();
                ldapAttributeDataObj.ldapAddAttribute("email", selectionArgs[0]);
                attributeData.putSerializable("AttributeObj", ldapAttributeDataObj);

            // try each LDAP account until one yields a cached certificate
            if(accountCursor.moveToFirst()) {

                int count = accountCursor.getCount();
            
                for (int i=0; i<count; i++) {

                userNameStr = accountCursor.getString(accountCursor.getColumnIndex("UserName"));
                paswordStr = accountCursor.getString(accountCursor.getColumnIndex("Password"));
                if (paswordStr != null && paswordStr.length() > 0) {
                    paswordStr = AESEncryptionUtil.AESDecryption(paswordStr);
                }                        
                hostIPStr = accountCursor.getString(accountCursor.getColumnIndex("LDAPServer"));
                dnStr = accountCursor.getString(accountCursor.getColumnIndex("BaseDN"));
                portNumStr = accountCursor.getInt(accountCursor.getColumnIndex("Port"));

                trustAll = accountCursor.getInt(accountCursor.getColumnIndex("trustAll"));
                if(accountCursor.getInt(accountCursor.getColumnIndex("SSL")) == 1) {
                useSSLCheck = true;
                } else {
                useSSLCheck = false;
                }
                ldapSetting = null;
                ldapSetting = new LDAPSettings();
                ldapSetting.setLdapUsername(userNameStr);
                ldapSetting.setLdapPassword(paswordStr);
                ldapSetting.setLdapHost(hostIPStr);
                ldapSetting.setLdapPort(portNumStr);
                ldapSetting.setAnonymous(isAnonymousCheck);
		        ldapSetting.setSSL(useSSLCheck);
		        ldapSetting.setTrustAll(trustAll);
				if (useSSLCheck) {
				    ldapSetting.setCertificatePath(R.raw.bkscert);
				}
                ldapSetting.setDN(dnStr);
                
                attributeData.putSerializable("ConnectionSettingObj", ldapSetting);
                // cleared before each request, so a late response to an earlier one is not taken
                mIsCertificateResponsed = false;
                Message msg = Message.obtain(null,1213,sendingValue,0);
                msg.setData(attributeData);
                msg.replyTo = mMessenger;
                sendingValue = hashCode();

                try {
                    if (mService != null) {
                        mService.send(msg);
                    }
                } catch (NullPointerException e) {
                   Log.println("kys NullPointerException");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                synchronized (this) {
                    try {
                        Log.println("Ldap Certificate Search wait() starts");
                        if (!mIsCertificateResponsed) {
                            wait(LDAP_CERTIFICATE_TIMEOUT);
                        }
                        Log.println("Ldap Certificate Search wait() ends");
                    } catch (Exception e) {
                            e.printStackTrace();    
                    }
                }

                cursor = context.getContentResolver().query(EmailContent.CertificateCacheColumns.CONTENT_URI,
                       null, selection, selectionArgs, null);
                if(cursor.getCount() > 0) {
                    accountCursor.close();
                    break querySwitch;
		} else {
		    cursor.close();
		    accountCursor.moveToNext();
		}
            }
            }
            accountCursor.close();
            cursor = null;
            break;
            }

            default:
                System.out.println("kys LDAP query end : return null");
                return null;
        }
        return cursor;
    }

    private void ProcessFromDataHandler(Message msg) {

	if(msg == null) return;
	Log.println("kys LDAPService.MSG_LDAP_SEARCH_CONTACT_RESP:");
	Log.println("*********************************************************");

	if(msg.arg1 != 1207) {
	    Log.println("msg.arg2 = " + msg.arg2);
	    Log.println("kys if msg.arg1 = " + msg.arg1);
	    Log.println("kys if msg.arg2 = " + msg.arg2);
	} else {
	    Bundle b = msg.getData();
	    b.setClassLoader(getContext().getClassLoader());
	    moreSearchResultCount = b.getInt("MoreSearchResultCount");

	    Log.println("kys else msg.arg1 = " + msg.arg1);
	    Log.println("kys else msg.arg2 = " + msg.arg2);
					            
	    if(moreSearchResultCount > 0) {
		mIsRemainedResults = true;
		Log.println("kys moreSearchResultCount = " + moreSearchResultCount);
	    } else {

		mIsRemainedResults = false;
	    }
        
        try {
            lDAPAttributeDataRespObjArray = (ArrayList<LDAPResponseData>) b.getSerializable("serviceListObj");

        String cnStr = null;
        String snStr = null;
        String emailStr = null;

	if (!mIsLoadMore) {
	    ldapResult.ldapData.clear();
	}

	int mLDAPAttributeDataRespObjArraySize = lDAPAttributeDataRespObjArray.size();
        for(int i=0;i<mLDAPAttributeDataRespObjArraySize;i++) {
            LdapResult.LdapData ldapData = new LdapResult.LdapData();
            cnStr = null;
            snStr = null;
            emailStr = null;
	    LDAPResponseData lObj = lDAPAttributeDataRespObjArray.get(i);
			
            int mLdapAttributeValueSize = lObj.getLdapAttributeName().size(); //No. of Attribute Values
            ArrayList<String[]> strNew = lObj.getLdapAttributeValue();
            for (int j=0; j<mLdapAttributeValueSize; j++) {
                int mStrNewSize = strNew.get(j).length;
                for (int k=0; k<mStrNewSize; k++) {
                 String s = lObj.getLdapAttributeName().get(j);
                 String s1 = strNew.get(j)[k];
                 String[] ss = strNew.get(j);
                 if(lObj.getLdapAttributeName().get(j).matches("cn")) {
                     cnStr = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("sn")) {
                     snStr = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("mail")) {
                     emailStr = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("thumbnailPhoto")) {
                     ldapData.pictureData = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("pictureData")) {
                     ldapData.pictureData = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("picture")) {
                     ldapData.pictureData = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("workPhone")) {
	             ldapData.workPhone = strNew.get(j)[k];
                 }
                 if(lObj.getLdapAttributeName().get(j).matches("work")) {
	             ldapData.workPhone = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("homePhone")) {
	             ldapData.homePhone = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("mobilePhone")) {
	             ldapData.mobilePhone = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("mobile")) {
			             ldapData.mobile = strNew.get(j)[k];
			         }
	             if(lObj.getLdapAttributeName().get(j).matches("firstName")) {
	             ldapData.firstName = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("lastName")) {
	             ldapData.lastName = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("company")) {
	             ldapData.company = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("title")) {
	             ldapData.title = strNew.get(j)[k];
                 }
	             if(lObj.getLdapAttributeName().get(j).matches("office")) {
		             ldapData.office = strNew.get(j)[k];
		         }
		         if(lObj.getLdapAttributeName().get(j).matches("alias")) {
		             ldapData.alias = strNew.get(j)[k];
		         }			
                }
            }

            String displayName=null;
            if(cnStr != null) {
                displayName = cnStr + " ";
            }else if(snStr != null) {
                displayName = snStr;
            }

            if(emailStr!= null) {
                ldapData.email_address = emailStr;
            } else {
		ldapData.email_address = "";
	    }

	    ldapData.display_name = displayName;
            ldapResult.addLdapData(ldapData);

	}
	    Log.d(TAG, "LDAP CONTACT SEARCH RESPONSE");
            mIsResponsed = true;
		} catch (NullPointerException e) {
		    Log.println("No Data Received");
			Log.println("kys No Data Received");
			Log.d(TAG, "LDAP CONTACT SEARCH RESPONSE");
			mIsResponsed = true;
        }
	}
    }

    @Override
    public String getType(Uri uri) {
	sURIMatcher.match(uri);
	return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	throw new UnsupportedOperationException();
    }

    public void connectToService() {
    	Context context = getContext();
        mIsBound = context.bindService(new Intent(context, LDAPService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        Log.println("mIsBound = " + mIsBound);
    }

    private static class MatrixCursorExtras extends MatrixCursor {
        private Bundle mExtras;

        @Override
        public void setExtras(Bundle extras) {
            mExtras = extras;
        }

        @Override
        public Bundle getExtras() {
            return mExtras;
        }

        protected MatrixCursorExtras() {
            super(null);
        }
    }

    // given a LdapResult object with attributes, returns a cursor
    Cursor buildLdapResultCursor(String[] outputProjection, LdapResult ldapResult, boolean isRemainedResults) {
        int displayNameIndex = -1;
        int emailIndex = -1;
        int pictureIndex = -1;
        int displayname = -1;
        int emailaddress = -1;
        int workphone = -1;
        int homephone = -1;
        int mobilephone = -1;
        int firstname = -1;
        int lastname = -1;
        int company = -1;
        int title = -1;
        int office = -1;
        int alias = -1;

        int idIndex = -1;
        int lookupIndex = -1;

        for (int i = 0; i < outputProjection.length; i++) {
            final String columnName = outputProjection[i];
            if ("display_name".equals(columnName)
                    || "display_name".equals(columnName)) {
                        displayNameIndex = i;
            } else if (Contacts.LOOKUP_KEY.equals(columnName)) {
                lookupIndex = i;
            } else if (Contacts.Data.DATA1.equals(columnName)) {
                emailIndex = i;
            } else if (Contacts._ID.equals(columnName)) {
                idIndex = i;
            } else if ("pictureData".equals(columnName)) {
                pictureIndex = i;
            } else if ("displayName".equals(columnName)) {
				displayname = i;
			} else if ("emailAddress".equals(columnName)) {
				emailaddress = i;
			} else if ("workPhone".equals(columnName)) {
				workphone = i;
			} else if ("homePhone".equals(columnName)) {
				homephone = i;
			} else if ("mobilePhone".equals(columnName)) {
				mobilephone = i;
			} else if ("firstName".equals(columnName)) {
				firstname = i;
			} else if ("lastName".equals(columnName)) {
				lastname = i;
			} else if ("company".equals(columnName)) {
				company = i;
			} else if ("title".equals(columnName)) {
				title = i;
			} else if ("office".equals(columnName)) {
				office = i;
			} else if ("alias".equals(columnName)) {
				alias = i;
			}
        }

        Object[] row = new Object[outputProjection.length];
        
        MatrixCursor matrixCursor = new MatrixCursor(outputProjection);
        int count = ldapResult.ldapData.size();
        for (int i = 0; i < count; i++) {
            if (displayNameIndex != -1) {
                row[displayNameIndex] = ldapResult.ldapData.get(i).display_name;
            }
            if (idIndex != -1) {
                row[idIndex] = (i + 1);
            }
            if (lookupIndex != -1) {
                // pack the attributes into the lookup key as value\u0002name pairs joined by \u0001
                StringBuilder sb = new StringBuilder();

                if(ldapResult.ldapData.get(i).email_address.length() != 0) {
                    if (sb.length() > 0) {
                        sb.append('\u0001');
                    }
                    sb.append(ldapResult.ldapData.get(i).email_address);
                    sb.append('\u0002');
                    sb.append("emailAddress");
                }
                if(ldapResult.ldapData.get(i).display_name != null && ldapResult.ldapData.get(i).display_name.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).display_name);
                sb.append('\u0002');
                sb.append("displayName");
                } 
                if(ldapResult.ldapData.get(i).pictureData != null && ldapResult.ldapData.get(i).pictureData.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).pictureData);
                sb.append('\u0002');
                sb.append("picture");
                }
                if(ldapResult.ldapData.get(i).workPhone != null && ldapResult.ldapData.get(i).workPhone.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).workPhone);
                sb.append('\u0002');
                sb.append("workPhone");
                }
                if(ldapResult.ldapData.get(i).homePhone != null && ldapResult.ldapData.get(i).homePhone.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).homePhone);
                sb.append('\u0002');
                sb.append("homePhone");
                }
                if(ldapResult.ldapData.get(i).mobilePhone != null && ldapResult.ldapData.get(i).mobilePhone.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).mobilePhone);
                sb.append('\u0002');
                sb.append("mobilePhone");
                }
                if(ldapResult.ldapData.get(i).mobile != null && ldapResult.ldapData.get(i).mobile.length() != 0) {
                	if (sb.length() > 0) {
	                    sb.append('\u0001');
	                }
	                sb.append(ldapResult.ldapData.get(i).mobile);
	                sb.append('\u0002');
	                sb.append("mobilePhone");
                }
                if(ldapResult.ldapData.get(i).firstName != null && ldapResult.ldapData.get(i).firstName.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).firstName);
                sb.append('\u0002');
                sb.append("firstName");
                }
                if(ldapResult.ldapData.get(i).lastName != null && ldapResult.ldapData.get(i).lastName.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).lastName);
                sb.append('\u0002');
                sb.append("lastName");
                }
                if(ldapResult.ldapData.get(i).company != null && ldapResult.ldapData.get(i).company.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).company);
                sb.append('\u0002');
                sb.append("company");
                }
                if(ldapResult.ldapData.get(i).title != null && ldapResult.ldapData.get(i).title.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).title);
                sb.append('\u0002');
                sb.append("title");
                }
                if(ldapResult.ldapData.get(i).office != null && ldapResult.ldapData.get(i).office.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).office);
                sb.append('\u0002');
                sb.append("office");
                }
                if(ldapResult.ldapData.get(i).alias != null && ldapResult.ldapData.get(i).alias.length() != 0) {
                if (sb.length() > 0) {
                    sb.append('\u0001');
                }
                sb.append(ldapResult.ldapData.get(i).alias);
                sb.append('\u0002');
                sb.append("alias");
                }
                row[lookupIndex] = Uri.encode(sb.toString());
            }
			if (emailIndex != -1) {
			    row[emailIndex] = ldapResult.ldapData.get(i).email_address;
			}
            if (displayname != -1) {
                row[displayname] = ldapResult.ldapData.get(i).display_name;
            }
            if (emailaddress != -1) {
                row[emailaddress] = ldapResult.ldapData.get(i).email_address;
            }
            if (workphone != -1) {
                row[workphone] = ldapResult.ldapData.get(i).workPhone;
            }
            if (homephone != -1) {
                row[homephone] = ldapResult.ldapData.get(i).homePhone;
            }
            if (mobilephone != -1) {
                row[mobilephone] = ldapResult.ldapData.get(i).mobilePhone;
            }
            if (firstname != -1) {
                row[firstname] = ldapResult.ldapData.get(i).firstName;
            }
            if (lastname != -1) {
                row[lastname] = ldapResult.ldapData.get(i).lastName;
            }
            if (company != -1) {
                row[company] = ldapResult.ldapData.get(i).company;
            }
            if (title != -1) {
                row[title] = ldapResult.ldapData.get(i).title;
            }
            if (office != -1) {
                row[office] = ldapResult.ldapData.get(i).office;
            }	
            if (alias != -1) {
                row[alias] = ldapResult.ldapData.get(i).alias;
            }
            if (pictureIndex != -1) {
            	row[pictureIndex] = ldapResult.ldapData.get(i).pictureData;
            }
            matrixCursor.addRow(row);
        }

	// extra row that lets the user ask for more results
	if(isRemainedResults) {
            row = new Object[outputProjection.length];
            if (displayNameIndex != -1) {
                row[displayNameIndex] = "gal_search_show_more";
            }
            if (emailIndex != -1) {
                row[emailIndex] = "";
            }
            if (idIndex != -1) {
                row[idIndex] = -1;
            }
            if (lookupIndex != -1) {
                row[lookupIndex] = "";
            }
            if (pictureIndex != -1) {
                row[pictureIndex] = "gal_search_show_more";
            }
            matrixCursor.addRow(row);
	}

        return matrixCursor;
    }

    static class LdapProjection {
        final HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
        final int size;

        LdapProjection(String[] projection) {
	    size = projection.length;
	    Log.println("kys [LdapDirectoryProvider] LdapProjection projection.length = " + size);
            for (int i = 0; i < projection.length; i++) {
                columnMap.put(projection[i], i);
            }
        }
    }
    
    static class LDAPContactRow {

        static long dataId = 1;

        private final LdapProjection mProjection;
        private Object[] row;

        LDAPContactRow(LdapProjection projection, long contactId, String lookupKey, String accountName,
            String displayName) {
            this.mProjection = projection;
            Log.println("kys [LdapDirectoryProvider] LDAPContactRow mProjection = " + mProjection);
            Log.println("kys[LdapDirectoryProvider] LDAPContactRow accountName = "+accountName+"  / displayName = "+displayName);
            row = new Object[projection.size];
            put("contact_id", contactId);
            put("raw_contact_id", contactId);
            put("data_id", dataId++);
            put("display_name", displayName);
            put("display_name_alt", displayName);
            put("account_type", "com.android.ldap");
            put("account_name", accountName);
            put("raw_contact_is_read_only", 1);
            put("is_read_only", 1);
        }

        Object[] getRow() {
            return row;
        }

        void put(String columnName, Object value) {
            final Integer index = mProjection.columnMap.get(columnName);

            if (index != null) {
                row[index] = value;
            } else {
                Log.println("Unsupported column: " + columnName);
            }
        }

        static void addEmailAddress(MatrixCursor cursor, LdapProjection objectColumnIndexMap, long id, String lookupKey,
            String accountName, String displayName, String address) {

            if (!TextUtils.isEmpty(address)) {
                LDAPContactRow row =
                    new LDAPContactRow(objectColumnIndexMap, id, lookupKey, 
                          accountName,displayName);
                row.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                row.put(Data.DATA2, CommonDataKinds.Email.TYPE_WORK);
                row.put(Data.DATA1, address);
                cursor.addRow(row.getRow());
            }
        }
        
        static void addPhoneRow(MatrixCursor cursor, LdapProjection projection, long id, String lookupKey,
            String accountName, String displayName, int kind, String number) {
            if (!TextUtils.isEmpty(number)) {
                LDAPContactRow row = new LDAPContactRow(projection, id, lookupKey, 
                    accountName,displayName);
                row.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(Data.DATA2, kind);
                row.put(CommonDataKinds.Phone.NUMBER, number);
                cursor.addRow(row.getRow());
            }
        }
        
        public static void addNameRow(MatrixCursor cursor, LdapProjection objectColumnIndexMap, long id, String lookupKey, 
            String accountName, String displayName, String firstName, String lastName) {
            LDAPContactRow row = new LDAPContactRow(objectColumnIndexMap, id, lookupKey, 
               accountName,displayName);

            row.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            row.put(CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
            row.put(CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
            row.put(Data.DATA1, displayName);
            cursor.addRow(row.getRow());
        }

        public static void addDataRow(MatrixCursor cursor, LdapProjection objectColumnIndexMap, long id, 
            String lookupKey, String accountName, String displayName, PackedString ps) {
            LDAPContactRow row = new LDAPContactRow(objectColumnIndexMap, id, lookupKey, 
                accountName,displayName);

            row.put(Data.MIMETYPE, "com.android.email.directory.provider");

            row.put("displayName", ps.get("displayName"));
            row.put("emailAddress", ps.get("emailAddress"));
            row.put("workPhone", ps.get("workPhone"));
            row.put("homePhone", ps.get("homePhone"));
            row.put("mobilePhone", ps.get("mobilePhone"));
            row.put("firstName", ps.get("firstName"));
            row.put("lastName", ps.get("lastName"));
            row.put("company", ps.get("company"));
            row.put("title", ps.get("title"));
            row.put("office", ps.get("office"));
            row.put("alias", ps.get("alias"));
            row.put("pictureData", ps.get("picture"));
                
            cursor.addRow(row.getRow());
        }
    }
}
