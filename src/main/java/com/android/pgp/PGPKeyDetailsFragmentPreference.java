/*
 * Shows the details of one stored PGP key and lets the user delete or export it. The integer flag
 * from the arguments selects the public path (4113) or the private path (65553): which preference
 * layout loads, which content-provider table is queried, and which key manager lookup runs.
 * setData() copies one cursor row and the key's fingerprint and validity into preference
 * summaries, and runs on create and again on every resume. Delete and export each start an
 * asynchronous PGPManager operation, record which one in mStatusOperation, and show a progress
 * dialog. The PGPUpdater callback posts the result to mHandler, which closes the dialog and shows
 * a toast; after a delete it also closes the panel.
 */
package com.android.pgp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.EmoticonInputFilter;
import com.android.emailcommon.EmoticonList;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPKeyUtil;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.pgp.PGPOperationResultData;
import com.android.emailcommon.pgp.PGPUserInfo;
import com.android.emailcommon.pgp.PrivateKey;
import com.android.emailcommon.pgp.PublicKey;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A preference panel inside a PreferenceActivity; closeKeyDetailsFragment() casts the host to
 * PreferenceActivity, so no other host works.
 */
public class PGPKeyDetailsFragmentPreference  extends  PreferenceFragment {

    /**
     * Rebuilt by each setData() call from the current cursor row.
     */
    private KeyData keyData;
    
    /**
     * Row id passed in the "mId" argument. It stays -1 when absent, and setData() then does
     * nothing.
     */
    private long mId = -1;
    /**
     * The PGP key id read from cursor column 2. It is used for key lookups, the export file name
     * and the exported key list.
     */
    private long mkeyID  = -1;
    private Context mContext;
    /**
     * Key type flag from the arguments. Only 4113 and 65553 are handled by setData() and the
     * export menu.
     */
    private int mFlag;

    private PGPKeyManager mPGPKeyMgr;
    private PGPManager mPGPMgr;
    /**
     * Shared by the export and delete operations; the handler dismisses whichever one is showing.
     */
    private AlertDialog mProgressDialog;
    private PGPManager.PGPUpdater mPGPUpdater;
    /**
     * Tells the handler how to read the next result message: 1 means export, 2 means delete,
     * anything else is ignored.
     */
    private int mStatusOperation;
    private Cursor mCursor = null;
    /**
     * Held open from exportKeys() until the export result arrives, an export error occurs, or
     * onDestroy runs.
     */
    private OutputStream mExportOutStream = null;
    /**
     * Non-null while the file-name dialog is open, so a second export request does not stack
     * another dialog. Reset on dismiss.
     */
    private AlertDialog mExportAlert = null;
    /**
     * Suggested export file name, built in onOptionsItemSelected() before the dialog opens.
     */
    private String mDefaultfilename;

    private Preference mUsernamePreference;
    private Preference mAccountAddressPreference;
    private Preference mKeyIdPreference;
    private Preference mFingerPrintPreference;
    private Preference mCreatedDatePreference;
    private Preference mExpiryDatePreference;
    private Preference mEncryptEnablePreference;
    private Preference mSignEnablePreference;

    /**
     * Characters refused in file names. They are replaced in the default name and rejected by the
     * input filter while typing.
     */
    private static final String[] INVALID_CHAR = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|", "\n"};
    /**
     * A single toast is reused by both input filters, so repeated rejections update one message
     * instead of queuing many.
     */
    private Toast mToast = null;
    
    private TextView tv ;
    
