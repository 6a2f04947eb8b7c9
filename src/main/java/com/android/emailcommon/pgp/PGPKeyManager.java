/*
 * Front end for key management over a PGPDatabase: it creates, imports, exports and deletes keys,
 * stores key pairs and encrypted passphrases, and looks up keys valid for encryption or signing.
 * The long operations share one guard. Each needs a caller updater and is refused with 6 while
 * mOpActive is set. Otherwise it sets the flag and wires the worker to mLocalUpdater, which clears
 * the flag and forwards results to the caller's updater. With mSyncOp true the worker runs inside
 * the calling method, otherwise startOperation is called, and either way 12 is returned. Lookups
 * and saves go straight to the database.
 */
package com.android.emailcommon.pgp;

import android.content.Context;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

public class PGPKeyManager {
	
	private Context mContext;
		
    private PGPDatabase mDatabase;

    private PGPManager.PGPUpdater mLocalUpdater;
    /**
     * This busy flag is shared by the create, import, export and delete operations and is cleared
     * only when mLocalUpdater receives a result.
     */
    private boolean mOpActive;
    /**
     * Set from the constructor's operation argument; true makes the operations run inside the
     * calling method.
     */
    private boolean mSyncOp = true;
    private PGPManager.PGPUpdater mUpdater;

	public PGPKeyManager (Context context, PGPManager.PGPUpdater updater, PGPDatabase database,boolean operation) {
		mContext = context;
        mDatabase = database;
        mUpdater = updater;
        mSyncOp = operation;

        // Builds the relay updater that every launched worker reports to.
        init();
	}

    /**
     * Initalizes the PGPLocalUpdater
     */
    public final void init() {
       //Internal perpose PGP Updater
       mLocalUpdater = new PGPManager.PGPUpdater() {        
            public void onProgressUpdate (int progress) {
                mUpdater.onProgressUpdate(progress);
            }
        

            public void onResult(int progress, Exception e,PGPOperationResultData mOpResult) {
                // The flag is cleared before forwarding, so the caller's onResult can start the
                // next operation right away.
                mOpActive = false;
                mUpdater.onResult(progress, e, mOpResult);
            }
        };
    }
    /**
     * Creates a new public and secret key pair
     * 
     * @param keydata EmailId, Passphrase and Masterkey strength 
     * @return result code
     */
	public int createKey (PGPKey keydata) throws PGPKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, PGPException, SignatureException, IOException {
			
		int retvalue;
		
		// Input checks come first and return 14, 15 or 16 for a missing user id, a missing
		// passphrase or a key length below 512, before the busy flag is touched.
		if (keydata.mUserId == null) {
			retvalue = 14;
		} else if (keydata.mPassphrase == null) {
			retvalue = 15;
		} else if (keydata.mKeylen < 512) {
			retvalue = 16;
		} else {
			if (keydata.mExpiryDate != null) {
				// An expiry date is optional. If one is given, any code other than 2 from
				// validateExpiryDate, such as 28 for a date not in the future, is returned as is.
				retvalue = validateExpiryDate (keydata.mExpiryDate);
				if (retvalue != 2) {
					return retvalue;
				}
			}
			
			if (mUpdater == null) {
				retvalue = 7;
			} else if (mOpActive) {
				retvalue = 6;
			} else {
				mOpActive = true;
				String userIddisplayname = getUserIdDisplayNameCombined(keydata.mUserId,keydata.mUsername);

				PGPCreateKey keyCreator = new PGPCreateKey (mContext,keydata.mAlgChoice,userIddisplayname,keydata.mPassphrase,keydata.mExpiryDate,keydata.mKeylen,false,keydata.mBRevcertificate);
				keyCreator.setPGPUpdater(mLocalUpdater);

				// In sync mode the keys are generated before this method returns, while async mode
				// only starts the operation; 12 is returned either way.
				if (mSyncOp) {
					keyCreator.createKeys();
				} else {
					keyCreator.startOperation();
				}

				retvalue = 12;

			}
		}
		return retvalue;
	}


