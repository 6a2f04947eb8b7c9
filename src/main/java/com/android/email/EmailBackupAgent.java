package com.android.email;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AutonomousAccountCreator;
import com.android.email.activity.setup.SetupData;
import com.android.email.provider.AccountBackupRestore;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup agent that can take a dump of the full serialized set of Accounts
 * and write it back into a fresh instance of the database.
 */
public class EmailBackupAgent extends BackupAgentHelper {

    private static final String TAG = "EmailBackupAgent";
    private static final String KEY_ACC_INFO = "accountInfo";
    private static final int STATE_ACC = 0;
    private static final int STATE_SIZE = 1;
    private static final byte[] EMPTY_DATA = null;

    public static final String BACKUP_VERSION = "BACKUP_VERSION";
    public static final String ACCOUNT_JSON_OBJECT = "accountJSON";
    public static final String SHARED_PREFERENCES = "sharedPreferences";
    public static final String SHARED_PREFERENCES_TEXT_ZOOM = "SHARED_PREFERENCES_TEXT_ZOOM";
    public static final String SHARED_PREFERENCES_AUTO_SHOW_PICTURES = "SHARED_PREFERENCES_AUTO_SHOW_PICTURES";
    public static final String SHARED_PREFERENCES_INCLUDE_ORIGINAL_MESSAGE = "SHARED_PREFERENCES_INCLUDE_ORIGINAL_MESSAGE";
    public static final String SHARED_PREFERENCES_BACKGROUND_ATTACHMENTS = "SHARED_PREFERENCES_BACKGROUND_ATTACHMENTS";
    public static final String HOST_AUTH_KEY_RECV_JSON_OBJECT = "hostAuthKeyRecvJSON";
    public static final String HOST_AUTH_KEY_SEND_JSON_OBJECT = "hostAuthKeySendJSON";
    public static final String VERSION = "1.0";
    private static final String SYNC_OPTIONS = "SYNC_OPTIONS";
    private static final String SYNC_EMAIL = "EMAIL_SYNC";
    private static final String SYNC_CONTACT = "CONTACT_SYNC";
    private static final String SYNC_CALENDAR = "CALENDAR_SYNC";
    private static Semaphore sSem = new Semaphore(1);
    private boolean syncContacts, syncEmail, syncCalendar;

    /**
     * It initiates the backup of all the saved accounts. It takes a before and after snapshot on
     * the list of accounts. It does not write anything if the data matches(like a temporal cache)
     * Note: The data is compressed to GZIP format before backing up.
     */
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        Log.v(TAG, "backing up");
        try {
            byte[] entityData = getAccounts();
            // EMPTY_DATA is null, so this is a null check. When the query or the compression
            // fails, nothing is written, not even the new state.
            if (entityData != EMPTY_DATA) {
                // The checksums are all 0 when there is no old state or it is short. The first
                // backup therefore writes unless the CRC happens to be 0.
                long[] stateChecksums = readOldChecksums(oldState);
                stateChecksums[STATE_ACC] = writeIfChanged(stateChecksums[STATE_ACC], KEY_ACC_INFO,
                        entityData, data);
                writeNewChecksums(stateChecksums, newState);
            }
        } catch (JSONException e) {
            Logging.exception(TAG, e, "Unable to parse JSONException");
        }