    /**
     * Reads the arguments, loads the matching preference layout, finds the preferences and fills
     * them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setData(), which reads the key through mPGPKeyMgr.
        initializePGPManager();
        mId = getArguments().getLong("mId", -1);
        mFlag = getArguments().getInt("flag", -1);
        // Any flag other than 65553 loads the public layout, including flags setData() does not
        // handle.
        if (mFlag != 65553) {
            addPreferencesFromResource(R.xml.pgp_public_keylist_item_view);
        } else {
            addPreferencesFromResource(R.xml.pgp_private_keylist_item_view);
        }
        mContext = getActivity();
        setHasOptionsMenu(true);

        // The preferences are looked up before setData(), because setData() writes their
        // summaries.
        mUsernamePreference = findPreference("user_name_preference");
        mAccountAddressPreference = findPreference("account_address_preference");
        mKeyIdPreference = findPreference("key_id_preference");
        mFingerPrintPreference = findPreference("finger_print_preference");
        mCreatedDatePreference = findPreference("created_date_preference");
        mExpiryDatePreference = findPreference("expiry_date_preference");
        // Each toggle preference is found only for its own flag and stays null otherwise.
        // setData() touches each one only under the same flag check.
        if (mFlag == 4113) {
            mEncryptEnablePreference = findPreference("encrypt_enable");
        } else if (mFlag == 65553) {
            mSignEnablePreference = findPreference("sign_enable");
        }
        setData();
    }

    /**
     * Creates the PGP home folder, then the export folder, with mkdir rather than mkdirs. The
     * result only reflects the last mkdir attempted, and it is false when both folders already
     * exist. The caller ignores it.
     */
    private boolean createExportStorageLocation() {
        boolean result = false;
        File pgpfolder = new File(PGPString.PGPHOMEPATH);
        File exportFile = new File(PGPString.EXPORTFILEPATH);
        if (pgpfolder != null) {
            if (!pgpfolder.exists()) {
                result = pgpfolder.mkdir();
            }
        }
        if (exportFile != null) {
            if (!exportFile.exists()) {
                result = exportFile.mkdir();
            }
        }
        return result;
    }

