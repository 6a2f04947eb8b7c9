/*
 * Reads OpenPGP key data from a file or stream and stores each secret or public key ring it finds
 * in a PGPDatabase, then reports counts to the updater inherited from PGPOperation.
 * importKeysStart opens the file named at construction and hands the stream to importAllKeys.
 * importAllKeys accepts armored or binary input, walks the packet objects and calls the matching
 * saveKeys overload for each ring. run follows the same path and reports any exception as result
 * code 3. importKeysStart needs the three-argument constructor, because the no-argument one leaves
 * the database and file name null.
 */
package com.android.emailcommon.pgp;

import android.content.Context;
import android.os.Bundle;

import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class PGPImportKeys extends PGPOperation {

	private PGPDatabase mDatabase;
    private String      mInputfilename;

    public PGPImportKeys(PGPDatabase pgpDatabase, Context mContext, String inputfilename){
    	this.mDatabase = pgpDatabase;
        this.mInputfilename = inputfilename;
    }
    
    public PGPImportKeys(){
    }
    /**
     * Starts the operation of importing keys from the given filename  
     */
    public void importKeysStart() throws IOException, FileNotFoundException, PGPKeyException{
        InputStream mfileInputStream = null; 
        File file = new File (mInputfilename);
        try {
            mfileInputStream = new FileInputStream(file);
            
            importAllKeys (mfileInputStream);
        } finally {
            // The stream is closed even when importing throws, so a bad key file does not leave
            // the file open.
            if (mfileInputStream != null) {
                mfileInputStream.close();
            }
        }
    }


	@Override
	public void run() {
	    try {
	    	importKeysStart();
	      }
		catch (Exception e)
			{
				// Any failure, including the PGPKeyException for signature-only input, is reported
				// as code 3 with no result data instead of the counts bundle.
				mUpdater.onResult(3,e, null);
			}
	}
    
    /**
     * Imports all the keys from the providing inputstream
     * 
     * @param mfileInputStream InputStream containing key data
     */
    public void importAllKeys (InputStream mfileInputStream) throws IOException, PGPKeyException {

    	PGPObjectFactory obj_fact;
        Object obj;
        int addkeycount = 0;
        int badkeycount = 0;
        int returnvalue = 0;

        // getDecoderStream lets the same loop read both ASCII-armored and binary key files.
        InputStream instream = PGPUtil.getDecoderStream(mfileInputStream);
        // A fresh factory is built on the shared stream each round, and the loop ends only when a
        // new factory yields no first object, which means the stream is exhausted.
        for (;;) {
            obj_fact = new PGPObjectFactory (instream);
            obj = obj_fact.nextObject();
            if (obj == null) {
                break;
            }
            while (obj != null) {
                if (obj instanceof PGPSecretKeyRing) {
                    PGPSecretKeyRing mSecretKeyRing = (PGPSecretKeyRing) obj;
                    returnvalue = saveKeys (mSecretKeyRing);
                }
                else if (obj instanceof PGPPublicKeyRing) {
                    PGPPublicKeyRing mPublicKeyRing = (PGPPublicKeyRing) obj;
                    returnvalue = saveKeys (mPublicKeyRing);
                }
                else if (obj instanceof PGPSignatureList) {
                        // A signature list means the input is not a key file, so the whole import
                        // stops; rings saved earlier in the stream stay saved.
                        throw new PGPKeyException("Invalid file content.No Keys Imported.");
                }
                else {
                    // Other packet types are skipped without changing the counters or returnvalue.
                    obj = obj_fact.nextObject();
                    continue;
                }
                // A saveKeys result of 3 counts as a bad key and 2 as an added one; other codes
                // count as neither. For example, rings returning 2, 3 and 2 give addkeycount 2 and
                // badkeycount 1.
                if (returnvalue == 3){
                    badkeycount++;
                }
                if (returnvalue == 2){
                    addkeycount++;
                }
                obj = obj_fact.nextObject();
            }
        }
        // Only the last ring's code is sent as the error value, and an empty stream sends 0, 0 and
        // 0.
        sendResponseData(addkeycount,badkeycount,returnvalue,null);
    }

    /**
     * Packs the counts under fixed bundle keys with Status 1 and operation id 0, and passes
     * returnvalue to the updater as the result code.
     */
    public void sendResponseData(int addkeycount,int badkeycount,int returnvalue,Exception e){
        Bundle res = new Bundle();
        res.putInt("addkeycount",addkeycount);
        res.putInt("badkeycount",badkeycount);
        res.putInt("errorvalue",returnvalue);
        res.putInt("Status", 1);

        PGPOperationResultData mOpResultData = new PGPOperationResultData();
        mOpResultData.mPgpOperation = 0;
        mOpResultData.mMsg = res;

        mUpdater.onResult(returnvalue,e,mOpResultData);

    }

    /**
     * Provides mechanism to save the specific key(secretkey and publickeys) of keyring
     * If any key is not able to store it will continue the futher loop 
     * so that other key can store sucessfully  
     * 
     * @param secKeyRing
     * @return return value
     */

    @SuppressWarnings("unchecked")
	private int saveKeys (PGPSecretKeyRing secKeyRing) throws IOException{
        // Single keys are saved only when the ring itself is stored with code 2; otherwise that
        // ring code is returned unchanged.
        int ret = mDatabase.saveKeyRing(secKeyRing);
        if (ret == 2) {
            Iterator<PGPSecretKey> itr = secKeyRing.getSecretKeys();
            while (itr.hasNext()) {
                PGPSecretKey key = itr.next();
                ret = mDatabase.saveKey(key, secKeyRing);
                // After each key save that does not return 8, the private key table is updated for
                // this key id. The method returns the last key's save code, so the caller sees
                // only that one.
                if(ret != 8){
                mDatabase.updateKeyRing(PGPDatabase.mPrivateKeys, "c_key_id", "_id",
                    key.getKeyID());
                }
            }          
        }      
        return ret;
    }
    
    private int saveKeys (PGPPublicKeyRing pubKeyRing) throws IOException{
        int ret = mDatabase.saveKeyRing(pubKeyRing);
        if (ret == 2) {
            Iterator itr = pubKeyRing.getPublicKeys();
            while(itr.hasNext()){
                PGPPublicKey key = (PGPPublicKey) itr.next();
                // This follows the same flow as the secret-ring overload, but uses the public key
                // table and its column names.
                ret = mDatabase.saveKey(key, pubKeyRing);
                if(ret != 8){
                mDatabase.updateKeyRing(PGPDatabase.mPublicKeys, "c_key_id", "c_id", 
                                        key.getKeyID());
                }
            }      
        }      
        return ret;
    }

    public static class  PGPImportCode {
    }
}
