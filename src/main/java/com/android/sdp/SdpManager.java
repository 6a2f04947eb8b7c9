package com.android.sdp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import com.sec.enterprise.knox.sdp.SdpDatabase;
import com.sec.enterprise.knox.sdp.engine.SdpEngineInfo;
import com.sec.enterprise.knox.sdp.exception.SdpEngineLockedException;
import com.sec.enterprise.knox.sdp.exception.SdpEngineNotExistsException;
import com.sec.enterprise.knox.sdp.exception.SdpLicenseRequiredException;
import com.sec.sdp.ISdpManagerService;

import java.util.List;

public class SdpManager {

    private static final String TAG = "SDP.SDK";

    ISdpManagerService mService = null;

    private static SdpManager _instance = null;

    /**
     * Marks a file as sensitive for the calling user.
     *
     * @param targetFile path of the file
     * @return true if the native call succeeded
     */
    public boolean setSensitiveFile(String targetFile) {
        boolean ret = false;
        Log.e(TAG, "$$To handle SDP_SetSensitiveFile : "+targetFile);
        // The user is taken from the calling uid. Outside a binder call, that is this process's
        // own uid.
        int uid = Binder.getCallingUid();
        
        int userid = UserHandle.getUserId(uid);
        Log.d(TAG, "given app info: uid -"+uid+"-userid-"+userid+"-");        
        
        try {
            // A return of 0 is failure, and any other value is success.
            int retVal = Native_Sdp_SetSensitiveFile(userid,targetFile);
            if(retVal == 0) {
				Log.e(TAG, "Error to handle SDP_SetSensitiveFile : "+targetFile);
            }else {
            	ret = true;
            }
        } catch(Exception remoteException) {
        	Log.e(TAG, "Error- Exception in setting Policy");			
        }
        return ret;    	
    }
    
    /**
     * Marks the columns of the policy's table as sensitive.
     *
     * @param sec, SensitiveDBPolicy with the table and its columns
     * @return true or false depending on was the operation succesful or not
     */
    public boolean setSensitiveDBPolicy(SQLiteDatabase db, String dbAlias, SensitiveDBPolicy sec) {

        // A null policy, or a null or empty column list, changes nothing and still returns true.
        if (sec != null && sec.columns != null && sec.columns.size() > 0) {
            try {
                SdpDatabase secDb = new SdpDatabase(null);
                secDb.setSensitive(db, dbAlias, sec.table, sec.columns);
            } catch (SdpLicenseRequiredException e) { 
            	e.printStackTrace();
            	return false;
            } catch (SdpEngineNotExistsException e) {
            	return false;
            } catch (SdpEngineLockedException e) {
            	return false;
            } catch (SQLiteException e) {
            	return false;
            }
        }
        return true;
    }
    
    /**
     * Passes the SDP state (1 locked, 2 unlocked) to the database.
     */
    public boolean updateSDPStateToDB(SQLiteDatabase db, String dbAlias, int sdpState) {
        boolean ret = false;
        Cursor c = null;
        try {
            Log.e(TAG, "updateSDPStateToDB called with dbalias = " + dbAlias + " sdpState = " + sdpState);
            String dbName;
            // Starts at 1 so that at least one conversion round runs.
            int rowCount = 1;
            if (dbAlias == null) {
                dbName = "";
            } else {
                dbName = dbAlias + ".";
            }

            switch (sdpState) {
            case 1:
                db.execSQL("pragma " + dbName + "sdp_locked;");
                break;
            case 2:
                db.execSQL("pragma " + dbName + "sdp_unlocked;");
                /*
                 * pragma sdp_run_one_convert returns number of rows converted in this round. 
                 * we need to call this repeatedly until all rows are converted. 
                 */
                while (rowCount > 0) {
                    Log.e(TAG, "calling next : pragma runoneconvert  in sdpState = " + sdpState);
                    c = db.rawQuery("pragma " + dbName + "sdp_run_one_convert", null);
                    if (c.moveToFirst()) {
                        rowCount = c.getInt(0);
                    } else {
                        rowCount = 0;
                    }
                    // we yield here to another thread or process who is running on same DB to access any data
                    Thread.sleep(10);
                    c.close();
                }
                Log.e(TAG, "DONE calling all pragma runoneconvert  in sdpState = " + sdpState);
                break;
            default:
                break;
            }

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            if(c != null)
                c.close();
        }
        return ret;
    }
    
    static {
    	// If loading fails the class still loads, and Native_Sdp_SetSensitiveFile then throws
    	// UnsatisfiedLinkError when called.
    	try {
       	 System.loadLibrary("sdp_sdk");
    	} catch(Error a) {
    		// Library load failures are ignored
    	}
    }

    public static native int Native_Sdp_SetSensitiveFile(int uid,String filepath);
    
    /**
     * Looked up once and then cached. It stays null while no "sdp" service is registered.
     */
    private ISdpManagerService getSdpService() {

        if (mService == null) {
            mService = ISdpManagerService.Stub.asInterface(ServiceManager.getService("sdp"));
        }
        return mService;
    }

    /**
     * Table and columns to be marked as sensitive.
     */
    static public class SensitiveDBPolicy {
        public String table;
        public List<String> columns;
    }

    public static SdpManager getSdpManager() {
        if (_instance == null) {
            _instance = new SdpManager();
        }
        return _instance;
    }
    
    /**
     * @return SDP engine state, or -1 if it could not be read
     */
    public int getState() {
        int uid = Binder.getCallingUid();

        // Get userId from uid
        int userid = UserHandle.getUserId(uid);

        try {
            // An unavailable service also ends in -1, because the resulting null dereference is
            // caught below.
            SdpEngineInfo engineInfo = getSdpService().getEngineInfo(null);
            if(engineInfo != null)
                return engineInfo.getState();
        } catch(Exception remoteException) {
			Log.e(TAG, "Error- Exception in get SDP state");			
        }
        
        Log.e(TAG, "Failed to get SDP state!");			
        return -1;
    }
    
    /**
     * Status API to check if SDP has been enabled for a persona
     */
    public boolean isSDPEnabled(int personaId) throws RemoteException {        
    	// Returns false both when the service is unavailable and when the remote call fails.
    	if (getSdpService() != null) {
    		try {
    			return getSdpService().isSDPEnabled(personaId);
    		} catch (RemoteException re) {
    			Log.e(TAG, "Failed to call isSDPEnabled", re);
    		}
    	}
        return false;
    }
}