    /**
     * This function compares entered expiry time against the real time & 
     * calculate the number of days between 
     * @param Expiry time
     * @return comparison returnvalues
     */
    public int validateExpiryDate (GregorianCalendar expiryDate){
        GregorianCalendar creationDate = new GregorianCalendar();
        GregorianCalendar tmp = new GregorianCalendar();
        long dayCount= 0;
        creationDate.setTime(new Date());
        tmp.setTime(creationDate.getTime());
        // Whole days are first estimated by dividing the millisecond gap, truncating toward zero,
        // and the loop then moves tmp forward a day at a time until it reaches the expiry. For
        // example, an expiry 36 hours ahead gives an estimate of 1; tmp at now plus one day is
        // still before the expiry, so one more day gives 2. An expiry 12 hours in the past gives
        // 0, tmp equals now and is not before it, so the count stays 0.
        dayCount = (expiryDate.getTimeInMillis() - creationDate.getTimeInMillis())/1000/60/60/24;
        tmp.add(Calendar.DAY_OF_MONTH, (int)dayCount);

        while(tmp.before(expiryDate))
        {
        	tmp.add(Calendar.DAY_OF_MONTH, 1);
        	dayCount++;
        }
        // Any expiry not after the current moment fails with 28. Even 12 hours ahead passes,
        // because the loop rounds the estimate of 0 up to 1.
        if(dayCount<=0){
           return 28;
        }
        return 2;
    }

    /**
     * Returns UserId[String]+DisplayName[string]
     * @param UserId [String] &DisplayName [String]
     * @return Userid
     */
    private String getUserIdDisplayNameCombined (String userId,String username){
        
        // Produces the username directly followed by the user id in angle brackets, with no space;
        // username must not be null, since concat is called on it.
        String emailprefix = "<";
        String emailsuffix = ">";
        String tempuserid = emailprefix.concat(userId).concat(emailsuffix);
        String userIddisplayname = username.concat(tempuserid);
        return userIddisplayname;
    }
    /**
     * Retrieves the secrect key of the given KeyId from the local storage
     * 
     * @param KeyId 
     * @return secretkey retreived from local storage using given KeyId
     */
    @SuppressWarnings("unused")
	public PGPSecretKey getSecretKey (long keyId) throws PGPKeyException, IOException{
        PGPSecretKey seckey = mDatabase.getPrivateKey(keyId);
        return seckey;
    }
    
    /**
     * Retrieves the public key of the given KeyId from the local storage
     * 
     * @param KeyId
     * @return publickey retreived from local storage using given KeyId
     */
    @SuppressWarnings("unused")
	public PGPPublicKey getPublicKey (long keyId) throws IOException,PGPException{
        PGPPublicKey pubkey = mDatabase.getPublicKey(keyId);
        return pubkey;
    }

    /**
     * Retrieves passphrase
     * @param key id
     * @param password 
     */
	public String getPassPhrase(long keyId, String pwrdtodecrypt) throws NoSuchProviderException,
			IOException, PGPException {
		
		// A missing stored passphrase is reported as a PGPException instead of a null return.
		byte[] PassPhrase = mDatabase.getPassPhrase(keyId);
        if(PassPhrase == null ){
			throw new PGPException("PGPKeyManager getPassPhrase : passPhrase is null");
        }

        return getDecryptedPassPhrase(PassPhrase,pwrdtodecrypt);
    }

    /**
     * Get Decrypts passphrase from recieved string
     * @param passphrase(byte[])& decrypt password(String)
     * @return passphrase
     */
	private String getDecryptedPassPhrase(byte[] passphrase,
			String decryptpaswrd) throws NoSuchProviderException, IOException,
			PGPException {

		// PassphraseManager decrypts the stored bytes with pwrdtodecrypt into an in-memory buffer.
		// The result is read back as a string in the platform default charset, the same charset
		// getEncryptedpassphrase uses to encode it.
		InputStream in = new ByteArrayInputStream(passphrase);
        OutputStream outbytes = new ByteArrayOutputStream();
        PassphraseManager mgr = new PassphraseManager();
        mgr.decryptContent(in,outbytes,decryptpaswrd.toCharArray());

        // The cast holds because outbytes was created as a ByteArrayOutputStream just above.
        ByteArrayOutputStream out = (ByteArrayOutputStream) outbytes;
        byte[] buffer = out.toByteArray();
		
        String pasword = new String(buffer);
        return pasword;
    }

