/*
 * Installs certificates that are queued in Preferences for the accounts in a comma-separated
 * account-ID list, then reports each result by broadcast and finishes. A queued entry is either a
 * client certificate (CBA) stored as a private app file or one of three S/MIME kinds. Installing
 * needs the Android keystore unlocked, so onCreate installs at once only when it already is.
 * Otherwise it shows a prompt that can open the platform unlock screen, and onWindowFocusChanged
 * picks up the result when this activity is on top again. Declining leads to a confirmation dialog
 * that can discard every queued entry. The boolean fields carry state between these dialog and
 * focus callbacks.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.security.KeyStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.smime.CertificateManagerException;
import com.android.emailcommon.smime.CertificateMgr;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SecurityCertificates extends Activity{

	/**
	 * Also used as a substring test against the top activity's class name in onWindowFocusChanged,
	 * so changing it changes that match.
	 */
	String TAG = "SecurityCertificates";
	LayoutInflater mInflater;
	Context mContext;
	Activity mActivity;
	android.security.KeyStore mAndroidKeyStore =null;
	/**
	 * Set once the unlock screen is launched and cleared by showSecurityDialog and
	 * installCertificates; focus changes act only while it is true.
	 */
	boolean unlockKeystoreRequested;
	boolean mActivityHasFocus = false;
	/**
	 * True when the prompt was left with the back key, which makes the confirmation dialog swallow
	 * back events.
	 */
	boolean backPress = false;
	/**
	 * Set by the Install button just before the unlock screen is launched, and cleared on the next
	 * focus event in which this activity is on top.
	 */
	boolean installCertRequested = false;
	ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = getApplication();
		mAndroidKeyStore = KeyStore.getInstance();
		NotificationManager notificationMgr =
			    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notificationMgr != null) {
			    // Cancel a possible pending notification.
			    notificationMgr.cancel(-1610612736);
			}
		mInflater = getLayoutInflater();
		// An unlocked keystore skips all dialogs: installCertificates imports, reports and
		// finishes in one pass.
		if (mAndroidKeyStore.state() == KeyStore.State.UNLOCKED){
			installCertificates();
		}else {
			showSecurityDialog();
		}
	}
	/**
	 * Shows the install prompt. Install goes to unlockCredentialStorage, while Cancel or back goes
	 * to the delete confirmation, so the user can only leave through an install or a confirmed
	 * delete.
	 */
	void showSecurityDialog(){
		// Every fresh prompt starts with no unlock pending and no back press recorded.
		unlockKeystoreRequested = false;
		backPress = false;
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.security_certificates);
		dlg.setMessage(R.string.security_certificates_text);

		dlg.setPositiveButton(R.string.install_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				installCertRequested = true;
				dialog.dismiss();
				unlockCredentialStorage();
			}
		});
		dlg.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				showDeleteConfirmationDialog();
			}
		});
		
		final AlertDialog securityDialog = dlg.create();
		securityDialog.show();
		// onKey runs for both the press and the release of a key, and this listener does not check
		// the action.
		securityDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	@Override
            public boolean onKey(DialogInterface dialog, int keyCode,
    			KeyEvent event) {
        		Log.i(TAG, "showSecurityDialog onKey()");
        		
        	 	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	 		Log.i(TAG, "showSecurityDialog onBackKey()");
        			if (securityDialog != null){
        				securityDialog.dismiss();
        			}
        			backPress = true; 
        			showDeleteConfirmationDialog();
        		}
            	// Returning false leaves the event to the dialog's default handling as well.
            	return false;
             }
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mAndroidKeyStore = KeyStore.getInstance();
		if (hasFocus) {
			Log.i(TAG, "onWindowFocusChanged() Activity has focus.");

			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the one in front, whose top activity tells whether the
			// unlock screen is still showing.
			List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
			if (taskInfo != null) {
				Log.d("topActivity", "CURRENT Activity ::"+ taskInfo.get(0).topActivity.getClassName());
				
				ComponentName componentInfo = taskInfo.get(0).topActivity;
				if (componentInfo != null) {
					String className = componentInfo.getClassName();
					// contains("SecurityCertificates") matches this activity's fully qualified
					// class name, so focus returned while another activity is on top changes
					// nothing else.
					if (className != null && className.contains(TAG)) {
						mActivityHasFocus = true;
						if(mAndroidKeyStore.state() == KeyStore.State.UNLOCKED && unlockKeystoreRequested){
							installCertificates();
						}else if (mAndroidKeyStore.state() != KeyStore.State.UNLOCKED && unlockKeystoreRequested && !installCertRequested){
							showSecurityDialog();
						}
						installCertRequested = false;
					} else {
						mActivityHasFocus = false;
					}
				}
			}
		} else {
			Log.i(TAG, "onWindowFocusChanged() Activity focus is gone.");
		}
	}

	/**
	 * If the keystore is locked, launches the platform unlock action and marks the request so the
	 * focus handler finishes the job. If it is already unlocked, installs directly. Any exception
	 * is logged and the activity stays open.
	 */
	public void unlockCredentialStorage() {
		try {
			mAndroidKeyStore =  KeyStore.getInstance();
			if (mAndroidKeyStore.state() != KeyStore.State.UNLOCKED) {
				// NEW_TASK is needed to start the unlock screen as its own task, and
				// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
				Intent intent = new Intent("com.android.credentials.UNLOCK");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				unlockKeystoreRequested = true;
			} else if (mAndroidKeyStore.state() == KeyStore.State.UNLOCKED) {
				installCertificates();
			}
		} catch (Exception e) {
			Log.e("UpgradeAccounts","unlockCredentialStorage EX: "+e);
		}
	}
	/**
	 * Asks whether to discard the queued certificates. Yes deletes and finishes, while No or back
	 * returns to the install prompt.
	 */
	private void showDeleteConfirmationDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.cert_delete_confirm_title);
		dlg.setMessage(R.string.cert_delete_confirm_contenttext);

		dlg.setPositiveButton(R.string.yes_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Passing false reports status 4 for every queued S/MIME entry before its
				// preference is cleared.
				deleteCertificates(false);
				finish();
			
			}
		});

		dlg.setNegativeButton(R.string.no_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				showSecurityDialog();
			}
		});
		final AlertDialog deleteDialog = dlg.create();
		deleteDialog.show();
		deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.i(TAG, "showDeleteConfirmationDialog onKey()");

				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					Log.i(TAG, "showDeleteConfirmationDialog onBackKey()");
					// When reached through the back key, backPress stays true until the prompt is
					// shown again, so every back event here is consumed and the dialog stays open.
					if(backPress){
						Log.i(TAG, "showDeleteConfirmationDialog backpress true");
						return true;
					}
					Log.i(TAG, "showDeleteConfirmationDialog backpress variable not true");
					if (deleteDialog != null) {
						deleteDialog.dismiss();
					}
					showSecurityDialog();
				}
				return false;
		   	 }
		});
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		Log.i(TAG, "onBackPressed()");
	}
	/**
	 * Clears pending certificate prefs for every listed account. When statusInstalled is false,
	 * status 4 is broadcast for each S/MIME entry. Every pref kind found for an account is
	 * cleared, and the account ID is then removed from the list.
	 */
	private void deleteCertificates(boolean statusInstalled) {
		Preferences pref = Preferences.getPreferences(this);
		// Runs only for a non-null, non-empty list. For example "12,,34" splits into "12", "" and
		// "34", and the empty entry is skipped below.
		if (pref.getMDMSmimeCertsAcc() != null && pref.getMDMSmimeCertsAcc().equals("") != true && pref.getMDMSmimeCertsAcc().split(",").length > 0 ) {
			
			String accIds[] =  pref.getMDMSmimeCertsAcc().split(",");

			for (int i = 0; i< accIds.length; i++)
			{
				if(!accIds[i].equals("")){
					long accId = Long.valueOf(accIds[i]);

					if(pref.getMDMSMIMECertPref(accId) !=null){
						Preferences.MDMSMIMECertPref smimeCert = pref.getMDMSMIMECertPref(accId);
						if (smimeCert != null && !statusInstalled){
							sendSMIMECertInstallStatusToMdm(4,accId,1,smimeCert.resultID);
						}
						pref.clearMDMSMIMECertPref(accId);
					}
					if(pref.getMDMSMIMEEncryptCertPref(accId)  !=null){
						Preferences.MDMSMIMECertPref smimeCert = pref.getMDMSMIMEEncryptCertPref(accId);
						if (smimeCert != null && !statusInstalled){
							sendSMIMECertInstallStatusToMdm(4,accId,2,smimeCert.resultID);
						}
						pref.clearMDMSMIMEEncryptCertPref(accId);
					}
					if(pref.getMDMSMIMESignCertPref(accId) !=null){
						Preferences.MDMSMIMECertPref smimeCert = pref.getMDMSMIMESignCertPref(accId);
						if (smimeCert != null && !statusInstalled){
							sendSMIMECertInstallStatusToMdm(4,accId,3,smimeCert.resultID);
						}
						pref.clearMDMSMIMESignCertPref(accId);
					}
					if(pref.getMDMCBACertPref(String.valueOf(accId)) !=null){
						Preferences.MDMCBACertPref cbaPref = pref.getMDMCBACertPref(String.valueOf(accId));
						if(cbaPref != null){
							// CBA certificate files live in app-private storage and are removed
							// with their preference.
							deleteFile(cbaPref.fileName);
						}
						pref.clearMDMCertPref(String.valueOf(accId));
						// A discarded client certificate is reported as status 1, the same value a
						// failed CBA import reports.
						sendCBACertInstallStatusToMdm(1);
					}
					// Drops the account from the pending list once all four kinds of entry are
					// cleared.
					pref.removeAccountID(accId);
				}
		      }
		   }

	}
	/**
	 * Imports every queued certificate for each listed account through one CertificateMgr whose
	 * password is the device ID, and stores the resulting aliases on the account. Each entry's
	 * preference is cleared and a status is broadcast whether the import succeeds or not. The
	 * closing toast depends only on the status left by the last entry processed, and an empty list
	 * counts as success.
	 */
	private void installCertificates(){
		Preferences pref = Preferences.getPreferences(this);
		int status = -1;
		long mMdmAccId;
		CertificateMgr mCertMgr = null ;
		String importedCertName = null;
		long resultID = -1;
		unlockKeystoreRequested = false;
		try {
			// If the device ID is null or the manager fails to open, mCertMgr stays null, and each
			// entry below is reported as failed.
			String pw = EmailUtility.getDeviceId(mContext);
			if(pw!=null){
				mCertMgr = new CertificateMgr(pw, mContext);
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (CertificateManagerException e1) {
			e1.printStackTrace();
		}
		mProgressDialog = getProgressDialog();
		mProgressDialog.show();
		String accIds[] =  pref.getMDMSmimeCertsAcc().split(",");

		for (int i = 0; i< accIds.length; i++)
		{
			if(!accIds[i].equals("")){
				mMdmAccId = Long.valueOf(accIds[i]);
				Account mdmAccount = Account.restoreAccountWithId(mContext, mMdmAccId);
				String certPassword;
				// CBA entry: its status starts at 1 and becomes 0 only after a successful import
				// and account update.
				if((pref.getMDMCBACertPref(String.valueOf(mMdmAccId))!= null)){
					Preferences.MDMCBACertPref mdmCBAPref = pref.getMDMCBACertPref(String.valueOf(mMdmAccId));

					certPassword = mdmCBAPref.password;
					String fileName = mdmCBAPref.fileName;
					status = 1;
					try {
						Account acc = Account.restoreAccountWithId(this, mMdmAccId);
						if(mCertMgr != null && acc != null){
							if(acc.mCbaCertificateAlias!=null){
								// Removes the account's previous client certificate alias first,
								// so the new import replaces it.
								boolean ret= mCertMgr.removeCertificate(acc.mCbaCertificateAlias);
								Log.v(TAG, "Remove "+acc.mCbaCertificateAlias +" Status - "+ ret);
							}
							// Stored passwords are AES-encrypted and are decrypted only for the
							// import call.
							String alias = mCertMgr.importCertificate(getFileStreamPath(fileName),AESEncryptionUtil.AESDecryption(certPassword));
							Log.v(TAG, "Alias - "+alias);
							ContentValues cv = new ContentValues();
							cv.put("cbaCertificateAlias", alias);
							acc.update(this, cv);
							status = 0;
						} 
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						// The finally block always deletes the private file and reports the
						// status, even when restore or import throws.
						deleteFile(fileName);
						sendCBACertInstallStatusToMdm(status);
						// Maps CBA success (0) to -1, the success value the S/MIME blocks and the
						// final toast use.
						if (status == 0) {
							status = -1;
						}
					}
				}
				if(pref.getMDMSMIMECertPref(mMdmAccId) !=null){
					
					// S/MIME status codes: -1 is success, 0 means no manager or a non-IO import
					// error, and 2 means the import failed because of an IOException.
					status = -1;
					try{
						Preferences.MDMSMIMECertPref mdmPref=  pref.getMDMSMIMECertPref(mMdmAccId);
						certPassword = mdmPref.password;
						String certPath = mdmPref.filePath;
						resultID = mdmPref.resultID;
						if (mCertMgr == null) {
							status = 0;
						} else {
							importedCertName = mCertMgr.importCertificate(new File(certPath),AESEncryptionUtil.AESDecryption(certPassword));
						}
					} catch (CertificateManagerException e) {
						Email.loge(TAG, "CertificateManagerException " + e.getMessage());
						e.printStackTrace();

						if(e.exception instanceof IOException){
							Email.loge(TAG, "IOException "+e.exception);
							status = 2;
						}else {
							status = 0;
						}
					}

					// Type 1 is used for both encryption and signing, so both aliases take the
					// same imported name.
					if( status == -1){
						mdmAccount.mEncryptKeyAlias = importedCertName;
						mdmAccount.mPrivateKeyAlias = importedCertName;

						AccountSettingsUtils.commitSettings(mContext, mdmAccount);
					}
					// The entry is cleared after any outcome, so a failed import is not retried on
					// a later run.
					pref.clearMDMSMIMECertPref(mMdmAccId);
					sendSMIMECertInstallStatusToMdm(status,mMdmAccId,1,resultID);

				}
				// Type 2 sets only the encryption alias.
				if(pref.getMDMSMIMEEncryptCertPref(mMdmAccId) !=null){
					status = -1;

					try{
						Preferences.MDMSMIMECertPref mdmPref=  pref.getMDMSMIMEEncryptCertPref(mMdmAccId);
						certPassword = mdmPref.password;
						String certPath = mdmPref.filePath;
						resultID = mdmPref.resultID;
						if (mCertMgr == null) {
							status = 0;
						} else {
							importedCertName = mCertMgr.importCertificate(new File(certPath),AESEncryptionUtil.AESDecryption(certPassword));
						}

					} catch (CertificateManagerException e) {
						Email.loge(TAG, "CertificateManagerException " + e.getMessage());
						e.printStackTrace();

						if(e.exception instanceof IOException){
							Email.loge(TAG, "IOException "+e.exception);
							status = 2;
						}else {
							status = 0;
						}
					}

					if( status == -1){
						mdmAccount.mEncryptKeyAlias = importedCertName;
						AccountSettingsUtils.commitSettings(mContext, mdmAccount);
					}
					pref.clearMDMSMIMEEncryptCertPref(mMdmAccId);
					sendSMIMECertInstallStatusToMdm(status,mMdmAccId,2,resultID);
				}
				// Type 3 sets only the signing alias.
				if(pref.getMDMSMIMESignCertPref(mMdmAccId) !=null){
					
					status = -1;

					try{
						Preferences.MDMSMIMECertPref mdmPref=  pref.getMDMSMIMESignCertPref(mMdmAccId);
						certPassword = mdmPref.password;
						String certPath = mdmPref.filePath;
						resultID = mdmPref.resultID;
						if (mCertMgr == null) {
							status = 0;
						} else {
							importedCertName = mCertMgr.importCertificate(new File(certPath),AESEncryptionUtil.AESDecryption(certPassword));
						}

					} catch (CertificateManagerException e) {
						Email.loge(TAG, "CertificateManagerException " + e.getMessage());
						e.printStackTrace();

						if(e.exception instanceof IOException){
							Email.loge(TAG, "IOException "+e.exception);
							status = 2;
						}else {
							status = 0;
						}
					}

					if( status == -1){
						mdmAccount.mPrivateKeyAlias = importedCertName;
						AccountSettingsUtils.commitSettings(mContext, mdmAccount);
					}
					pref.clearMDMSMIMESignCertPref(mMdmAccId);
					sendSMIMECertInstallStatusToMdm(status,mMdmAccId,3,resultID);
				}
				pref.removeAccountID(mMdmAccId);
			}
		}
		// For example, a CBA failure (1) followed by a successful sign import (-1) still shows the
		// success toast.
		if (status == -1){
			Toast.makeText(this, R.string.install_certificate_success_toast, Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, R.string.error_import_keys, Toast.LENGTH_SHORT).show();
		}
		mProgressDialog.dismiss();
		finish();
	}

	/**
	 * Sends the S/MIME result to all users, carrying the account, the kind (1 both, 2 encryption,
	 * 3 signing), the entry's result id and the status.
	 */
	void sendSMIMECertInstallStatusToMdm(int status, long accId, int type, long certificate_result_id)
	{
		Intent responseIntent_SMIME = new Intent("com.samsung.edm.intent.action.EXCHANGE_SMIME_INSTALL_STATUS");
		responseIntent_SMIME.putExtra("account_id",accId);
		responseIntent_SMIME.putExtra("smime_type", type);
		responseIntent_SMIME.putExtra("certificate_result_id", certificate_result_id);
		responseIntent_SMIME.putExtra("result",status);
		sendBroadcastAsUser(responseIntent_SMIME, UserHandle.ALL);  
	}
	
	/**
	 * Broadcasts the same CBA status to all users under two different action strings.
	 */
	void sendCBACertInstallStatusToMdm(int status)
	{
		Intent responseIntent_CBA = new Intent("com.samsung.edm.intent.action.EXCHANGE_CBA_INSTALL_STATUS");
		responseIntent_CBA.putExtra("status",status);
		sendBroadcastAsUser(responseIntent_CBA,UserHandle.ALL);  

		Intent responseIntent_old_CBA = new Intent("android.intent.action.sec.CBA_INSTALL_STATUS");
		responseIntent_old_CBA.putExtra("status",status);
		sendBroadcastAsUser(responseIntent_old_CBA,UserHandle.ALL);  
	}
	
	/**
	 * Not cancelable, so the back key cannot dismiss it while installCertificates runs.
	 */
	ProgressDialog getProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);

		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	/**
	 * These values match the CBA status codes broadcast above: 0 for success, 1 for failure.
	 */
	private final int CBACERT_INSTALL_SUCCESS = 0;
	private final int CBACERT_INSTALL_FAILURE = 1;
}
