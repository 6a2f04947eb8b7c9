/*
 * Moves private keys and their certificate chains from the app's own PKCS12 file in the files
 * directory into certificate storage through CertificateMgr, one alias at a time. After the user
 * confirms a warning dialog, the activity binds the remote keystore service and asks for system
 * credential storage to be unlocked unless CCM is enabled. It then runs KeyStoreMoveTask. Each run
 * reloads the file, installs each alias and removes it from the file as it goes. An alias that
 * already exists in storage stops the run and is handed to KeyStoreHandler, whose dialog renames,
 * replaces or skips it and then starts a fresh run. Results and failures reach the UI as handler
 * messages on the main thread.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.Device;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.smime.CertificateManagerException;
import com.android.emailcommon.smime.CertificateMgr;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import com.samsung.android.cepproxyks.ISCEPKeystoreService;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

//** Email Upgrade wizard implementation 

public class EmailUpgradeKeystoreActivity extends Activity {

	/**
	 * Used as the log tag and also, in onWindowFocusChanged, as the substring matched against the
	 * top activity's class name, so that check depends on it staying equal to this class's simple
	 * name.
	 */
	String TAG = "EmailUpgradeKeystoreActivity";

	ProgressDialog mProgressDialog;
	
	/**
	 * Static so it survives across activity instances; set only after the unlock screen was
	 * launched, read by onResume and bindtokeystore, and cleared by showSecurityDialog and
	 * onResume.
	 */
	static boolean unlockKeystoreRequested = false;

	android.security.KeyStore mAndroidKeyStore = null;

	List<String> androidKeystoreAliases = new ArrayList<String>();

	/**
	 * Loaded from mKeyStoreFile in KeyStoreMoveTask.onPreExecute; entries are deleted from it and
	 * written back by saveKeystore as each alias is moved, so the file shrinks as the move
	 * progresses.
	 */
	KeyStore emailPrivateKeyStore;

	/**
	 * Static cached binder proxy to the "cepproxyks" service; once non-null it is reused by every
	 * later bindtokeystore call.
	 */
	private static ISCEPKeystoreService mRemoteServiceKeystore;

	/**
	 * The device ID, used as the password for the file keystore, its key entries and the in-memory
	 * PKCS12 built for each alias; set in onPreExecute before any install.
	 */
	String password;

	File mKeyStoreFile;

	InputStream is = null;

	Activity mActivity;
	
	/**
	 * Created while the activity is constructed on the main thread, so its dialogs and toasts run
	 * there even when messages are sent from doInBackground.
	 */
	KeyStoreHandler mHandler = new KeyStoreHandler();

	/**
	 * The most recently started move task, or null before the first start; startKeyStoreMoveTask
	 * cancels the old one before replacing it, and onWindowFocusChanged treats null as nothing
	 * started yet.
	 */
	AsyncTask<Void, Void, Void> KeyStoreMove;

	Context mContext;
	
	LayoutInflater mInflater;

	EnterpriseKnoxManager mEnterpriseKnoxMgr;

	boolean mBackPressed;

	/**
	 * Aliases refused with the "not supported of device secure storage" message; a non-empty list
	 * in CCM mode makes onPostExecute list them instead of deleting the file.
	 */
	private List<String> mInstallFailedCerts;

	private int mNotInstalled = 0;

	CertificateMgr mCertManager;

	Account[] mAccounts;
	
	/**
	 * In CCM mode the credential storage unlock step is skipped and certificates go through a
	 * PKCS11 CertificateMgr.
	 */
	boolean mIsCCMEnabled;

	/**
	 * Its edit text and alias label are looked up only after the dialog is shown.
	 */
	AlertDialog renameDialog ;
	
	EditText renameEditText;
	
	TextView mOldAliasName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Opening the activity clears the pending keystore upgrade notification.
		NotificationController notifyMgr = NotificationController.getInstance(this);
		if (notifyMgr != null) {
		    notifyMgr.removeKeystoreUpgradeNotification();
		}
		
		mActivity = this;

		mContext = getApplication();
		 mInflater = getLayoutInflater();
     // Loaded once here; the rename path updates these objects in place and commits them.
     mAccounts = Account.restoreAccounts(this);
     mInstallFailedCerts = new ArrayList<String>();

		// The file being migrated; its absence later means there is nothing to move.
		mKeyStoreFile = new File(getFilesDir(), "keystore");

		mEnterpriseKnoxMgr = EnterpriseKnoxManager.getInstance();
		
		mIsCCMEnabled = CertificateMgr.isCCMEnabled(mContext);

		// Every later step starts from the user's choice in this dialog.
		showSecurityDialog();
		
        EmailUtility.updateIndicatorArea(this, this.getResources().getConfiguration().orientation);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(TAG, "onResume() is called.");
		
		// True only when this activity launched the unlock screen and is now resuming from it.
		if(unlockKeystoreRequested)
		{
			mAndroidKeyStore  = android.security.KeyStore.getInstance();
			
			// bindtokeystore runs only if the store is unlocked; because the flag is still true at
			// that moment, it starts the move task itself, which is why the flag is cleared only
			// after it returns. Still locked or no service means the activity finishes.
			if(mAndroidKeyStore.state() == android.security.KeyStore.State.UNLOCKED && bindtokeystore())
			{
				unlockKeystoreRequested = false;
				mProgressDialog = getProgressDialog(getResources().getString(R.string.importing_keystore_move));
				mProgressDialog.show();
			}
			else
			{
				finish();
			}
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);
    }
	
	@Override
	protected void onDestroy() {

		Log.i(TAG, "onDestroy() is called.");

		super.onDestroy();
	}

	/**
	 * The positive button checks for the file, binds the service and either requests an unlock or
	 * starts the task directly; cancel and back finish the activity.
	 */
	void showSecurityDialog() {

		// Clears a stale request from an earlier instance, so bindtokeystore in the continue path
		// does not start a task of its own that the direct start would then cancel.
		unlockKeystoreRequested = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.ssl_certificate_warning);
		builder.setView(mInflater.inflate(R.layout.keystore_move_popup, null));
		builder.setPositiveButton(R.string.continue_action, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
			    File mKeyStoreFile = new File(getFilesDir(), "keystore");
			    
			    // No file means there is nothing to migrate, so this is reported as success.
			    if (!mKeyStoreFile.exists()) {
			        Toast.makeText(mActivity, R.string.successful_import, Toast.LENGTH_SHORT).show();
			        EmailUpgradeKeystoreActivity.this.finish();
			        return;
			    }
			    mAndroidKeyStore  = android.security.KeyStore.getInstance();
			    if(!bindtokeystore())
			    {
			        finish();
			    } else {
			        // Without CCM a locked system keystore must be unlocked first;
			        // unlockCredentialStorage launches the unlock screen and onResume continues
			        // from there.
			        if (!mIsCCMEnabled) {
			            if (mAndroidKeyStore.state() != android.security.KeyStore.State.UNLOCKED)
			                unlockCredentialStorage();
			            else
			                startKeyStoreMoveTask();
			        } else {
			            startKeyStoreMoveTask();
			        }
			    }
			}
		});

		builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EmailUpgradeKeystoreActivity.this.finish();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Returning false below lets the dialog still handle the key after the activity
				// has been told to finish.
				if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
					Log.d(TAG, "Finishing activity by pressing back button");
				}
				return false;
			}
		});
	}

	/**
	 * Returns whether the remote keystore service is available. When an unlock was requested, a
	 * successful bind also starts the move task, so callers in that state must not start another.
	 */
	public boolean bindtokeystore() {
		// Only logs; the lookup below decides the result.
		if (ServiceManager.getService("cepproxyks") == null)
			Log.v("SCEP Bind", "CEP Proxy was null");
		if (mRemoteServiceKeystore == null) {
			mRemoteServiceKeystore = ISCEPKeystoreService.Stub.asInterface(ServiceManager
					.getService("cepproxyks"));
		}

		if (mRemoteServiceKeystore == null)
			return false;
		else {
			
			if(unlockKeystoreRequested)
			{
				startKeyStoreMoveTask();
			}
			Log.v("SCEP Bind", mRemoteServiceKeystore.getClass().getName());

		}
		return true;
	}

	/**
	 * One pass of the move: onPreExecute loads the file and shows progress, doInBackground
	 * installs aliases until one clashes or all are done, and onPostExecute deletes the file on
	 * full success. Each restart builds a new instance that reloads the file from scratch.
	 */
	private class KeyStoreMoveTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set on a load or install failure; once a failure message has been posted it makes
		 * onPostExecute do nothing.
		 */
		boolean isException ;
		int keyCount = 0;
		
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			try {
				// Runs on the main thread before the background work; the file is opened with the
				// device ID as password.
				emailPrivateKeyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());

				password = Device.getDeviceId(EmailUpgradeKeystoreActivity.this);

				is = new FileInputStream(mKeyStoreFile);

				emailPrivateKeyStore.load(is, password.toCharArray());

			}
			catch (KeyStoreException e) {
				e.printStackTrace();
				isException = true ;
			}
			catch (IOException e) {
				e.printStackTrace();
				isException = true ;
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				isException = true ;
			}
			catch (CertificateException e) {
				e.printStackTrace();
				isException = true ;
			}
			finally {
			    // A failed load posts the failure message, whose handler finishes the activity,
			    // but the count below still runs.
			    if (isException)
			        mHandler.sendEmptyMessage(KeyStoreHandler.STATUS_MESSAGE_FAILURE_IMPORT_CERT);
			    if (is != null) {
			        try {
			            is.close();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
			    }
			}
			// Counts entries as CertificateMgr reads the file; zero means earlier passes already
			// moved everything, so the activity finishes with RESULT_OK.
			keyCount = CertificateMgr.getCountfromKeyStoreFile(EmailUpgradeKeystoreActivity.this, password,mKeyStoreFile);
			
			if(0 == keyCount)
			{
				EmailUpgradeKeystoreActivity.this.setResult(RESULT_OK);
				EmailUpgradeKeystoreActivity.this.finish();
			}
			else
			{
				// A progress dialog may already be up from onResume; another is shown only if none
				// is visible.
				if(mProgressDialog == null || !mProgressDialog.isShowing())
				{
					mProgressDialog = getProgressDialog(getResources().getString(R.string.importing_keystore_move));
					mProgressDialog.show();
				}
			}
			
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
		        boolean isTaskSucceed = false;
			try {
				String certAlias = null;
			        // In CCM mode one PKCS11 manager is created and reused across passes;
			        // otherwise a fresh manager is built for each pass.
			        if (mIsCCMEnabled && mCertManager == null)
			            mCertManager = new CertificateMgr(EmailUtility.getDeviceId(mContext), mContext, "PKCS11", "SECPkcs11");
			        else if (!mIsCCMEnabled)
			            mCertManager = new CertificateMgr(EmailUtility.getDeviceId(mContext), mContext);
			        
			        // Without a manager the pass cancels itself and finishes the activity; the
			        // loop below still guards its use with a null check.
			        if (mCertManager == null) {
			            KeyStoreMove.cancel(true);
			            finish();
			        }
			
				Enumeration<String> e = emailPrivateKeyStore.aliases();

				KeyStore tempKeyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
				tempKeyStore.load(null, password.toCharArray());
				
				// Stops at the first check after the task is cancelled, whether by a clash below,
				// a newer pass or the back key.
				while (e.hasMoreElements() && (!isCancelled())) {
					certAlias = e.nextElement();
					// An alias already present in storage is not installed here; it goes to the
					// handler's rename dialog and this pass cancels itself, so onPostExecute is
					// skipped and the dialog's choice starts the next pass.
					if(mCertManager != null && mCertManager.isAliasExists(certAlias, true) && !isCancelled())
					{
						Message msg = new Message();
						msg.what = KeyStoreHandler.STATUS_MESSAGE_AMBIGUOUS_CERT_ALIAS;
						msg.obj = certAlias;
						mHandler.sendMessage(msg);
						KeyStoreMove.cancel(true);
					}
					else if(!isCancelled())
					{
						// Installs under the same alias; on success the entry is also removed from
						// the file.
						installCerificate(certAlias, null);
						}
				}
			    // Reached when the loop ends normally or by cancellation; any checked exception
			    // skips it and posts the failure message.
			    isTaskSucceed = true;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (CertificateManagerException e) {
				e.printStackTrace();
			} finally {
			    if (!isTaskSucceed) {
			        isException = true;
			        mHandler.sendEmptyMessage(KeyStoreHandler.STATUS_MESSAGE_FAILURE_IMPORT_CERT);
			    }
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			// Runs only for a pass that was not cancelled, since AsyncTask calls onCancelled
			// instead of onPostExecute for those.
			if (isException) {
				return;
			}

			// Recounts the file after the pass; zero left means every entry was moved, so the
			// progress dialog closes.
			keyCount = CertificateMgr.getCountfromKeyStoreFile(EmailUpgradeKeystoreActivity.this, password,mKeyStoreFile);
			
			if(0 == keyCount && mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			// In CCM mode, aliases the storage refused remain in the file, so the file is kept and
			// their names are listed; otherwise the file is deleted and the move reported as
			// successful.
			if(mIsCCMEnabled && mInstallFailedCerts.size()>0) {
			    mHandler.sendEmptyMessage(KeyStoreHandler.STATUS_MESSAGE_FAIL_IMPORT_CERT_CCM);
			} else {
			        File file = new File(getFilesDir(), "keystore");
			        if(file.exists())
			        {
			            file.delete();
			        }
			        Toast.makeText(mActivity, R.string.successful_import, Toast.LENGTH_SHORT).show();
			        finish();
			}
		}
	}

	/**
	 * Moves one alias from the file into certificate storage, under newAlias when given, and
	 * returns the alias CertificateMgr reports, or null when the entry holds no private key or
	 * storage refused it.
	 */
	String installCerificate(String certAlias, String newAlias ) throws CertificateManagerException {
		
		String errorMsg = null;
		String eKeyAlias =  null;
		String alias = certAlias;
	    if (newAlias != null ) alias = newAlias;
	    	    
		try {
		         // Always read under the original alias, whatever name the entry is installed
		         // under.
		         Certificate[] chain = emailPrivateKeyStore.getCertificateChain(certAlias);
		         Key key = emailPrivateKeyStore.getKey(certAlias, password.toCharArray());
		         if (key instanceof PrivateKey) {
		         } else {
		        	 key = null;
		             }

	            // Entries without a private key, such as plain trusted certificates, stay in the
	            // file untouched and give a null result.
	            if (key == null) {
	                //no credential pair saved
	                return errorMsg;
	            }

	            // Key and chain are repacked into a one-entry in-memory PKCS12 under the target
	            // alias because importCertificate reads a PKCS12 stream; old alias "work" with
	            // newAlias "work2" yields a stream whose single entry is "work2".
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            KeyStore tempKeyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
	            tempKeyStore.load(null, password.toCharArray());         
	            tempKeyStore.setKeyEntry(alias, key, password.toCharArray(), chain);
                              
	            tempKeyStore.store(bos, password.toCharArray());
	           
	            InputStream p12fileStream = new BufferedInputStream(
	            new ByteArrayInputStream(bos.toByteArray()));
	            
	            CertificateMgr certMgr = new CertificateMgr(password, getApplicationContext());
	            eKeyAlias =  certMgr.importCertificate(p12fileStream,password, alias);
	            // The entry leaves the file only after the import succeeded, and the file is
	            // rewritten at once so a restarted pass will not see it again.
	            emailPrivateKeyStore.deleteEntry(certAlias);   
	            saveKeystore() ;
	           
		} catch (Exception e) {
		    // Other exceptions are wrapped so callers handle one type; the one storage message
		    // below instead records the alias as not installed and returns normally, leaving its
		    // entry in the file.
		    if (!(e instanceof CertificateManagerException)) {
		        throw new CertificateManagerException(e.getMessage(), e);
		    } else {
		        if("Certificate not supported of device secure storage".equals(e.getMessage())) {
		            mInstallFailedCerts.add(alias);
		            mNotInstalled++;
		        } else {
		            throw (CertificateManagerException) e;
		        }
		    }
		}
		return eKeyAlias;
	}

	/**
	 * Writes the whole in-memory keystore back over mKeyStoreFile with the device ID password; a
	 * failure is rethrown as CertificateManagerException, and an opened stream is flushed and
	 * closed either way.
	 */
	private void saveKeystore() throws CertificateManagerException {
		
		FileOutputStream fileOutputStream = null;
		
		try {
			fileOutputStream = new FileOutputStream(mKeyStoreFile);
			emailPrivateKeyStore.store(fileOutputStream, password.toCharArray());
		}
		catch (Exception e) {
			Log.d(TAG,"saveKeystore: exception");
			Log.dumpException(TAG, e);
			throw new CertificateManagerException(e.getMessage());
		}
		finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns status messages from the move task and dialogs into dialogs, toasts, restarts of the
	 * move or finishing the activity, all on the main thread.
	 */
	class KeyStoreHandler extends Handler {

		/**
		 * The message's obj carries the clashing alias.
		 */
		public static final int STATUS_MESSAGE_AMBIGUOUS_CERT_ALIAS = 100;

		public static final int STATUS_MESSAGE_FAILURE_IMPORT_CERT = 101;

		public static final int STATUS_MESSAGE_FAILURE_IMPORT_CERT_KNOX = 102 ;

		/**
		 * The message's obj carries the alias to drop from the file.
		 */
		public static final int STATUS_MESSAGE_FAILURE_IMPORT_CERT_KNOX_NS = 103 ;
		
		public static final int STATUS_MESSAGE_FAIL_IMPORT_CERT_CCM = 104;
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			// Offers three ways out of an alias clash, each of which starts a new pass when it
			// works: rename installs under a new alias, replace installs under the same alias, and
			// cancel or back drops the entry from the file without installing it.
			case STATUS_MESSAGE_AMBIGUOUS_CERT_ALIAS:
			{
				final String oldAlias = (String)msg.obj;

				AlertDialog.Builder builder = new AlertDialog.Builder(EmailUpgradeKeystoreActivity.this);

					builder.setTitle(R.string.certificate_rename_keystore_move);
					builder.setView(mInflater.inflate(R.layout.rename_dialog, null));

					builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							boolean isRenameSuccess = false;
							
							// Used as typed; the text watcher keeps the button disabled for blank
							// input, so an empty value does not arrive here through the button.
							final String newAlias = renameEditText.getText().toString();
							
							if (!newAlias.isEmpty()) {
							try {

								String installedAlias = installCerificate(oldAlias, newAlias);
								// Accounts whose encrypt or private key alias was the old name now
								// point at the installed alias; every account in the list is
								// committed, changed or not.
								if (mAccounts != null) {
									for (Account acc : mAccounts) {
										if (oldAlias.equals(acc.mEncryptKeyAlias)) {
											acc.setEncryptKeyAlias(installedAlias);
										}
										if (oldAlias.equals(acc.mPrivateKeyAlias)) {
											acc.setPrivateKeyAlias(installedAlias);
										}
										AccountSettingsUtils.commitSettings(mActivity, acc, true);
									}
								}
								startKeyStoreMoveTask();
								isRenameSuccess = true;
							} catch (CertificateManagerException e) {
								e.printStackTrace();
							}
							catch (Resources.NotFoundException e) {
								e.printStackTrace();
							}
							finally {
								if (!isRenameSuccess) {
									mHandler.sendEmptyMessage(STATUS_MESSAGE_FAILURE_IMPORT_CERT);
								}
								// Closed explicitly whether or not the rename worked.
								renameDialog.dismiss();
							}
							}
							}
					});

					builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {

							boolean isException = false;
							try {
								// Skipping: the entry is removed from the file without installing
								// it, so the next pass moves on to the remaining aliases.
								emailPrivateKeyStore.deleteEntry(oldAlias);
								saveKeystore();
								startKeyStoreMoveTask();
							}
							catch (KeyStoreException e) {
								e.printStackTrace();
								isException = true;
							}
							catch (CertificateManagerException e) {
								isException = true;
								e.printStackTrace();
							}
							finally {
								if (isException) {
									mHandler.sendEmptyMessage(STATUS_MESSAGE_FAILURE_IMPORT_CERT);
								}
							}
						}
					});
                    builder.setNeutralButton(R.string.replace_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean isException = false;
                            try {
                                // Passing null installs under the original alias.
                                installCerificate(oldAlias, null);
                                startKeyStoreMoveTask();
                            }
                            catch (CertificateManagerException e) {
                                isException = true;
                                e.printStackTrace();
                            }
                            finally {
                                if (isException) {
                                    mHandler.sendEmptyMessage(STATUS_MESSAGE_FAILURE_IMPORT_CERT);
                                }
                            }
                        }
                    });
					// The dialog's views exist only after show(), so the lookups below must follow
					// it.
					renameDialog = builder.show();
					
				   	renameDialog.setOnKeyListener(new Dialog.OnKeyListener() { @Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Acts on key release only, so one back press drops the entry once;
						// returning false keeps the dialog's own back handling.
						if(event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							boolean isException = false;
							try {
								emailPrivateKeyStore.deleteEntry(oldAlias);
								saveKeystore()  ;
								startKeyStoreMoveTask();
							}
							catch (KeyStoreException e) {
								e.printStackTrace();
								isException = true;
							}
							catch (CertificateManagerException e) {
								isException = true;
								e.printStackTrace();
							}
							finally {
								if (isException) {
									mHandler.sendEmptyMessage(STATUS_MESSAGE_FAILURE_IMPORT_CERT);
								}
							}
						}
						return false;
					  }
					});

				   	renameEditText = (EditText)renameDialog.findViewById(R.id.edit_text_rename);
					Button positive_button = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					// Starts disabled because the field starts empty.
					positive_button.setEnabled(false);
					renameEditText.addTextChangedListener(new TextWatcher()
					{
	    					public void afterTextChanged(Editable s) {}
	    					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    
	    					public void onTextChanged(CharSequence s, int start, int before, int count)
	    					{
	    					String input = renameEditText.getText().toString();
	    					if(renameDialog != null)
	    					{
	    						Button positive_button = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	                            // Whitespace-only input such as "  " also keeps the button
	                            // disabled.
	                            if(TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim()))
	    						{
	    							positive_button.setEnabled(false);
	    						}
	    						else
	    						{
	                                positive_button.setEnabled(true);
	    						}
	    					 }
	    					}
					});
					
					mOldAliasName = (TextView)renameDialog.findViewById(R.id.alias_name_display);
					// Puts the clashing alias into the dialog text.
					mOldAliasName.setText(String.format(getResources().getString(R.string.rename_dialog_cert_name),oldAlias));
			}
				break;

			case STATUS_MESSAGE_FAILURE_IMPORT_CERT:

				Toast.makeText(mActivity, R.string.account_security_import_cert_failure_pop, Toast.LENGTH_SHORT).show();
				finish();
				break;

			// Closes any progress dialog before reporting the failure and finishing.
			case STATUS_MESSAGE_FAILURE_IMPORT_CERT_KNOX:

				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}

				Toast.makeText(mActivity, R.string.account_security_import_cert_failure_pop, Toast.LENGTH_SHORT).show();
				finish();
				break;

			// Drops an unsupported alias from the file and starts a new pass, so the move
			// continues with the other aliases.
			case STATUS_MESSAGE_FAILURE_IMPORT_CERT_KNOX_NS:

				String certAlias = (String) msg.obj;
				
				Toast.makeText(mActivity, R.string.import_not_supported, Toast.LENGTH_SHORT).show();
				
				try {
					emailPrivateKeyStore.deleteEntry(certAlias);
					saveKeystore();
				}
				catch (KeyStoreException e) {
					e.printStackTrace();
				}
				catch (CertificateManagerException e) {
					e.printStackTrace();
				}
				
				startKeyStoreMoveTask();
				break;
			// Lists the refused aliases one per line after the heading and a blank line, with no
			// newline after the last; for ["a", "b"] the message is heading, blank line, "a", "b".
			// OK finishes with RESULT_OK.
			case STATUS_MESSAGE_FAIL_IMPORT_CERT_CCM:
			    AlertDialog.Builder builder = new AlertDialog.Builder(EmailUpgradeKeystoreActivity.this);

                            StringBuffer alertMessage = new StringBuffer();
                            alertMessage.append(getResources().getString(R.string.certificates_not_installed) + "\n" + "\n");
                            
                                Iterator<String> keysIter = mInstallFailedCerts.iterator();
                                while(keysIter.hasNext()) {
                                    String failedAlias = keysIter.next();
                                    if(keysIter.hasNext())
                                        alertMessage.append(failedAlias + "\n");
                                    else
                                        alertMessage.append(failedAlias);
                                }
                            builder.setTitle(R.string.error_for_import_certificates);
                            builder.setMessage(alertMessage.toString());
                            builder.setNeutralButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    setResult(RESULT_OK);
                                    EmailUpgradeKeystoreActivity.this.finish();
                                }
                            });
                            builder.create().show();
			// The CCM case falls through to here, which only breaks.
			default:
				break;
			}
		}
	}

    /**
     * Opens the system unlock screen for credential storage; the flag is set only after the launch
     * succeeds, so onResume continues the move when the user returns. A failed launch is only
     * logged.
     */
    public void unlockCredentialStorage() {
        try {
            Intent intent = new Intent("com.android.credentials.UNLOCK");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            unlockKeystoreRequested = true;
        } catch (Exception e) {
            Log.e(TAG, "unlockCredentialStorage EX: " + e);
        }
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Fetched again on every focus change to read the current lock state.
		mAndroidKeyStore = android.security.KeyStore.getInstance();

		if(hasFocus)
		{

			// If the system keystore is still locked while this activity is on top, no alias was
			// refused and no pass was ever started, the activity finishes, for example on
			// returning from the unlock screen still locked.
			if(mAndroidKeyStore.state() != android.security.KeyStore.State.UNLOCKED)
			{
				// Only the top task is requested, and its top activity's class name is matched
				// against TAG.
				List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);

				if(taskInfo != null)
				{   
					Log.d("topActivity", "CURRENT Activity ::"+ taskInfo.get(0).topActivity.getClassName()); 
					ComponentName componentInfo = taskInfo.get(0).topActivity;
					
					if(componentInfo != null)
					{
						String className = componentInfo.getClassName();

						if(className !=  null)
						{
							if (className.contains(TAG) && mInstallFailedCerts.size() ==0 && KeyStoreMove == null)
							{
								finish();
							}
						}
					}
				}
			}
		}
		else
		{
			Log.i(TAG, "onWindowFocusChanged() Activity focus is gone.");
		}

	}

	/**
	 * Every pass, first or restarted, starts here; a running pass is cancelled first, so it stops
	 * at its next cancellation check instead of working on the file alongside the new one.
	 */
	private void startKeyStoreMoveTask() {

		if (KeyStoreMove != null) {
			KeyStoreMove.cancel(true);
		}

		KeyStoreMove = new KeyStoreMoveTask();
		KeyStoreMove.execute();
	}

	/**
	 * Builds the non-cancelable spinner shown during the move; back still dismisses it, cancels
	 * the current pass and finishes the activity.
	 */
	ProgressDialog getProgressDialog(String msg) {
        final ProgressDialog progressDialog = new ProgressDialog(EmailUpgradeKeystoreActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
					mBackPressed = true;
					if (progressDialog != null) {
						progressDialog.dismiss();
						if (KeyStoreMove != null) {
							KeyStoreMove.cancel(true);
						}
						finish();
						Log.d(TAG, "Finishing activity by pressing back button");
					}
				}
				return false;
			}
		});
		return progressDialog;
	}

}
