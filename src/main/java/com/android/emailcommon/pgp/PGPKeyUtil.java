package com.android.emailcommon.pgp;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

public class PGPKeyUtil {

    /**
     * Method to get key creation date
     * @param	PGPSecretKey from PGPSecretKeyRing
     * @return	Key Creation Date
     */

   public static Date getCreationDate(PGPSecretKey key ){
        // The creation time is taken from the public half of the secret key.
        return key.getPublicKey().getCreationTime();

   }
   /**
    * Method to get key creation date
    * @param	PGPPublicKey from PGPPublicKeyRing
    * @return	Key Creation Date
    */

   public static Date getCreationDate(PGPPublicKey key ){
        return key.getCreationTime();

   }
   
   /**
    * Method to get key expiration date
    * @param	PGPSecretKey from PGPSecretKeyRing
    * @return	Key Expiry Date
    */
    public static Date getExpirationDate(PGPSecretKey key){
       return getExpirationDate(key.getPublicKey());
    }


   /**
    * Method to get key expiration date
    * @param	PGPPublicKey from PGPPublicKeyRing
    * @return	Key Expiry Date
    */
   public static Date getExpirationDate(PGPPublicKey key){
       // A validity of 0 days means the key never expires, and null is returned.
       Date createDate = getCreationDate(key);
       Date date = null; // a date without specification of expiration date, key never expires
       if(key.getValidDays() == 0){
           date = null; // a date without specification of expiration date, key never expires
       }
       else{
           // Days are added in the default time zone. A key created at some time with 30 valid
           // days expires 30 calendar days later at the same wall-clock time.
           Calendar expire = GregorianCalendar.getInstance();
           expire.setTime(createDate);
           expire.add(Calendar.DATE, key.getValidDays());
           date = expire.getTime();
       }
       return date;
   }
   

   /**
    *
    * Method to get key mainUserInfo
    * @param	PGPSecretKey from PGPSecretKeyRing
    * @return	UserInfo
    */
   public static PGPUserInfo getMainUserInfo(PGPSecretKey key, long keyID, PGPKeyManager keyManager){
       PGPUserInfo userInfo = null;
       if(key == null)
           return null;
       @SuppressWarnings("rawtypes")
       Iterator itr = key.getUserIDs();
       // Only the first user ID is consulted.
       if(itr.hasNext()){
           String userId = (String) itr.next();
           userInfo = checkForUsername(userId);
       }
       // checkForUsername never returns null, so the key manager lookup by keyID runs only when
       // the key has no user IDs.
       if(userInfo == null) {
           userInfo = keyManager.getUserInfoByKeyId(keyID);
       }
       return userInfo;
   }

   /**
    *
    * Method to get key mainUserInfo
    * @param	PGPPublicKey from PGPPublicKeyRing
    * @return	UserInfo
    */
   public static PGPUserInfo getMainUserInfo(PGPPublicKey key, long keyID, PGPKeyManager keyManager){
       PGPUserInfo userInfo = null;
       // Only here is a null key answered with null; the keyID fallback is skipped too.
       if(key == null)
           return null;
       @SuppressWarnings("rawtypes")
       Iterator itr = key.getUserIDs();
       if(itr.hasNext()){
           String userId = (String) itr.next();
           userInfo = checkForUsername(userId);
       }
       if(userInfo == null) {
           userInfo = keyManager.getUserInfoByKeyId(keyID);
       }
       return userInfo;
   }
   /**
    *
    * Method to get key mainUserId
    * @param	PGPSecretKey from PGPSecretKeyRing
    * @return	UserInfo of the first User Id, or null if there is none
    */

   public static PGPUserInfo getMainUserId(PGPSecretKey key){
       // The key must be non-null. The result is null only when the key has no user IDs.
       PGPUserInfo userInfo = null;
       @SuppressWarnings("rawtypes")
       Iterator itr = key.getUserIDs();
       if(itr.hasNext()){
           String userId = (String)itr.next();
           userInfo = checkForUsername(userId);
       }
       return userInfo;
   }

   /**
    *
    * Method to get key mainUserId
    * @param	PGPPublicKey from PGPPublicKeyRing
    * @return	UserInfo of the first User Id, or null if there is none
    */

   public static PGPUserInfo getMainUserId(PGPPublicKey key){
       PGPUserInfo userInfo = null;
       @SuppressWarnings("rawtypes")
       Iterator itr = key.getUserIDs();
       if(itr.hasNext()){
           String userId = (String)itr.next();
           userInfo = checkForUsername(userId);
       }
       return userInfo;
   }

   /**
    *
    * Method to extract email Id and Display Name from Userid String
    * @param	String userId
    * @return	PGPUserInfo holding displayName and mailId
    */

   public static PGPUserInfo checkForUsername(String userId){
       // The result is never null. A null userId, or one without '<', gives null for both display
       // name and mail id.
       String displayname = null;
       String mailId = null;

       if (userId != null) {
           String temp = userId;

           if (temp.contains("<")) {
               // The last '<' and the last '>' are used. "Name <addr>" gives the display name
               // "Name" and the mail id "addr", both trimmed.
               int indexa = temp.lastIndexOf('<');
               int indexb = temp.lastIndexOf('>');
               if (indexa != -1 && indexb != -1) {
                   // If '>' comes before '<', both fields stay null.
                   if (indexa < indexb) {
                       mailId = temp.substring(indexa + 1, indexb);
                       displayname = temp.substring(0, indexa);
                       mailId = mailId.trim();
                       displayname = displayname.trim();
                   }
               } else if (indexa == -1 || indexb == -1 ) {
                   mailId = temp.substring(indexa);
               }
           }
       }
       return new PGPUserInfo(displayname, mailId);
   }