    /**
     * Get list of keys presents in the given inputstream using bouncycastle API
     * @param inputstream
     * @return returnvector
     */
	public Vector<Long> getDecryptKeyIds(InputStream inputstream) throws IOException,
			PGPKeyException {

		// The encrypted data list is taken from the first object, or else from the next one, which
		// skips one leading object of another type.
		InputStream in = PGPUtil.getDecoderStream(inputstream);
        PGPObjectFactory pgpF = new PGPObjectFactory (in);
        PGPEncryptedDataList enc;

        Vector<Long> keyIds = new Vector<Long>();
        Object o = pgpF.nextObject();

        if (o instanceof PGPEncryptedDataList)
            enc = (PGPEncryptedDataList) o;
        else
            enc = (PGPEncryptedDataList) pgpF.nextObject();
        
        // Input with no second object leaves enc null and is reported as a PGPKeyException.
        if(enc==null){
		throw new PGPKeyException("Invalid InputStream to parse to get encryption keys");
        }

        Iterator it = enc.getEncryptedDataObjects();
        while (it.hasNext()) {
            PGPPublicKeyEncryptedData pbe = (PGPPublicKeyEncryptedData) it.next();
            
            // Only recipients whose secret key is held locally and whose public half has validity
            // 33 from PGPKeyUtil are collected.
            long keyId = pbe.getKeyID();
            PGPSecretKey seckey = mDatabase.getPrivateKey(keyId);
            if (seckey != null) {
				if (seckey != null) {
					if (33 == PGPKeyUtil.getKeyValidity(seckey
							.getPublicKey())) {
						keyIds.add(Long.valueOf(keyId));
					}
				}
			}
        }
        // An empty result is returned as null rather than as an empty vector, so callers must
        // check for null.
        if (keyIds.size() == 0)
            keyIds = null;
        return keyIds;
    }

	/**
	 * @param searched Key Location for importing 
	 * @return result code
	 */
    public int importKeys(String inputfilepath) throws FileNotFoundException,
			IOException, PGPKeyException {
		
		int i;
        // The checks run in this order: a null path gives 11, no updater 7, a missing file 9 and
        // busy 6; only after them is the flag set and the import launched.
        if (inputfilepath == null) {
			i = 11;
		} else if (mUpdater == null) {
			i = 7;
		} else{
            File fp = new File (inputfilepath);
            if (!fp.exists()) {
				i = 9;
			} else if (mOpActive) {
				i = 6;
			} else {
                mOpActive = true;

                PGPImportKeys keyImporter = new PGPImportKeys (mDatabase, mContext, inputfilepath);
                keyImporter.setPGPUpdater(mLocalUpdater);

                if (mSyncOp) {
                    // In sync mode, exceptions from importKeysStart reach the caller directly
                    // instead of going to the updater.
                    keyImporter.importKeysStart();
                } else {
                    keyImporter.startOperation();
                }

                i = 12;
            }
        }
        return i;
    }

    /**
     * Store PublicKeyRing & SecretKeyRing
     * @param keyParams key pair parameters
     * @return   result code
     *  
     */
    public int storeKeyPair(PGPKey.PGPKeyPairParams keyParams) throws IOException{

        int res;
        
        // Null params give 4 and a missing ring gives 18. The public ring is saved only after the
        // secret ring saves with 2, so a failed secret ring means no public ring is stored here.
        if(keyParams == null) {
            res=4;
        }else{
            PGPPublicKeyRing pubKeyRing = keyParams.getPublicKeyRing(); 
            PGPSecretKeyRing secKeyRing = keyParams.getSecretKeyRing();

            if(pubKeyRing==null || secKeyRing==null){
                res = 18;
            }else{
                res = saveSecretKeyRing(secKeyRing);
                if(res==2){      
                    res = savePublicKeyRing(pubKeyRing);
                }
            }
        }
        return res;

    }

    /**
     * Saves the public key ring and its keys to the database
     * 
     * @param publickeyring 
     */
    @SuppressWarnings("unchecked") // Required by getpublickeys
	private int savePublicKeyRing (PGPPublicKeyRing pubKeyRing) throws IOException{
        int returnvalue;
        returnvalue = mDatabase.saveKeyRing(pubKeyRing);
        // When the ring saves with 2, each key is saved and the last key's code becomes the return
        // value.
        if(returnvalue == 2){
            Iterator itr = pubKeyRing.getPublicKeys();
            while(itr.hasNext()){
                PGPPublicKey key = (PGPPublicKey) itr.next();
                returnvalue = mDatabase.saveKey(key, pubKeyRing);
            }
        }
        return returnvalue;
    }
    /**
     * Saves the passphrase encrypted with the given password, by key id
     * @param passPhrase(String)&KeyId& encrypt paswrd(String)
     * @return  result code
     *  
     */
    public int savePassPharsebyKeyId(String passPhrase,long KeyId,String encryptpaswrd){
        // The key id is stored as its decimal string, and a failed encryption returns 10 without
        // touching the database.
        String pgpKeyId = String.valueOf(KeyId);
        byte[] data = getEncryptedpassphrase(passPhrase, encryptpaswrd);
        if (data == null) {
            return 10;
        }

        return (mDatabase.savePassPhrasebyKeyId(data,pgpKeyId));
    }