    /**
     * Queries the row for mId, fills KeyData and the summaries, then closes the cursor. If no row
     * is found, the panel is closed.
     */
    private void setData() {
        if (mId != -1) {
            if (mFlag == 4113) {
                // The public table is matched on c_id and the private table on _id. In both
                // projections column 2 is the key id, 3 the email, 4 the expiry, 5 the creation
                // time, 6 the user name and 7 the capability flag.
                String selection = "c_id=?";
                String[] projection = new String[] {
                        "c_id", "_id",
                        "c_key_id", "c_email_id",
                        "c_expiry",
                        "c_creation",
                        "c_user_name",
                        "c_can_encrypt"
                };
                // On resume a cursor from an earlier call may still be open, so it is closed
                // before the new query.
                if (mCursor != null) {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                        mCursor = null;
                    }
                }
                mCursor = getActivity().getApplicationContext().getContentResolver().query(
                        PublicKey.PublicKeys.CONTENT_URI, projection, selection, new String[] {
                                "" + mId
                        }, null);
            } else if (mFlag == 65553) {
                String selection = "_id=?";
                String[] projection = new String[] {
                        "_id", "_id",
                        "c_key_id",
                        "c_email_id",
                        "c_expiry",
                        "c_creation",
                        "c_user_name",
                        "c_can_sign"
                };
                if (mCursor != null) {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                        mCursor = null;
                    }
                }
                mCursor = getActivity().getApplicationContext().getContentResolver().query(
                        PrivateKey.PrivateKeys.CONTENT_URI, projection, selection, new String[] {
                                "" + mId
                        }, null);
            }
            // A flag other than 4113 or 65553 leaves mCursor untouched; a null cursor takes the
            // close-panel branch below.
            keyData = new KeyData();
            if (mCursor != null && mCursor.moveToFirst()) {
                // The user name also becomes the activity title.
                keyData.userName = mCursor.getString(6);
                keyData.userId = mCursor.getString(3);
                mkeyID = mCursor.getLong(2);
                keyData.keyId = PGPKeyUtil.getHexKeyID(mkeyID);
                getActivity().setTitle(keyData.userName);

                // Column 7 is c_can_encrypt for public keys and c_can_sign for private keys. Zero
                // shows the disabled text, and any other value shows the enabled text.
                if (mFlag == 4113) {
                    if (mCursor.getInt(7) == 0) {
                        keyData.encryptEnable = getString(R.string.encrypt_disabled);
                    } else {
                        keyData.encryptEnable = getString(R.string.encrypt_enabled);
                    }
                } else if (mFlag == 65553) {
                    if (mCursor.getInt(7) == 0) {
                        keyData.signEnable = getString(R.string.encrypt_disabled);
                    } else {
                        keyData.signEnable = getString(R.string.encrypt_enabled);
                    }
                }
                mUsernamePreference.setSummary(keyData.userName);
                mAccountAddressPreference.setSummary(keyData.userId);
                mKeyIdPreference.setSummary(keyData.keyId);
                if (mFlag == 4113) {
                    mEncryptEnablePreference.setSummary(keyData.encryptEnable);
                } else if (mFlag == 65553) {
                    mSignEnablePreference.setSummary(keyData.signEnable);
                }

                /* Fingerprint */
                PGPPublicKey pubKey = null;
                // Starts at 35 and keeps that value when the private lookup returns null or a
                // lookup throws. With a positive expiry, 35 marks the creation date with the
                // invalid text.
                int isKeyValid = 35;
                try {
                    if (mFlag == 4113) {
                        pubKey = mPGPKeyMgr.getPublicKey(mkeyID);
                        isKeyValid = PGPKeyUtil.getKeyValidity(pubKey);
                    } else {
                        // For the private path, the public half of the secret key supplies the
                        // fingerprint and validity.
                        PGPSecretKey secKey = mPGPKeyMgr.getSecretKey(mkeyID);
                        if (secKey != null) {
                            pubKey = secKey.getPublicKey();
                            isKeyValid = PGPKeyUtil.getKeyValidity(pubKey);
                        }
                    }

                    // With no key found, the fingerprint summary keeps its layout default.
                    if (pubKey != null) {
                        keyData.fingerPrint = PGPKeyUtil.getFingerprintString(pubKey);
                        mFingerPrintPreference.setSummary(keyData.fingerPrint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Calendar calndrCreate = Calendar.getInstance();
                // A creation value of zero or less leaves calndrCreate at the current time, and
                // that time is what gets shown.
                long createTimeInMilliSecs = 0;
                if (mCursor != null) {
                    if (mCursor.getLong(5) > 0) {
                        // The stored value is in seconds, so it is multiplied by 1000. For
                        // example, 1500000000 becomes 1500000000000 milliseconds.
                        createTimeInMilliSecs = Long.parseLong(mCursor.getString(5)) * 1000;
                        calndrCreate.setTimeInMillis(createTimeInMilliSecs);
                    }
                }
                if (mCursor != null) {
                    // A positive expiry shows a date. Zero or less shows the no-expiry text.
                    if (mCursor.getLong(4) > 0) {
                        Calendar calndrExpiry = Calendar.getInstance();
                        long expiryTimeInMilliSecs = Long.parseLong(mCursor.getString(4)) * 1000;
                        calndrExpiry.setTimeInMillis(expiryTimeInMilliSecs);
                        // Validity 34 adds the expired text to the expiry date, 35 adds the
                        // invalid text to the creation date, and any other value shows both dates
                        // plain.
                        if (34 == isKeyValid) {
                            mCreatedDatePreference.setSummary(sdf.format(calndrCreate.getTime()));
                            mExpiryDatePreference.setSummary(sdf.format(calndrExpiry.getTime())
                                    + " (" + mContext.getString(R.string.pgp_expired) + ")");
                        } else if (35 == isKeyValid) {
                            mCreatedDatePreference.setSummary(sdf.format(calndrCreate.getTime())
                                    + " (" + mContext.getString(R.string.pgp_invalid) + ")");
                            mExpiryDatePreference.setSummary(sdf.format(calndrExpiry.getTime()));
                        } else {
                            mCreatedDatePreference.setSummary(sdf.format(calndrCreate.getTime()));
                            mExpiryDatePreference.setSummary(sdf.format(calndrExpiry.getTime()));
                        }
                    } else {
                        mCreatedDatePreference.setSummary(sdf.format(calndrCreate.getTime()));
                        mExpiryDatePreference.setSummary(mContext.getString(R.string.key_no_expiry));
                    }
                }
                // The cursor is closed here but not set to null; the isClosed checks in the next
                // call and onDestroy cover it.
                if (mCursor != null) {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                    }
                }
            } else {
                // No row for mId, for example after the key was deleted elsewhere, so the panel
                // closes.
                closeKeyDetailsFragment();
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host activity, so only this menu shows.
        menu.clear();
        inflater.inflate(R.menu.pgp_keylist_menu_option_white, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Both items are assumed to exist in the inflated menu.
        if (menu != null) {
            MenuItem export = menu.findItem(R.id.list_Export_keys);
            MenuItem delete = menu.findItem(R.id.list_delete);
            export.setVisible(true);
            delete.setVisible(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Asks for confirmation; only the positive button starts the delete.
            case R.id.list_delete:
                AlertDialog.Builder delDialogBuilder = new AlertDialog.Builder(getActivity());
                delDialogBuilder.setTitle(R.string.delete_action);
                delDialogBuilder.setMessage(R.string.pgp_delete_confrim);
                delDialogBuilder.setNegativeButton(R.string.cancel_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        });

                delDialogBuilder.setPositiveButton(R.string.delete_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The field mId, the row id, is passed on.
                                deleteSelectedKey(mId);
                            }
                        });

                // show() builds its own dialog, so the result of create() is not used.
                delDialogBuilder.create();
                delDialogBuilder.show();
                break;
            // If the flag is neither 65553 nor 4113, control falls through to default and no
            // dialog opens.
            case R.id.list_Export_keys: {
                if (mFlag == 65553) {
                    String keyId = PGPKeyUtil.getHexKeyID(mkeyID);
                    PGPUserInfo userInfo = null;
                    PGPSecretKey seckey = null;
                    try {
                        seckey = mPGPKeyMgr.getSecretKey(mkeyID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called even when the lookup threw and seckey is null; a null user info falls
                    // back to a fixed name.
                    userInfo = PGPKeyUtil.getMainUserInfo(seckey, mkeyID, mPGPKeyMgr);

                    if (userInfo != null) {
                        // The name is formatted as userId_userName_0x<hex id>_Private_Key.
                        // Characters in INVALID_CHAR are later replaced by "_" in
                        // showSaveFileAlertDialog().
                        mDefaultfilename = String.format("%s_%s_0x%s_Private_Key",
                                userInfo.mUserId, userInfo.mUserName, keyId);
                    } else {
                        mDefaultfilename = "Private_Keys_Exported";
                    }
                    showSaveFileAlertDialog();
                    break;
                } else if (mFlag == 4113) {
                    String keyId = PGPKeyUtil.getHexKeyID(mkeyID);
                    PGPPublicKey pubkey = null;
                    try {
                        pubkey = mPGPKeyMgr.getPublicKey(mkeyID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PGPUserInfo userInfo = PGPKeyUtil.getMainUserInfo(pubkey, mkeyID, mPGPKeyMgr);
                    if (userInfo != null) {
                        mDefaultfilename = String.format("%s_%s_0x%s_Public_Key", userInfo.mUserId,
                                userInfo.mUserName, keyId);
                    } else {
                        mDefaultfilename = "Public_Keys_Exported";
                    }
                    showSaveFileAlertDialog();
                    break;
                }
            }
            default:
                break;
        }
        // Also reached after the delete or export branches, so the item is always passed on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the manager and the shared result callback, then takes its key manager. All later
     * key operations go through these.
     */
    private void initializePGPManager() {
        mPGPMgr = new PGPManager(getActivity(), false);
        mPGPUpdater = new PGPManager.PGPUpdater() {
            @Override
            public void onProgressUpdate(int percentComplete) {
            }

            @Override
            public void onResult(int resultCode, Exception e, PGPOperationResultData res) {
                // onResult may not run on the UI thread, so the result is sent as a message and
                // handled on mHandler's looper.
                Message msg = new Message();
                String error = null;
                Bundle data;
                // On an exception the bundle is fresh and has no "errorvalue". The handler's
                // getInt then reads 0, which is treated as failure.
                if (e != null) {
                    data = new Bundle();
                    error = "" + e;
                } else {
                    // On success the operation's own bundle is reused, and it carries the
                    // "errorvalue" the handler checks.
                    data = res.mMsg;
                }
                // "exception" holds the error text, or null on success.
                data.putString("exception", error);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        };

        mPGPMgr.setPGPUpdater(mPGPUpdater);
        mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
    }

    /**
     * The parameter shadows the field of the same name; the value is sent as the only entry of the
     * id array.
     */
    private void deleteSelectedKey(long mId) {
        // The updater is set again before the delete so its result reaches this fragment's
        // handler.
        mPGPMgr.setPGPUpdater(mPGPUpdater);
        mPGPKeyMgr = mPGPMgr.getPGPKeyManager();

        long[] keyIds = new long[1];
        keyIds[0] = mId;
        // Starts at 2 so a thrown exception does not match the in-progress value 12 below.
        int retvalue = 2;
        try {
            retvalue = mPGPKeyMgr.deleteKeys(keyIds);
        } catch (IOException ex) {
            Log.e("OpenPGP", "PGPKeyDetailsFragmentPreference - deleteSelectedKey - IOException"
                    + ex.getMessage());
            ex.printStackTrace();
            Toast.makeText(mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
        } catch (PGPException ex) {
            Log.e("OpenPGP", "PGPKeyDetailsFragmentPreference - deleteSelectedKey - PGPException"
                    + ex.getMessage());
            ex.printStackTrace();
            Toast.makeText(mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
        }
        // Only a return of 12 shows the progress dialog and arms the handler. An exception gets
        // its own toast above; any other value shows nothing.
        if (retvalue == 12) {
            Log.d("OpenPGP", "PGPKeyDetailsFragmentPreference - deleteSelectedKey"
                    + " - delete in progress");
            mStatusOperation = 2;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.deleting_keys));
            mProgressDialog.show();
        }
    }

    /**
     * Finishes this panel with RESULT_OK; the host must be a PreferenceActivity.
     */
    private void closeKeyDetailsFragment() {
        PreferenceActivity pa = (PreferenceActivity) getActivity();
        pa.finishPreferencePanel(this, Activity.RESULT_OK, null);
    }

    /**
     * Runs on the looper of the thread that creates the fragment, and handles the message posted
     * by the updater for the pending operation.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Bundle data = msg.getData();
            switch (mStatusOperation) {
                // Export result. The stream is closed before the outcome is read, whether the
                // export succeeded or failed.
                case 1: {
                    mProgressDialog.dismiss();
                    closeExportStream();
                    int retvalue = data.getInt("errorvalue");
                    // An "errorvalue" of 2 is success in both cases; any other value, including
                    // the 0 read after an exception, shows the error toast.
                    if (retvalue == 2) {
                        String expstatus = null;
                        if (PGPString.isPrivateType(mFlag)) {
                            expstatus = String.format(
                                    getString(R.string.export_keys_success_priv),
                                    PGPString.EXPORTFILEPATH);
                        } else if (PGPString.isPublicType(mFlag)) {
                            expstatus = String.format(
                                    getString(R.string.export_keys_success_pub),
                                    PGPString.EXPORTFILEPATH);
                        }
                        // The export path is broadcast for media scanning so the new file can be
                        // found.
                        mContext.sendBroadcast(new Intent("com.samsung.MEDIA_SCAN",
                                Uri.parse(PGPString.EXPORTFILEPATH)));
                        Toast.makeText(mContext, expstatus, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.error_export_keys, Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                }

                // Delete result. The panel closes in both outcomes, because the shown key may be
                // gone.
                case 2: {
                    mProgressDialog.dismiss();
                    int retvalue = data.getInt("errorvalue");
                    if (retvalue == 2) {
                        Toast.makeText(mContext, R.string.delete_keys_success,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.error_delete_keys, Toast.LENGTH_LONG)
                                .show();
                    }
                    closeKeyDetailsFragment();
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Idempotent: the field is set to null after closing, so later calls do nothing.
     */
    private void closeExportStream() {
        if (mExportOutStream != null) {
            try {
                mExportOutStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            mExportOutStream = null;
        }
    }

    /**
     * Writes the single key mkeyID to a file under the export folder. The open stream stays in
     * mExportOutStream and is closed when the export result arrives, on failure, or in onDestroy.
     * Flags 65552 and 65553 pass mode 3 to
     * exportSelectedKeys, and all others pass 2.
     */
    public final void exportKeys(String filename) {
        try {
            PGPKeyManager pgpKeyMgr = mPGPMgr.getPGPKeyManager();
            long[] selectedKeyIds = null;
            selectedKeyIds = new long[1];
            selectedKeyIds[0] = mkeyID;

            File exportFile = new File(PGPString.EXPORTFILEPATH);
            // Any exception from creating or opening the file reaches the catch, which closes the
            // stream and shows the error toast.
            File file = Utility.createNewFile(exportFile, filename);
            mExportOutStream = new FileOutputStream(file);
            // FileOutputStream either returns a stream or throws, so this check always passes.
            if (mExportOutStream != null) {
                Log.d("OpenPGP", "PGPKeyDetailsFragmentPreference -"
                        + " exportKeys - export in progress");
                if (mFlag == 65552
                        || mFlag == 65553) {
                    pgpKeyMgr.exportSelectedKeys(mExportOutStream, selectedKeyIds, 3);
                } else {
                    pgpKeyMgr.exportSelectedKeys(mExportOutStream, selectedKeyIds, 2);
                }
                // The status is set along with the progress dialog. The handler switches on it
                // when the result message arrives.
                mProgressDialog = new ProgressDialog(mContext);
                mStatusOperation = 1;
                mProgressDialog.setMessage(getString(R.string.exporting_keys));
                mProgressDialog.show();
            }
        } catch (Exception ex) {
            closeExportStream();
            Toast.makeText(mContext, R.string.error_export_keys, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Two filters for the file-name field: the first caps the length at 50 characters, and the
     * second rejects any input that contains a forbidden character or an emoticon.
     */
    private InputFilter[] getEditTextFilter() {
        InputFilter[] FilterArray = new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, int start, int end,
                            Spanned dest, int dstart, int dend) {
                        CharSequence sequence = null;

                        // A deletion has start and end both 0 and passes unchanged.
                        if (start != 0 || end != 0) {
                            // keep is the room left after the replaced range is removed. For
                            // example, with 48 characters present and 5 typed at the end, keep =
                            // 50 - (48 - 0) = 2.
                            int keep = 50 - (dest.length() - (dend - dstart));
                            // No room left: the toast shows and the whole insertion is dropped.
                            if (keep <= 0) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(mContext, getString(
                                                    R.string.saveas_max_character, 50),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(getString(R.string.saveas_max_character,
                                            50));
                                }
                                mToast.show();
                                sequence = "";
                            } else if (keep >= end - start) {
                                sequence = null; // keep original
                            } else if (keep < end - start) {
                                sequence = "";
                                try {
                                    if (mToast == null) {
                                        mToast = Toast.makeText(mContext, getString(
                                                R.string.saveas_max_character, 50),
                                                Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(getString(R.string.saveas_max_character,
                                                50));
                                    }
                                    mToast.show();
                                    sequence = source.subSequence(start, start + keep);
                                } catch (IndexOutOfBoundsException e) {
                                }
                            }
                        }
                        return sequence;
                    }
                },

                new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, int start, int end,
                            Spanned dest, int dstart, int dend) {

                        // The emoticon test does not depend on i, so it runs again on each pass
                        // until a match is found.
                        for (int i = 0; i < INVALID_CHAR.length; i++) {
                            if (source.toString().indexOf(INVALID_CHAR[i]) >= 0
                                    || hasEmoticon(source)) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(mContext,
                                            R.string.saveas_invalid_character, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.saveas_invalid_character);
                                }
                                mToast.show();
                                // Rejects the whole insertion, including any valid characters in
                                // the same paste.
                                return "";
                            }
                        }
                        return null;
                    }
                }
        };
        return FilterArray;
    }

    /**
     * Reports whether the text contains any listed emoticon. Any exception from building or
     * matching the pattern yields false.
     */
    public boolean hasEmoticon(CharSequence chars) {
        boolean hasEmoticon = false;

        try {
            Pattern ptn = getPattern();
            if (ptn != null) {
                Matcher match = ptn.matcher(chars);
                hasEmoticon = match.find();
            }
        } catch (Exception e) {
        }
        return hasEmoticon;
    }

    /**
     * Builds an alternation of every code point in EmoticonList on each call, because the local
     * flag is always false.
     */
    public Pattern getPattern() {
        Pattern EMOJI_PATTERN = null;
        boolean patternMade = false;

        if (!patternMade) {
            // The capacity is only a starting size; the builder grows as needed.
            StringBuilder emojiPattern = new StringBuilder(EmoticonList.getUnicodeList().size() * 2);
            emojiPattern.append('(');
            Iterator<String> itr = EmoticonList.getUnicodeList().iterator();
            while (itr.hasNext()) {
                String unicode = itr.next();
                emojiPattern.append(Pattern.quote(unicodeToUTF16(unicode)));
                emojiPattern.append('|');
            }
            // Replaces the trailing "|" with ")". For an empty list this replaces the "(" itself,
            // so Pattern.compile throws.
            emojiPattern.replace(emojiPattern.length() - 1, emojiPattern.length(), ")");
            EMOJI_PATTERN = Pattern.compile(emojiPattern.toString());
        }
        return EMOJI_PATTERN;
    }

    /**
     * Turns a hex string such as "0x263A" into its UTF-16 text. More than four hex digits after
     * the prefix yields a surrogate pair.
     */
    public String unicodeToUTF16(String unicode) {
        // Integer.decode accepts the "0x" prefix; input without a parseable number throws
        // NumberFormatException.
        int unicodeInteger = Integer.decode(unicode);
        String convertedUTF16Str;
        // The length minus 2 counts the hex digits after "0x". For example, "0x1F600" has 5, so it
        // takes the pair branch.
        if (unicode.length() - 2 > 4) {
            // Code point above the BMP: build the surrogate pair
            int zzzzz = (unicodeInteger & 0x1f0000) >> 16; // 5bit
            // UTF-16 stores the plane number minus one. For 0x1F600, zzzzz is 1 and yyyy is 0.
            int yyyy = zzzzz - 1; // 4bit
            // For 0x1F600, the low 10 bits are 0x200, giving low = 0xDE00.
            int low = 0xdc00 | (unicodeInteger & 0x3ff); // low surrogate, 10bit
            String lowString = "0x" + Integer.toHexString(low);
            // For 0x1F600, (0xF400 >> 10) is 0x3D, giving high = 0xD83D. yyyy = 0 adds nothing, so
            // the pair is D83D DE00.
            int high = 0xd800 | ((unicodeInteger & 0xfc00) >> 10); // 6bit
            high |= (yyyy << 6); // yyyy 4bit
            String highString = "0x" + Integer.toHexString(high);
            int lowInt = Integer.decode(lowString);
            int highInt = Integer.decode(highString);
            // The round trip through hex strings gives back the same integers; the two chars form
            // the pair.
            convertedUTF16Str = "" + ((char) highInt) + ((char) lowInt);
        } else {
            // Four or fewer digits fit in one char.
            convertedUTF16Str = "" + ((char) unicodeInteger);
        }
        return convertedUTF16Str;
    }

    /**
     * Opens the file-name dialog with a cleaned default name. The positive button exports to that
     * name plus ".asc".
     */
    private void showSaveFileAlertDialog() {
        // Only one dialog at a time; mExportAlert is reset in onDismiss.
        if (mExportAlert == null) {
            final View vw = View.inflate(getActivity(), R.layout.pgp_filename_dialog, null);
            tv = (TextView) vw.findViewById(R.id.filename);
            AlertDialog.Builder saveDialog;
            saveDialog = new AlertDialog.Builder(mContext);
            saveDialog.setView(vw);
            saveDialog.setTitle(R.string.export_keys);
            tv.setTextColor(Color.BLACK);
            tv.setPrivateImeOptions("inputType=filename");
            // The default name is cleaned before setText, because TextView applies its filters to
            // set text. A name still holding a forbidden character or emoticon would be replaced
            // by an empty string.
            if (hasEmoticon(mDefaultfilename)) {
                mDefaultfilename = EmoticonInputFilter.replaceEmojiAndSymbolFromString(mDefaultfilename);
            }
            for (int i = 0; i < INVALID_CHAR.length; i++) {
                if (mDefaultfilename.toString().indexOf(INVALID_CHAR[i]) >= 0) {
                    mDefaultfilename = mDefaultfilename.replace(
                            INVALID_CHAR[i], "_");
                }
            }
            // Filters are set before the text, so a default name longer than 50 is cut to its
            // first 50 characters, with a toast.
            tv.setFilters(getEditTextFilter());
            tv.setText(mDefaultfilename);
            saveDialog.setPositiveButton(R.string.export_details_key,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // The text is read when the button is clicked, so the final length is
                            // at most 50 + 4 characters.
                            String filename = ((TextView) vw.findViewById(R.id.filename))
                                    .getText().toString();
                            filename += ".asc";
                            // The folders must exist before exportKeys() opens the file.
                            createExportStorageLocation();
                            exportKeys(filename);
                        }
                    });
            saveDialog.setNegativeButton(R.string.cancel_action,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                        }
                    });
            // Any close, including after export or cancel, clears the guard so the next export can
            // open a new dialog.
            saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mExportAlert = null;
                }
            });
            mExportAlert = saveDialog.create();
            // Keeps the keyboard open so the name can be edited at once.
            mExportAlert.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mExportAlert.show();

            // Added after show(), because getButton() returns the button only once the dialog
            // exists. It runs only on later edits, so the button starts enabled.
            tv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String input = tv.getText().toString();
                    Button positive_button = mExportAlert
                            .getButton(DialogInterface.BUTTON_POSITIVE);
                    // A name that is empty or only spaces disables export.
                    if (input == null || TextUtils.isEmpty(input.trim())) {
                        positive_button.setEnabled(false);
                    } else {
                        positive_button.setEnabled(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Refills the summaries each time the panel returns to the front, for example after the key
     * was changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        setData();
    }

    @Override
    public void onDestroy() {
        Log.d("OpenPGP", getClass().toString() + " onDestroy()");
        // Closes a cursor left open if setData() did not reach its own close.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        // An export still running when the fragment is destroyed has its stream closed here.
        if (mExportOutStream != null) {
            try {
                mExportOutStream.close();
            } catch (IOException ex) {
                Log.e("OpenPGP", "PGPKeyDetailsFragmentPreference - onDestroy - "
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Holds the display strings for one key. Only one of encryptEnable and signEnable is set,
     * depending on the flag.
     */
    static class KeyData {
        private String userName;
        private String userId;
        private String keyId;
        private String fingerPrint;
        private String encryptEnable;
        private String signEnable;
    }
}