	/**
	 * Method to delete PGP keys on account removal
	 * <p>
	 * 
	 * @param context Context used for the key manager and account lookup
	 * @param accountEmailAddress Email address whose keys are deleted
	 */
	public static void deletePGPKeys(Context context, String accountEmailAddress) {
		String[] emailIds = { accountEmailAddress };
		PGPKeyManager pgpKeyMgr = null;
		// Synchronous mode makes deleteKeys finish before the account count below is taken.
		PGPManager pgpMgr = new PGPManager(context, true);// isSyncOp should be
															// true
		try {
			// A no-op updater is required because PGPManager returns 7 without one. It must be set
			// before getPGPKeyManager, which captures the updater at creation.
			PGPManager.PGPUpdater mPGPUpdater = new PGPManager.PGPUpdater() {

				@Override
				public void onResult(final int resCode, final Exception ex, final PGPOperationResultData resData) {
				}

				@Override
				public void onProgressUpdate(final int percentage) {
				}
			};// end PGPUpdater
			pgpMgr.setPGPUpdater(mPGPUpdater);
			pgpKeyMgr = pgpMgr.getPGPKeyManager();
			pgpKeyMgr.deleteKeys(emailIds);
			// check for no accounts
			int numAccounts = EmailContent.count(context, Account.CONTENT_URI);

			// Once no accounts remain, every stored key is removed, not just this account's keys.
			if (numAccounts <= 0) {
				pgpKeyMgr.deleteKeys();
			}
		} catch (NullPointerException nullPointerException) {
			System.out
					.println("AccountSettingsXL.java >> HERE NULLPOINTER EXCEPTION OCCURED");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PGPException e) {
			e.printStackTrace();
		}
	}

    /**
     *
     * Method to get main user id
     * @param	PGPPublicKeyRing pubkeyring
     * @return	PGPUserInfo holding displayName and mailId
     */
    public static PGPUserInfo getMainUserIdForRing(PGPPublicKeyRing pubkeyring){
        PGPPublicKey pubkey = pubkeyring.getPublicKey();
        return getMainUserId(pubkey);
    }

    /*
     *
     * Method to get main user id
     * @param	PGPSecretKeyRing seckeyring
     * @return	PGPUserInfo holding displayName and mailId
     */
		public static PGPUserInfo getMainUserIdForRing(
				PGPSecretKeyRing seckeyring) {
			PGPSecretKey seckey = seckeyring.getSecretKey();
			return getMainUserId(seckey);
		}

    /**
     * Method to get hex Key Id
     * @param	long KeyID
     * @return	Hex Key ID
     */
    public static String getHexKeyID(long keyID){
        String KeyID = Long.toHexString(keyID);
        if(KeyID != null){
            // Keeps the last 8 hex digits, the short key ID: 0x1234567890ABCDEF gives "90ABCDEF".
            // Long.toHexString drops leading zeros, so keyID's hex form must have at least 8
            // digits or substring throws.
            String sub = KeyID.substring(KeyID.length()-8);
            KeyID = sub.toUpperCase(Locale.US);
        }
        return KeyID;
    }

    /**
     * Method to retrieve FingerPrint String from PGPPublicKey
     * @param	PGPPublicKey pbk
     * @return	Fingerprint string
     */
    public static String getFingerprintString(PGPPublicKey pbk) {
        String fingerprint = null;
        if(pbk != null){
            byte [] fingerprintBytes = pbk.getFingerprint();
            if(fingerprintBytes != null) {
                StringBuffer debugBuf = new StringBuffer();
                for (int i = 0; i < fingerprintBytes.length; i++) {
                    // The 0xff mask stops negative bytes from sign-extending to "ffffffxx".
                    String hex = Integer.toHexString(0xff & fingerprintBytes[i]);
                    // double hex if digit (leading zeroes)
                    if (hex.length() < 2) hex = "0"+hex;
                    // add space per two hex digits
                    if (i != 0 && i % 2 == 0)
                        debugBuf.append(' ');
                    // finally append hex
                    debugBuf.append(hex);
                }
                // Bytes are grouped in pairs: 0x0A,0x1B,0x2C,0x3D,0x4E gives "0A1B 2C3D 4E" once
                // upper-cased.
                fingerprint = debugBuf.toString();
                fingerprint = fingerprint.toUpperCase(Locale.US);

            }
        }
        return fingerprint;
    }

    /**
     * Validity codes: 33 while within the validity period, 34 once past it,
     * 35 otherwise.
     */
    public static int getKeyValidity(PGPPublicKey key){
        // 35 is kept for a null key, a missing creation time, or a current time earlier than the
        // creation time.
        int validity = 35;

        if(key != null){
            Date createDate = getCreationDate(key);
            Date expiryDate = getExpirationDate(key);

            Date present = new Date();
            if(createDate != null){
                int beforeCD = present.compareTo(createDate);
                // Both bounds are inclusive. A null expiry date, meaning the key never expires,
                // counts as valid from creation on.
                if((beforeCD >=0) && ((expiryDate == null) || (present.compareTo(expiryDate)) <= 0)){
                    validity = 33;
                }
                else if (beforeCD > 0) {
                    validity = 34;
                }
            }
        }

        return validity;

    }

}