    /**
     * Encrypt passphrase
     * @param passPhrase(String)& encrypt paswrd(String)
     * @return  encryptctnt(byte[])
     *  
     */
	private byte[] getEncryptedpassphrase(String pgpKeyId, String encryptpswrd) {

		// The text is encoded in the platform default charset and encrypted with the password
		// through PassphraseManager. Provider or I/O failures return null, which the caller turns
		// into 10.
		byte[] bytes = pgpKeyId.getBytes();
        InputStream in = new ByteArrayInputStream(bytes);
        OutputStream out = new ByteArrayOutputStream();

        try {
            PassphraseManager.encryptContent(out,in,bytes.length,encryptpswrd.toCharArray(),false,true);
                out.close();
        } catch (NoSuchProviderException e1) {
                e1.printStackTrace();
                return null;
        } catch (IOException e1) {
                e1.printStackTrace();
                return null;
        }

        ByteArrayOutputStream out1 = (ByteArrayOutputStream) out;
        byte[] encryptctnt = out1.toByteArray();
		return encryptctnt;
	}

    /**
     * Saves the secret key ring and its keys to the database
     * 
     * @param secret keyring
     */
    @SuppressWarnings("unchecked") // Required by PGPSecretKeyRing
	private int saveSecretKeyRing(PGPSecretKeyRing secKeyRing) throws IOException{
        
        int returnvalue;
        returnvalue = mDatabase.saveKeyRing(secKeyRing);
        // An IOException while saving single keys becomes 10, but one thrown by saveKeyRing itself
        // still reaches the caller.
        if(returnvalue == 2){
            Iterator<PGPSecretKey> itr = secKeyRing.getSecretKeys();
            try{
                while(itr.hasNext()){
                    PGPSecretKey key = itr.next();
                    returnvalue = mDatabase.saveKey(key, secKeyRing);
                }
            }catch(IOException e){
                returnvalue = 10;
                }
        }
        return returnvalue;
    }
	
    /**
     * Export has the same guards as the other operations but no sync branch, so it always goes
     * through startOperation.
     */
    public int exportSelectedKeys(OutputStream outstream, long[] keyIds,
			int exporttype) {
		int i;
		if (outstream == null) {
			i = 4;
		} else if (mUpdater == null) {
			i = 7;
		} else if (mOpActive) {
			i = 6;
		} else {
			mOpActive = true;

			PGPExportKeys keyExporter = new PGPExportKeys(mDatabase, outstream, mContext,
					exporttype, keyIds);
			keyExporter.setPGPUpdater(mLocalUpdater);
			keyExporter.startOperation();
			i = 12;
		}
		return i;
	}


    public PGPUserInfo getUserInfoByKeyId(long keyId){
        return (mDatabase.getUserInfoByKeyId(keyId));
    }
    /**
     * Gets Default key for particular email Id
     * @param EmailId
     * @return keyId
     */
    public long getDefaultKeyIdByEmailId(String userId){
        long keyId = mDatabase.getDefaultKeyIdByEmailId(userId);
        return keyId;
    }

    /**
     * @param KeyId
     * @param passphrase
     * @return privatekey(from the secret key)
     */
    
	public PGPPrivateKey extractPrivateKeyByKeyId(long keyId, String passPhrase) {

		PGPPrivateKey extractedprivatekey; 
		// Returns null for a null passphrase, an unknown key id or any failure while unlocking,
		// such as a wrong passphrase, so callers cannot tell these cases apart.
		if (passPhrase == null) {
			extractedprivatekey = null;
		} else {
			try {
				PGPSecretKey pgpSec = mDatabase.getPrivateKey(keyId);
				extractedprivatekey = (pgpSec == null ? null : pgpSec
						.extractPrivateKey(passPhrase.toCharArray(),
								new BouncyCastleProvider()));

			} catch (Exception ex) {
				ex.printStackTrace();
				extractedprivatekey = null;
			}

			return extractedprivatekey;
		}
		return extractedprivatekey;
	}