        Logging.log(TAG, "backup finished");
    }

    /**
     * This function restores the accounts to the restored accounts database
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        Log.v(TAG, "restoring");
        try {
            // Loop over all entities
            while (data.readNextHeader()) {
                String key = data.getKey();
                if (KEY_ACC_INFO.equals(key)) {
                    long stateChecksum = restoreAccounts(data,
                            HostAuth.CONTENT_URI,
                            Account.CONTENT_URI);
                    long[] stateChecksums = {
                            stateChecksum
                    };
                    // The restored data's checksum becomes the state, so the next backup is
                    // skipped when nothing has changed.
                    writeNewChecksums(stateChecksums, newState);
                } else {
                    // We don't know this entity key. Skip it.
                    data.skipEntityData();
                }
            }
        } catch (JSONException e) {
            Logging.exception(TAG, e, "Unable to parse JSONException");
        }

        Logging.log(TAG, "done restoring all");
    }

    /**
     * Checks the byte array to see if it is the same as the previous backup.
     */
    private long writeIfChanged(long oldChecksum, String key, byte[] entityData,
            BackupDataOutput data) throws IOException {

        // The CRC32 is taken over the compressed bytes. Identical output leaves the entity
        // unwritten and keeps the old checksum in the state.
        CRC32 checkSummer = new CRC32();
        checkSummer.update(entityData);
        long newChecksum = checkSummer.getValue();
        if (oldChecksum != newChecksum) {
            data.writeEntityHeader(key, entityData.length);
            data.writeEntityData(entityData, entityData.length);
            return newChecksum;
        } else {
            return oldChecksum;
        }
    }

    /**
     * Gets the JSON representation of the account, and its host auth data
     */
    public JSONObject getStoreOutput(Context context, Cursor accCursor) throws JSONException {
        // first write the account info
        long accountId = accCursor.getLong(0);
        Account account = Account.restoreAccountWithId(context, accountId);

        // second write the host auth info
        HostAuth hostAuthKeyRecv = account.getOrCreateHostAuthRecv(context);
        HostAuth hostAuthKeySend = account.getOrCreateHostAuthSend(context);
        JSONObject output = new JSONObject();
        JSONObject accountJSON = account.getJSONObject();
        // The nested objects are stored as JSON strings, not as objects. parseStringAndRestore
        // parses each one again.
        output.put(ACCOUNT_JSON_OBJECT, accountJSON.toString());
        JSONObject jsr = hostAuthKeyRecv.getJSONObject();
        if (jsr.has("password")) {
            // encodePassword returns an empty string, so the backup never holds the password. The
            // restored URIs carry an empty password.
            jsr.put("password", encodePassword(jsr.optString("password")));
        }
        output.put(HOST_AUTH_KEY_RECV_JSON_OBJECT, jsr.toString());
        JSONObject jss =  hostAuthKeySend.getJSONObject();
        if (jss.has("password")) {
            jss.put("password", encodePassword(jss.optString("password")));
        }
        output.put(HOST_AUTH_KEY_SEND_JSON_OBJECT, jss.toString());
        output.put(SHARED_PREFERENCES, getSharedPreferences(context).toString());
        output.put(BACKUP_VERSION, VERSION);
        // The calendar and contacts keys are present only when the service supports them. On
        // restore, prepareSyncOptions treats an absent key as false.
        output.put(SYNC_OPTIONS, getSyncOptions(context, account).toString());
        return output;
    }

    /**
     * Gets all the sync options for an account
     */
    private JSONObject getSyncOptions(Context context, Account account) {
        JSONObject jsync = new JSONObject();
        String serviceType = account.mServiceType;
        if (serviceType != null) {
            final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, serviceType);
            android.accounts.Account systemAccount = new android.accounts.Account(
                    account.mEmailAddress, info.accountType);

            try {
                jsync.put(SYNC_EMAIL, ContentResolver.getSyncAutomatically(systemAccount,
                                "com.android.email.provider"));
                if (info.syncCalendar) {
                    jsync.put(SYNC_CALENDAR,
                            ContentResolver.getSyncAutomatically(systemAccount, CalendarContract.AUTHORITY));
                }
                if (info.syncContacts) {
                    jsync.put(SYNC_CONTACT,
                            ContentResolver.getSyncAutomatically(systemAccount, ContactsContract.AUTHORITY));
                }
            } catch (JSONException e) {
                Logging.exception(TAG, e, "json error ");
            }

        }
        return jsync;
    }

    /**
     * Gets the shared preferences stored by the email application
     */
    public JSONObject getSharedPreferences(Context context) throws JSONException {
        JSONObject output = new JSONObject();
        Preferences pref = Preferences.getPreferences(context);
        output.put(SHARED_PREFERENCES_TEXT_ZOOM, pref.getTextZoom(context));
        output.put(SHARED_PREFERENCES_AUTO_SHOW_PICTURES, pref.getAutoShowPictures());
        output.put(SHARED_PREFERENCES_INCLUDE_ORIGINAL_MESSAGE,
                pref.getIncludeOriginalMessage());
        output.put(SHARED_PREFERENCES_BACKGROUND_ATTACHMENTS,
                pref.getBackgroundAttachments());
        return output;
    }

    /**
     * Queries all host auth and account data and generates a JSON String for the same
     * Also generates a GZIP compressed version of the same
     * @return - the GZIP compressed, JSON formatted data for all accounts
     */
    private byte[] getAccounts() throws JSONException {
        Cursor accCursor = getApplicationContext().getContentResolver().query(Account.CONTENT_URI,
                Account.ID_PROJECTION, null, null, null);
        if (accCursor != null) {
            byte[] sizeBuffer = new byte[4];
            // This is only the initial capacity; the stream grows as needed.
            ByteArrayOutputStream accKeyData = new ByteArrayOutputStream(accCursor.getCount() * 10);
            GZIPOutputStream gzip = null;
            try {
                gzip = new GZIPOutputStream(accKeyData);
                while (accCursor.moveToNext()) {
                    JSONObject output = getStoreOutput(getApplicationContext(), accCursor);
                    // Records are the length-prefixed JSON bytes described in restoreAccounts. For
                    // example, a 300-byte object is preceded by 00 00 01 2C, and all records share
                    // one gzip stream.
                    byte[] outputData = output.toString().getBytes();
                    // The same 4-byte buffer is reused for every record's length.
                    writeInt(sizeBuffer, 0, outputData.length);
                    gzip.write(sizeBuffer);
                    gzip.write(outputData);
                }
                gzip.finish();
                return accKeyData.toByteArray();
            } catch (IOException ioe) {
                Logging.exception(TAG, ioe, "Couldn't compress the accounts:\n");
                return EMPTY_DATA;
            } finally {
                accCursor.close();
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e) {
                        Logging.exception(TAG, e, "Could not close gzip stream");
                    }
                }
            }
        } else {
            return EMPTY_DATA;
        }
    }

    /**
     * Read the previously backed-up state blob.
     */
    private long[] readOldChecksums(ParcelFileDescriptor oldState) {
        long[] stateChecksums = new long[STATE_SIZE];

        if (oldState == null) {
            stateChecksums[STATE_ACC] = 0L;
        } else {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(oldState.getFileDescriptor()));
                // A short or empty state file raises EOFException, leaving the unread entries at
                // 0.
                for (int i = 0; i < STATE_SIZE; i++) {
                    stateChecksums[i] = in.readLong();
                }
            } catch (EOFException e) {
                Logging.exception(TAG, e, "Could not read input");
            } catch (IOException ioe) {
                Logging.exception(TAG, ioe, "Could not read input");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logging.exception(TAG, e, "Could not close input");
                    }
                }
            }
        }
        return stateChecksums;
    }

    /**
     * Write the new state blob - the checksums
     */
    private void writeNewChecksums(long[] checksums, ParcelFileDescriptor newState)
            throws IOException {

        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(newState.getFileDescriptor()));
            // checksums must hold at least STATE_SIZE entries. onRestore passes exactly one.
            for (int i = 0; i < STATE_SIZE; i++) {
                out.writeLong(checksums[i]);
            }
        } catch (EOFException e) {
            Logging.exception(TAG, e, "Could not write to output");
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Writes the int value into the array and returns the new pos of to
     * continue.
     */
    private int writeInt(byte[] array, int pos, int val) {
        // Big-endian, most significant byte first. For example, 300 is written as 00 00 01 2C.
        array[pos + 0] = (byte) ((val >> 24) & 0x00FF);
        array[pos + 1] = (byte) ((val >> 16) & 0x00FF);
        array[pos + 2] = (byte) ((val >> 8) & 0x00FF);
        array[pos + 3] = (byte) ((val >> 0) & 0x00FF);
        return pos + 4;
    }

    /**
     * Reads a int from a byte array
     */
    private int readInt(byte[] in, int pos) {
        // Masking with 0xFF stops negative bytes from sign-extending into the higher bytes.
        int result = ((in[pos] & 0xFF) << 24) | ((in[pos + 1] & 0xFF) << 16)
                | ((in[pos + 2] & 0xFF) << 8) | ((in[pos + 3] & 0xFF) << 0);
        return result;
    }

    /**
     * A generic routine to restore a set of objects that had been flattened
     * into a byte[]
     * @param data - the incoming entity data
     * @param restoredHostURI Content uri of host auth in restored db
     * @param restoredAccountURI content uri of account in restored db
     * @return checksum of the byte array
     */
    private long restoreAccounts(BackupDataInput data, Uri restoredHostURI, Uri restoredAccountURI)
            throws JSONException {
        byte[] accountsCompressed;
        byte[] accounts;
        new ContentValues(2);
        CRC32 checkSummer = new CRC32();
        accountsCompressed = new byte[data.getDataSize()];
        int pos = 0;
        try {
            // We read the entire account data out, using it to carry a checksum
            data.readEntityData(accountsCompressed, 0, accountsCompressed.length);
            // The checksum covers the compressed bytes as received. It is later written as the new
            // state, so the next onBackup can tell whether its own output differs.
            checkSummer.update(accountsCompressed);
            // Create a GZIPInputStream and use that to read the entity data back
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(
                    accountsCompressed));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] tempData = new byte[1024];
            while (true) {
                int got = gzip.read(tempData);
                // The stream returns -1 at the end of the data, which ends the loop.
                if (got <= 0) {
                    break;
                }
                baos.write(tempData, 0, got);
            }
            gzip.close();
            accounts = baos.toByteArray();
        } catch (IOException ioe) {
            Logging.exception(TAG, ioe, "Couldn't read and uncompress entity data:\n");
            return 0;
        }
        // Now parse the data into its component objects
        while (pos + 4 < accounts.length) {
            int length = readInt(accounts, pos);
            pos += 4;
            // A length running past the end throws IllegalStateException. onRestore does not catch
            // it, so it ends the whole restore.
            if (pos + length > accounts.length) {
                Logging.warn(TAG, "Not enough data received from stream");
                throw new IllegalStateException("Insufficient data during " +
                        "restore of account backup for email");
            }
            String jsonString = new String(accounts, pos, length);
            pos += length;
            JSONObject jsonObject = new JSONObject(jsonString);
            String backupVersion = jsonObject.optString(BACKUP_VERSION);

            // A record with a different or missing version is skipped, but later records are still
            // processed.
            if (TextUtils.equals(backupVersion, VERSION)) {
                parseStringAndRestore(getApplicationContext(), jsonObject);
            } else {
                Logging.warn(TAG, "Incorrect backup version");
            }

        }
        // Services are re-enabled and the account list is backed up even if no record was
        // restored.
        Email.setServicesEnabledSync(getApplicationContext());
        AccountBackupRestore.backup(getApplicationContext());
        return checkSummer.getValue();
    }

    /**
     * Create a URI based on the host auth parameters.
     * @param emailProtocol the account's protocol (ex. pop3, eas, etc)
     * @param hostAuth the HostAuth that has auth info
     * @return a formatted URI
     */
    private String createURI(String emailProtocol, HostAuth hostAuth) {
        StringBuilder uri = new StringBuilder();
        uri.append(emailProtocol);
        uri.append(getFlags(hostAuth.mFlags));
        uri.append("://")
                .append(URLEncoder.encode(hostAuth.mLogin))
                .append(":")
                .append(URLEncoder.encode(hostAuth.mPassword))
                .append("@")
                .append(hostAuth.mAddress);
        uri.append(":").append(hostAuth.mPort);
        // mDomain must be non-null. The "/domain" part is added only when it is not empty.
        if (!hostAuth.mDomain.equals(""))
            uri.append("/").append(hostAuth.mDomain);
        return uri.toString();
    }

    /**
     * Passwords are not backed up; always returns an empty string
     */
    private String encodePassword(String pass) {
        return "";
    }

    /**
     * Returns the password unchanged
     */
    private String decodePassword(String pass) {
        return pass;
    }


    /**
     * Parses the backed-up JSON and restores the account, its HostAuths and preferences
     * if no account with the same email address exists yet
     * @param jsonObject - the backed-up account JSON
     */
    public void parseStringAndRestore(Context context, JSONObject jsonObject) throws JSONException {
        Account account = new Account();
        HostAuth hostAuthKeyRecv = new HostAuth();
        HostAuth hostAuthKeySend = new HostAuth();
        // A missing key gives optString an empty string, and new JSONObject("") throws
        // JSONException. That aborts the remaining records through onRestore's catch.
        account.restoreFromJSON(new JSONObject(jsonObject.optString(ACCOUNT_JSON_OBJECT)));
        JSONObject jsr = new JSONObject(jsonObject.optString(HOST_AUTH_KEY_RECV_JSON_OBJECT));
        if (jsr.has("password")) {
            jsr.put("password", decodePassword(jsr.optString("password")));
        }
        hostAuthKeyRecv.restoreFromJSON(jsr);
        JSONObject jss = new JSONObject(jsonObject.optString(HOST_AUTH_KEY_SEND_JSON_OBJECT));
        if (jss.has("password")) {
            jss.put("password", decodePassword(jss.optString("password")));
        }
        hostAuthKeySend.restoreFromJSON(jss);
        JSONObject jsp = new JSONObject(jsonObject.optString(SHARED_PREFERENCES));
        // Preferences are restored even when an account with the same address already exists and
        // is skipped below.
        restorePreferencesFromJSON(jsp, context);

        String uriRecv = createURI(account.mServiceType, hostAuthKeyRecv);
        String uriSend = createURI(account.mServiceType, hostAuthKeySend);
        String selection = "(emailAddress = ?)";
        String[] selectionArgs = new String[] { account.getEmailAddress() };
        Cursor c = context.getContentResolver().query(Account.CONTENT_URI, Account.ID_PROJECTION,
                selection, selectionArgs, null);
        try {
            // An account is created only when none has the same email address, so duplicates in
            // the backup or on the device are skipped.
            if (!c.moveToNext()) {
                try {
                    // Released by finishCallBack once the account has been created, or on failure
                    sSem.acquire();
                    try {
                        prepareSyncOptions(jsonObject);
                    } catch (JSONException e) {
                        sSem.release();
                        throw e;
                    }
                    restoringAccounts(context, account, uriRecv, uriSend);
                } catch (InterruptedException e) {
                    Logging.exception(TAG, e, "semaphore lock interrupted");
                }

            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void prepareSyncOptions(JSONObject jsonObject) throws JSONException {
        JSONObject jsync = new JSONObject(jsonObject.optString(SYNC_OPTIONS));
        syncContacts = jsync.optBoolean(SYNC_CONTACT, false);
        syncEmail = jsync.optBoolean(SYNC_EMAIL, false);
        syncCalendar = jsync.optBoolean(SYNC_CALENDAR, false);
    }

    /**
     * Restore the shared preferences
     * @param jsonSharedPref the JSON object containing the preferences to be restored
     */
    private void restorePreferencesFromJSON(JSONObject jsonSharedPref, Context context) {
        if (jsonSharedPref != null) {
            Preferences pref = Preferences.getPreferences(context);
            pref.setTextZoom(jsonSharedPref.optInt(SHARED_PREFERENCES_TEXT_ZOOM));
            pref.setAutoShowPictures(jsonSharedPref.optBoolean(SHARED_PREFERENCES_AUTO_SHOW_PICTURES));
            pref.setIncludeOriginalMessage(jsonSharedPref.optBoolean(SHARED_PREFERENCES_INCLUDE_ORIGINAL_MESSAGE));
            pref.setBackgroundAttachments(jsonSharedPref.optBoolean(SHARED_PREFERENCES_BACKGROUND_ATTACHMENTS));
        }
    }

    /**
     * Returns the scheme dependent on the flags
     */
    private String getFlags(int flags) {
        // Only the bits in 0x0b are considered, and combinations not listed produce no suffix.
        switch (flags & 0x0b) {
            case 1:
                return "+ssl";
            case 9:
                return "+ssl+trustallcerts";
            case 2:
                return "+tls";
            case 10:
                return "+tls+trustallcerts";
        }
        return "";
    }

    /**
     * Runs once the account has been created. It applies the sync choices captured for this
     * account, then releases sSem so the next backed-up account can be restored.
     */
    private final Runnable finishCallBack = new Runnable() {
        @Override
        public void run() {
            setAccountSyncOptions();
            SetupData.init(2);
            sSem.release();
        }

        private void setAccountSyncOptions() {
            Account currentAccount = SetupData.getAccount();
            String protocol = currentAccount.mServiceType;
            if (null != protocol) {
                final EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(getApplicationContext(), protocol);
                android.accounts.Account systemAccount = new android.accounts.Account(
                        currentAccount.mEmailAddress, info.accountType);
                final boolean setContactsAuthority = info.syncContacts;
                final boolean setCalendarAuthority = info.syncCalendar;

                // Email sync is always set. Calendar and contacts are set only when the service
                // supports them, matching what getSyncOptions saved.
                ContentResolver.setSyncAutomatically(systemAccount, "com.android.email.provider", syncEmail);
                if (setCalendarAuthority) {
                    ContentResolver.setSyncAutomatically(systemAccount, CalendarContract.AUTHORITY, syncCalendar);
                }

                if (setContactsAuthority) {
                    ContentResolver.setSyncAutomatically(systemAccount, ContactsContract.AUTHORITY, syncContacts);
                }
            }
        }
    };

    /**
     * Creates a new account from the backed-up account and its server URIs
     * @param sourceAccount Account of backed-up account
     * @param restoredRecvHost URI of the backed-up account's receiving server
     * @param restoredSendHost URI of the backed-up account's sending server
     */
    public void restoringAccounts(Context context, Account sourceAccount,
            String restoredRecvHost, String restoredSendHost) {
        Log.v(TAG, "Begin restore");

        SetupData.init(1);
        Account account = SetupData.getAccount();
        SetupData.setFromSystem(true);
        SetupData.setAccountAuthenticatorResponse(null);

        try {
            // set server credentials
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
            // The service type comes from the receive URI's scheme, and populateSetupData later
            // replaces it.
            account.mServiceType =
                    HostAuth.setHostAuthFromString(context, recvAuth, restoredRecvHost);

            HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
            HostAuth.setHostAuthFromString(context, sendAuth, restoredSendHost);

            populateSetupData(context, sourceAccount, account);

        } catch (URISyntaxException use) {
            Log.e(TAG, getString(R.string.account_setup_username_password_toast,
                    use));
            sSem.release();
            return;
        }
        // finishCallBack is passed here. It releases sSem once the account is created.
        AutonomousAccountCreator.createAccount(account, context, finishCallBack, account.mServiceType);
        Log.v(TAG, "done restoring");
    }

    /**
     * Populate account with values from sourceAccount, then populate some defaults
     */
    private void populateSetupData(Context context, Account sourceAccount, Account account) {
        account.setDisplayName(sourceAccount.getDisplayName());
        account.setSenderName(sourceAccount.getSenderName());
        account.setEmailAddress(sourceAccount.getEmailAddress());
        account.setRingtone(sourceAccount.getRingtone());
        account.setDefaultAccount(sourceAccount.mIsDefault);
        account.setSignature(sourceAccount.getSignature());
        account.setFlags(sourceAccount.getFlags());
        account.setProtocolVersion(sourceAccount.getProtocolVersion());
        // This overwrites the service type that was derived from the receive URI in
        // restoringAccounts with the backed-up one.
        account.mServiceType = sourceAccount.mServiceType;
        SetupData.setOtherProviderSetup(true);
        // Set the default flags for this account
        AccountSettingsUtils.setDefaultFlagsForServiceType(context, account, account.mServiceType, false);
        // Sync interval and lookback are copied after the service-type defaults, so the backed-up
        // values win over whatever defaults were applied.
        account.setSyncInterval(sourceAccount.getSyncInterval());
        account.setSyncLookback(sourceAccount.getSyncLookback());
    }

}