    public int deleteKeys(long[] rIds) throws IOException, PGPException{
        int i;
        // A null id array gives 4, a missing updater 7 and a busy manager 6.
        if(rIds==null){
            i = 4;
        }else if (mUpdater == null) {
            i = 7;
        }else if (mOpActive) {
                i = 6;
        }else{
            mOpActive =true;
        // PGPDeleteKeys is built from the context and the ids only; this manager's database is not
        // passed to it.
        PGPDeleteKeys obj = new PGPDeleteKeys(mContext,rIds);
        obj.setPGPUpdater(mLocalUpdater);
        if (mSyncOp) {
            obj.deletekeys();
        }else {
            obj.startOperation();
        }
        i = 12;
        }
        return i;
        }
    
    /**
     * Same flow as the id-based overload, keyed by user id strings.
     */
    public int deleteKeys(String[] userIds) throws IOException, PGPException{
        int i;
        if(userIds==null){
            i = 4;
    }else if (mUpdater == null) {
            i = 7;
    }else if (mOpActive) {
		i = 6;
        }else{
        mOpActive =true;
        PGPDeleteKeys obj = new PGPDeleteKeys(mContext,userIds);
        obj.setPGPUpdater(mLocalUpdater);
        if (mSyncOp) {
            obj.deletekeys();
        }else {
            obj.startOperation();
        }
        i = 12;
        }
        return i;
    }

    /**
     * With no arguments, PGPDeleteKeys is built from the context alone, so only the updater and
     * busy checks apply.
     */
    public int deleteKeys() throws IOException, PGPException{
        int i;
        if (mUpdater == null) {
        i = 7;
        }else if (mOpActive) {
        i = 6;
        }else{
        mOpActive =true;
        PGPDeleteKeys obj = new PGPDeleteKeys(mContext);
        obj.setPGPUpdater(mLocalUpdater);
        if (mSyncOp) {
            obj.deletekeys();
        }else {
            obj.startOperation();
        }
        i = 12;
        }
        return i;
    }

	public Vector<PGPPublicKey> getValidEncryptionKeys() throws IOException,
			PGPException {

		// A kept key must be non-null, marked for encryption and have validity 33, and a list with
		// none kept is returned as null.
		Vector<PGPPublicKey> keys = mDatabase.getPublicKeys();
		Vector<PGPPublicKey> validKeys = new Vector<PGPPublicKey>();

		int size = keys.size();
		for (int i = 0; i < size; i++) {
			PGPPublicKey pubKey = keys.get(i);
			if (pubKey != null && pubKey.isEncryptionKey()
					&& 33 == PGPKeyUtil.getKeyValidity(pubKey)) {
				validKeys.add(pubKey);
			}
		}
		if (validKeys.isEmpty())
			validKeys = null;

		return validKeys;
	}

	public Vector<Long> getValidSigningKeyIds(String emailId)
			throws PGPKeyException, IOException, PGPException {

		// Ids come from the private key table for this email, and each one is reloaded as a secret
		// key to check that it can sign and that its public half has validity 33. If none qualify,
		// null is returned.
		Vector<Long> keyIds = mDatabase.getKeyIds(PGPDatabase.mPrivateKeys,
				emailId);
		Vector<Long> validKeyIds = new Vector<Long>();

		int size = keyIds.size();
		for (int i = 0; i < size; i++) {
			PGPSecretKey privKey = getSecretKey(keyIds.get(i).longValue());
			if (privKey != null && privKey.isSigningKey()
					&& 33 == PGPKeyUtil.getKeyValidity(privKey.getPublicKey())) {
				validKeyIds.add(keyIds.get(i));
			}
		}
		if (validKeyIds.isEmpty())
			validKeyIds = null;

		return validKeyIds;
	}

    /**
     * Sets the Default key for mentioned email Id
     * @param keyId & emailId
     * @return success/failure of set default operations
     */
    public int setDefaultKeyForEmailId(long keyiId,String emailId){
        // The database's result code is returned unchanged.
        return (mDatabase.setDefaultKeyForEmailId(keyiId, emailId));
    }
    
}
