/*
 * Shows the PGP keys from either the private-key or the public-key table, chosen by the "flag"
 * fragment argument, and lets the user open a key's details, select rows, delete them, export them
 * to a .asc file, or open the import screen. getListItems reads rows from a content provider,
 * setAdapterList wraps them in KeyItem objects, and PGPKeyListAdapter draws them. The row ids
 * collected in the base class's mDeleteId drive both deletion and export. Export and delete are
 * handed to PGPManager's key manager, whose PGPUpdater callback closes the export stream and posts
 * a Message to mHandler, which dismisses the progress dialog, shows a toast and refreshes the
 * list.
 */
package com.android.pgp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.setup.SettingFragmentDialog;
import com.android.email.activity.setup.SettingsListBaseFragment;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.EmoticonInputFilter;
import com.android.emailcommon.pgp.PGPDatabase;
import com.android.emailcommon.pgp.PGPKeyException;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPKeyUtil;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.pgp.PGPOperationResultData;
import com.android.emailcommon.pgp.PGPUserInfo;
import com.android.emailcommon.pgp.PrivateKey;
import com.android.emailcommon.pgp.PublicKey;
import com.android.emailcommon.provider.BaseItem;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import com.sec.android.touchwiz.widget.TwListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PGPKeyListFragment extends SettingsListBaseFragment implements
        SettingFragmentDialog.Callback {
    /**
     * Set by onPerformDelete and read then cleared by onResume, so the list is refreshed once when
     * this fragment returns to the foreground after a delete. Being static, it is shared by every
     * instance of the fragment.
     */
    public static boolean isDeleted = false;
    /**
     * Characters that may not appear in an export file name. showSaveFileAlertDialog replaces them
     * in the suggested name, and the second input filter rejects typed or pasted text that
     * contains any of them.
     */
    private static final String[] INVALID_CHAR = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|",
            "\n" };
    private String mAccountEmailAddress;
    private Context mContext;
    private int mCurOp;
    String mDefaultfilename;
    private int mFlag;
    private ImageView mNoKeyIcon;
    private PGPKeyManager mPGPKeyMgr;
    private PGPManager mPGPMgr;
    private PGPManager.PGPUpdater mPGPUpdater;
    private ProgressDialog mProgressDialog;
    /**
     * Row id of the key last tapped outside selection mode; launchKeyDetailsview passes it to the
     * details panel as "mId".
     */
    private long mSelectedKeyId;
    private String mUsername;
    private TextView tv;
    /**
     * Holds the rows currently shown. setAdapterList refills it, and select-all and the item count
     * read it, so both need setAdapterList to have run first.
     */
    private ArrayList<KeyItem> mGeneratedItem = null;
    /**
     * Shared between exportKeys and the updater's onResult: it stays open while an export runs and
     * is closed in onResult, or in exportKeys' finally block if the export never started.
     */
    OutputStream mExportOutStream = null;
    /**
     * A single Toast reused by both input filters through setText, so repeated rejected keystrokes
     * update one toast instead of queuing new ones.
     */
    private Toast mToast = null;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the fragment, so
     * posting through it moves updater results onto that thread before any views or toasts are
     * touched.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The dialog is dismissed even when the fragment is detached, so it does not outlive
            // the screen; only the toast and refresh depend on isAdded.
            if (PGPKeyListFragment.this.mProgressDialog != null)
                PGPKeyListFragment.this.mProgressDialog.dismiss();
            if (PGPKeyListFragment.this.isAdded()) {
                int retvalue = data.getInt("errorvalue");
                int operationType = data.getInt("operationtype");
                // An "errorvalue" of 2 is treated as success; any other value selects an error
                // toast based on the operation type.
                if (retvalue == 2) {
                    // Operation type 8 is handled with the export messages. The success text names
                    // PGPString.EXPORTFILEPATH, and which string is used depends on whether mFlag
                    // is a private or a public type.
                    if (operationType == 8) {
                        String expstatus = null;
                        if (PGPString.isPrivateType(PGPKeyListFragment.this.mFlag)) {
                            expstatus = String.format(
                                    PGPKeyListFragment.this
                                            .getString(R.string.export_keys_success_priv),
                                    new Object[] { PGPString.EXPORTFILEPATH });
                        } else if (PGPString.isPublicType(PGPKeyListFragment.this.mFlag)) {
                            expstatus = String.format(
                                    PGPKeyListFragment.this
                                            .getString(R.string.export_keys_success_pub),
                                    new Object[] { PGPString.EXPORTFILEPATH });
                        }
                        Toast.makeText(PGPKeyListFragment.this.mContext, expstatus, Toast.LENGTH_LONG).show();
                    }
                    // Refreshes after any successful operation, export included, which also clears
                    // the selection and ends the action mode.
                    PGPKeyListFragment.this.refreshList();
                } else if (operationType == 8) {
                    // On a failed export the action mode is closed explicitly, because
                    // refreshList, which would normally close it, does not run on the error path.
                    if (PGPKeyListFragment.this.mActionMode != null)
                        PGPKeyListFragment.this.mActionMode.finish();
                    Toast.makeText(PGPKeyListFragment.this.mContext, R.string.error_export_keys, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(PGPKeyListFragment.this.mContext, R.string.error_delete_keys, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };

    /**
     * initializePGPManager runs before super.onCreate, so mPGPMgr and its updater exist before any
     * base-class setup that may call back into this fragment.
     */
    public final void onCreate(Bundle savedInstanceState) {
        initializePGPManager();
        super.onCreate(savedInstanceState);
        // mListType is a base-class field; 2 is the value this list hands to
        // SettingsListBaseFragment.
        this.mListType = 2;
        setUndoMode(true);
        setEnableSelectAll(true);
        setRetainInstance(false);
        setHasOptionsMenu(true);
    }

    /**
     * Creates the PGPManager and registers one updater that turns each finished operation into a
     * Message for mHandler. deleteSelectedKey registers the same updater again before deleting.
     */
    private void initializePGPManager() {
        this.mPGPMgr = new PGPManager(getActivity(), true);
        this.mPGPUpdater = new PGPManager.PGPUpdater() {

            @Override
            public void onProgressUpdate(int percentComplete) {
            }

            @Override
            public void onResult(int resultCode, Exception e, PGPOperationResultData res) {
                // Closes the stream left open by exportKeys once an export has started; a close
                // failure is only logged.
                if (PGPKeyListFragment.this.mExportOutStream != null) {
                    try {
                        PGPKeyListFragment.this.mExportOutStream.close();
                    } catch (IOException ex) {
                        com.android.emailcommon.utility.Log.e("OpenPGP",
                                "PGPKeyListFragment - onResult - " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                Message msg = new Message();
                String error = null;
                Bundle data;
                // With an exception, a fresh Bundle carries the exception text; otherwise the
                // result's own mMsg Bundle is reused, which is where "errorvalue" comes from. res
                // is still read for the operation type in both cases.
                if (e != null) {
                    data = new Bundle();
                    error = "" + e;
                } else {
                    data = res.mMsg;
                }
                data.putInt("operationtype", res.mPgpOperation);
                data.putString("exception", error);
                msg.setData(data);
                // Hands the Bundle to mHandler; all UI feedback for the operation happens in
                // handleMessage.
                PGPKeyListFragment.this.mHandler.sendMessage(msg);
            }

        };
        this.mPGPMgr.setPGPUpdater(this.mPGPUpdater);
    }

    /**
     * Opens the details panel for mSelectedKeyId with request code 3. A public list passes flag
     * 4113, a private list passes 65553, and any other mFlag opens nothing.
     */
    private void launchKeyDetailsview() {
        Bundle data = new Bundle();
        data.putLong("mId", this.mSelectedKeyId);
        data.putString("EmailId", this.mAccountEmailAddress);
        if (PGPString.isPublicType(this.mFlag)) {
            data.putInt("flag", 4113);
        } else if (PGPString.isPrivateType(this.mFlag)) {
            data.putInt("flag", 65553);
        } else
            return;
        // The item click handler calls this and then sets the list non-clickable, and onResume
        // sets it clickable again, so a second tap before the panel returns is ignored here.
        if (this.mListView.isClickable()) {
            PreferenceActivity pactivity = (PreferenceActivity) getActivity();
            pactivity.startPreferencePanel(PGPKeyDetailsFragmentPreference.class.getName(), data, 0, this.mUsername, this, 3);
        }
    }

    /**
     * "Select mode" clears any earlier selection before entering selection mode. "Import keys"
     * opens the import panel with request code 5, whose result arrives in onActivityResult and
     * triggers a refresh.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        PreferenceActivity pactivity = (PreferenceActivity) getActivity();
        switch (item.getItemId()) {
            case R.id.select_mode:
                this.mDeleteId.clear();
                updateSelectionMode();
                break;
            case R.id.import_keys:
                pactivity.startPreferencePanel(PGPImportFragment.class.getName(),
                        null, R.string.import_keys, null, this, 5);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void exportKey() {
        showSaveFileAlertDialog();
    }

    /**
     * Builds the suggested export name from the first selected row only, because the iteration
     * order of mDeleteId decides which row that is. The row's stored key id is looked up, and the
     * key's main user id is fetched from the key manager. For example, user id "u", user name "n"
     * and hex key id "ABCD1234" give "u_n_0xABCD1234_Private_Key". With nothing selected, or no
     * user info, the generic name is kept.
     */
    private String generateDefaultFileName() {
        // The generic fallback is set first, so every early exit below still leaves a usable name
        // in mDefaultfilename.
        if (this.mFlag == 65536) {
            this.mDefaultfilename = "Private_Keys_Exported";
        } else {
            this.mDefaultfilename = "Public_Keys_Exported";
        }
        Cursor cursor = null;
        // mDeleteId holds row ids, not PGP key ids: private rows are keyed by _id and public rows
        // by c_id, matching the KeyItem.id values that getListItems assigns.
        int cnt = this.mDeleteId.size();
        if (cnt > 0) {
            try {
                int i = 0;
                long[] mSelectedRIds = new long[cnt];
                for (Long keyids : this.mDeleteId) {
                    mSelectedRIds[i++] = keyids;
                }
                long keyId = -1;
                // Only the first selected row feeds the name, so a multi-key export is named after
                // one of its keys.
                long rId = mSelectedRIds[0];
                String[] WHERE_PARAMS = {
                        rId + ""
                };
                String[] PROJECTION;
                String SELECTION;
                Uri URI;
                if (this.mFlag == 65536) {
                    PROJECTION = new String[] {
                            "c_key_id"
                    };
                    SELECTION = "_id=?";
                    URI = PGPDatabase.mPrivateKeys;
                } else {
                    PROJECTION = new String[] {
                            "c_key_id"
                    };
                    SELECTION = "c_id=?";
                    URI = PGPDatabase.mPublicKeys;
                }
                this.mPGPKeyMgr = this.mPGPMgr.getPGPKeyManager();
                try {
                    cursor = getActivity().getContentResolver().query(URI, PROJECTION,
                            SELECTION, WHERE_PARAMS, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                keyId = cursor.getLong(0);
                            }
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }
                    }
                } catch (RuntimeException e) {
                    // A failing provider query returns the short name "key" and skips the
                    // user-info lookup.
                    e.printStackTrace();
                    return "key";
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                // keyId is still -1 here when the query found no row.
                String keyIdString = PGPKeyUtil.getHexKeyID(keyId);

                if (this.mFlag == 65536) {
                    PGPSecretKey seckey = null;
                    try {
                        seckey = this.mPGPKeyMgr.getSecretKey(keyId);
                    } catch (PGPKeyException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    PGPUserInfo userInfo = null;
                    if (seckey != null) {
                        userInfo = PGPKeyUtil.getMainUserId(seckey);
                    }

                    // Without user info, for example when the key manager threw or found no key,
                    // the generic private name is restored.
                    if (userInfo != null) {
                        this.mDefaultfilename = String.format("%s_%s_0x%s_Private_Key",
                                new Object[] { userInfo.mUserId, userInfo.mUserName, keyIdString });
                    } else {
                        this.mDefaultfilename = "Private_Keys_Exported";
                    }
                } else {
                    PGPPublicKey pubkey = null;
                    try {
                        pubkey = this.mPGPKeyMgr.getPublicKey(keyId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (PGPException e) {
                        e.printStackTrace();
                    }
                    PGPUserInfo userInfo = null;
                    if (pubkey != null) {
                        userInfo = PGPKeyUtil.getMainUserId(pubkey);
                    }
                    if (userInfo != null) {
                        this.mDefaultfilename = String.format("%s_%s_0x%s_Public_Key",
                                new Object[] { userInfo.mUserId, userInfo.mUserName, keyIdString });
                    } else {
                        this.mDefaultfilename = "Public_Keys_Exported";
                    }
                }
            } catch (Exception e) {
            }
            // Any exception thrown while building the name is swallowed, and whatever
            // mDefaultfilename held at that point is returned.
            return this.mDefaultfilename;
        }
        return this.mDefaultfilename;
    }

    /**
     * Shows the export dialog prefilled with a cleaned default name, limited to 50 characters with
     * invalid characters refused. The OK button is disabled whenever the field is blank.
     */
    private void showSaveFileAlertDialog() {
        final View vw = View.inflate(getActivity(), R.layout.pgp_filename_dialog, null);
        this.tv = (TextView) vw.findViewById(R.id.filename);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setView(vw);
        builder.setTitle(R.string.export_keys);
        this.mDefaultfilename = generateDefaultFileName();
        // Emoji and symbols are replaced before the invalid-character pass.
        if (EmoticonInputFilter.hasEmoticon(this.mDefaultfilename)) {
            this.mDefaultfilename = EmoticonInputFilter
                    .replaceEmojiAndSymbolFromString(this.mDefaultfilename);
        }
        // Each forbidden character becomes "_", so "a/b:c" becomes "a_b_c". This has to happen
        // before setText, because setText runs the input filters and the second filter would
        // otherwise drop the whole name.
        for (int i = 0; i < INVALID_CHAR.length; i++) {
            if (this.mDefaultfilename.toString().indexOf(INVALID_CHAR[i]) >= 0) {
                this.mDefaultfilename = this.mDefaultfilename.replace(
                        INVALID_CHAR[i], "_");
            }
        }
        // -16777216 is the packed ARGB int for opaque black.
        this.tv.setTextColor(-16777216);
        this.tv.setPrivateImeOptions("inputType=filename");
        // Filters are installed before setText, so the prefilled name is also cut to 50
        // characters.
        this.tv.setFilters(getEditTextFilter());
        this.tv.setText(this.mDefaultfilename);

        builder.setPositiveButton(R.string.export_details_key,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String filename = ((TextView) vw.findViewById(R.id.filename)).getText()
                                .toString();
                        // The ".asc" suffix is always added, so the typed name should not include
                        // it.
                        filename = filename + ".asc";

                        PGPKeyListFragment.this.createExportStoragelocation();
                        PGPKeyListFragment.this.exportKeys(filename);
                        // Asks for a media scan of the export folder so the new file shows up to
                        // other apps; the broadcast is sent whether or not the export started.
                        PGPKeyListFragment.this.mContext.sendBroadcast(new Intent(
                                "com.samsung.MEDIA_SCAN", Uri.parse("file://"
                                + PGPString.EXPORTFILEPATH)));
                    }
                });
        builder.setNegativeButton(R.string.cancel_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });
        // The watcher is attached after show(), so getButton returns a real button. It is also
        // attached after setText, so the prefilled name does not trigger it and the button starts
        // enabled.
        final AlertDialog exportDialog = builder.create();
        exportDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        exportDialog.show();
        this.tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = PGPKeyListFragment.this.tv.getText().toString();
                Button positive_button = exportDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Whitespace-only input counts as empty, so "   " also disables the export button.
                if (input == null || TextUtils.isEmpty(input.trim())) {
                    positive_button.setEnabled(false);
                } else {
                    positive_button.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //this method left intentionally blank
            }

            @Override
            public void afterTextChanged(Editable s) {
                //this method left intentionally blank
            }
        });
    }
    /**
     * File.mkdir creates only the last path element, so the home folder is made before the export
     * folder. Results are ignored, so a failure only surfaces when the file is created.
     */
    private void createExportStoragelocation() {
        File pgpfolder = new File(PGPString.PGPHOMEPATH);
        File exportFile = new File(PGPString.EXPORTFILEPATH);
        if (!pgpfolder.exists()) {
            pgpfolder.mkdir();
        }
        if (!exportFile.exists()) {
            exportFile.mkdir();
        }

    }

    /**
     * Builds the two filters for the file-name field: a 50-character cap and a rejection of
     * INVALID_CHAR. Returning null from a filter accepts the input unchanged, and returning ""
     * drops it.
     */
    private InputFilter[] getEditTextFilter() {
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // An empty source means a deletion, which is always allowed.
                if (start == 0 && end == 0) {
                    return null;
                }
                CharSequence sequence = null;
                // keep is how many new characters fit: 50 minus the text that stays after the
                // replaced range is removed. For example, 48 existing characters with no selection
                // give keep = 2.
                int keep = 50 - (dest.length() - (dend - dstart));
                // The field is already full, so the insertion is dropped entirely and the limit
                // toast is shown.
                if (keep <= 0) {
                    if (PGPKeyListFragment.this.mToast == null) {
                        PGPKeyListFragment.this.mToast = Toast.makeText(
                                PGPKeyListFragment.this.mContext,
                                PGPKeyListFragment.this.getString(R.string.saveas_max_character,
                                        new Object[] { Integer.valueOf(50) }), 0);
                    } else {
                        PGPKeyListFragment.this.mToast
                                .setText(PGPKeyListFragment.this.getString(
                                        R.string.saveas_max_character,
                                        new Object[] { Integer.valueOf(50) }));
                    }
                    PGPKeyListFragment.this.mToast.show();
                    return "";
                }
                // The whole insertion fits, so it is accepted as typed.
                if ((keep >= end - start) || (keep >= end - start)) {
                    return null;
                }
                sequence = "";
                try {
                    if (PGPKeyListFragment.this.mToast == null) {
                        PGPKeyListFragment.this.mToast = Toast.makeText(
                                PGPKeyListFragment.this.mContext,
                                PGPKeyListFragment.this.getString(R.string.saveas_max_character,
                                        new Object[] { Integer.valueOf(50) }), 0);
                    } else {
                        PGPKeyListFragment.this.mToast
                                .setText(PGPKeyListFragment.this.getString(
                                        R.string.saveas_max_character,
                                        new Object[] { Integer.valueOf(50) }));
                    }
                    PGPKeyListFragment.this.mToast.show();
                    // A paste that only partly fits is cut to its first keep characters; with keep
                    // = 2, pasting "abcde" inserts "ab". If the cut fails, the empty string set
                    // above drops the paste.
                    sequence = source.subSequence(start, start + keep);
                } catch (IndexOutOfBoundsException e) {
                }
                return sequence;
            }
        };
        // Rejects the whole inserted chunk when it contains any forbidden character, so pasting
        // "a/b" inserts nothing rather than only "ab".
        FilterArray[1] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                for (int i = 0; i < PGPKeyListFragment.INVALID_CHAR.length; i++) {
                    if (source.toString().indexOf(PGPKeyListFragment.INVALID_CHAR[i]) >= 0) {
                        if (PGPKeyListFragment.this.mToast == null) {
                            PGPKeyListFragment.this.mToast = Toast.makeText(
                                    PGPKeyListFragment.this.mContext,
                                    R.string.saveas_invalid_character, 0);
                        } else {
                            PGPKeyListFragment.this.mToast
                                    .setText(R.string.saveas_invalid_character);
                        }
                        PGPKeyListFragment.this.mToast.show();
                        return "";
                    }
                }
                return null;
            }
        };
        return FilterArray;
    }

    /**
     * Opens an output file in the export folder and resolves each selected row id to the key id
     * stored in that row, using -1 for rows that are not found. It then asks the key manager to
     * write the selected keys to the stream, passing 3 for the private list and 2 otherwise.
     */
    private void exportKeys(String filename) {
        createExportStoragelocation();
        File file = null;
        boolean exportStarted = false;
        try {
            File exportFile = new File(PGPString.EXPORTFILEPATH);
            // Utility.createNewFile picks the file inside the export folder for the given name,
            // and the stream is opened on whatever it returns.
            file = Utility.createNewFile(exportFile, filename);
            this.mExportOutStream = new FileOutputStream(file);
            Cursor cursor = null;
            int cnt = this.mDeleteId.size();
            if (cnt > 0) {
                int i = 0;
                long[] mSelectedRIds = new long[cnt];
                for (Long keyids : this.mDeleteId) {
                    mSelectedRIds[i++] = keyids;
                }

                long keyID = -1;
                // selectedKeyIds keeps the same order as mSelectedRIds, with -1 in each slot whose
                // row could not be read.
                long[] selectedKeyIds = new long[cnt];
                String[] PROJECTION;
                String SELECTION;
                Uri URI;
                if (this.mFlag == 65536) {
                    PROJECTION = new String[] {
                            "c_key_id"
                    };
                    SELECTION = "_id=?";
                    URI = PGPDatabase.mPrivateKeys;
                } else {
                    PROJECTION = new String[] {
                            "c_key_id"
                    };
                    SELECTION = "c_id=?";
                    URI = PGPDatabase.mPublicKeys;
                }
                for (int index = 0; index < mSelectedRIds.length; index++) {
                    String[] WHERE_PARAMS = {
                            mSelectedRIds[index] + ""
                    };
                    try {
                        cursor = getActivity().getContentResolver().query(URI, PROJECTION,
                                SELECTION, WHERE_PARAMS, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    keyID = cursor.getLong(0);
                                    selectedKeyIds[index] = keyID;
                                } else {
                                    selectedKeyIds[index] = -1;
                                }
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                                selectedKeyIds[index] = -1;
                            }
                        } else {
                            selectedKeyIds[index] = -1;
                        }
                    } catch (RuntimeException e) {
                        // A query failure aborts the whole export with an error toast; finally
                        // still closes the stream because the export never started.
                        e.printStackTrace();
                        Toast.makeText(this.mContext, R.string.error_export_keys, Toast.LENGTH_LONG).show();
                        return;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Reaching this point with no selection leaves exportStarted false, so the stream
                // is closed without writing anything.
                PGPKeyManager pgpKeyMgr = this.mPGPMgr.getPGPKeyManager();
                if (this.mExportOutStream != null) {
                    com.android.emailcommon.utility.Log
                            .d("OpenPGP",
                                    "PGPKeyListEditFragment - exportKeys - export in progress");
                    // The last argument is 3 for the private list and 2 for the public list; the
                    // key manager decides what each value writes.
                    if (this.mFlag == 65536) {
                        pgpKeyMgr.exportSelectedKeys(this.mExportOutStream,
                                selectedKeyIds, 3);
                    } else {
                        pgpKeyMgr.exportSelectedKeys(this.mExportOutStream,
                                selectedKeyIds, 2);
                    }
                    // From here on the stream belongs to the running export and is closed in the
                    // updater's onResult, not in the finally block below.
                    exportStarted = true;
                } else {
                    return;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this.mContext, R.string.error_export_keys, Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        } finally {
            // Closes the stream only when the export did not start, so the key manager can still
            // be writing to it otherwise.
            if (!exportStarted && this.mExportOutStream != null) {
                try {
                    this.mExportOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pgp_keylist_menu, menu);
    }
    /**
     * Shows "select mode" only when the current table has at least one row, and disables both menu
     * items while the base class reports a floating undo popup.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem select_mode = menu.findItem(R.id.select_mode);
            Cursor c = null;
            try {
                // Only the _id column is read; the row count alone decides whether selection mode
                // is offered.
                if (this.mFlag == 65536) {
                    c = this.mContext
                            .getContentResolver()
                            .query(PrivateKey.PrivateKeys.CONTENT_URI, new String[] {
                                    "_id"
                            }, null,
                                    null, null);
                    if (c == null) {
                        if (select_mode != null)
                            select_mode.setVisible(false);
                    } else if (c.getCount() == 0) {
                        if (select_mode != null)
                            select_mode.setVisible(false);
                    } else {
                        if (select_mode != null)
                            select_mode.setVisible(true);
                    }
                } else {
                    c = this.mContext
                            .getContentResolver()
                            .query(PublicKey.PublicKeys.CONTENT_URI, new String[] {
                                    "_id"
                            }, null,
                                    null, null);
                    if (c == null) {
                        if (select_mode != null)
                            select_mode.setVisible(false);
                    } else if (c.getCount() == 0) {
                        if (select_mode != null)
                            select_mode.setVisible(false);
                    } else {
                        if (select_mode != null)
                            select_mode.setVisible(true);
                    }
                }
                // findItem is not null-checked here, so the inflated menu must contain both
                // select_mode and import_keys.
                if (isFloatingUndoPopup()) {
                    menu.findItem(R.id.select_mode).setEnabled(false);
                    menu.findItem(R.id.import_keys).setEnabled(false);
                } else {
                    menu.findItem(R.id.select_mode).setEnabled(true);
                    menu.findItem(R.id.import_keys).setEnabled(true);
                }
            } catch (SQLException e) {
                com.android.emailcommon.utility.Log.d("OpenPGP", getClass().toString()
                        + " onPrepareOptionsMenu() exception.");
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Deletes the given key ids through the key manager. A return value of 12 shows a "deleting"
     * progress dialog that mHandler dismisses when the updater reports back.
     */
    private void deleteSelectedKey(long[] deletedkeyiD) {
        // Starts at 2, so an IOException or PGPException leaves it there and no progress dialog
        // appears; only the error toast is shown.
        int retvalue = 2;
        // The updater is registered again before the call, so the deletion's result is routed to
        // mHandler.
        this.mPGPMgr.setPGPUpdater(this.mPGPUpdater);
        this.mPGPKeyMgr = this.mPGPMgr.getPGPKeyManager();
        try {
            retvalue = this.mPGPKeyMgr.deleteKeys(deletedkeyiD);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this.mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
        } catch (PGPException e) {
            e.printStackTrace();
            Toast.makeText(this.mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
        }
        // isAdded guards against creating a dialog after the fragment has been detached.
        if (isAdded() && retvalue == 12) {
            this.mCurOp = 2;
            this.mProgressDialog = new ProgressDialog(this.mContext);
            this.mProgressDialog.setMessage(getString(R.string.deleting_keys));
            this.mProgressDialog.show();
        }

    }

    /**
     * Request code 5 belongs to the import panel opened from the menu; returning from it refreshes
     * the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                refreshList();
                break;
        }
    }

    /**
     * Resets selection state and redraws the rows. It does not query the provider again, so the
     * rows come from the adapter's current data.
     */
    public void refreshList() {
        this.mDeleteId.clear();
        if (this.mActionMode != null)
            this.mActionMode.finish();
        // Invalidating the menu lets onPrepareOptionsMenu recheck whether "select mode" should be
        // visible.
        getActivity().invalidateOptionsMenu();
        this.mListView.invalidateViews();
    }
    /**
     * Refreshes once after a delete and re-enables row clicks, which the item click handler turns
     * off while the details panel is open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isDeleted) {
            refreshList();
        }
        this.mListView.setClickable(true);
        isDeleted = false;
    }

    /**
     * Inflates the list layout, captures mContext, and reads "flag" and "EmailId" from the
     * arguments, so this fragment must be created with arguments. Then it starts the base class's
     * list-loading task.
     */
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        com.android.emailcommon.utility.Log.d("OpenPGP", this.getClass().toString()
                + " onCreateView()");
        View view = inflater.inflate(R.layout.keys_private_list_layout, container, false);
        mContext = getActivity();
        mListView = (TwListView) view.findViewById(R.id.priv_keylist);
        mEmptyView = (LinearLayout)view.findViewById(R.id.noKeyLayout);
        mNoKeyIcon = (ImageView)view.findViewById(R.id.noCertificateImg);
        mListView.setClickable(true);
        if (mNoKeyIcon != null) {
            if (EmailFeature.isAttExceptionDevice()) {
                mNoKeyIcon.setImageResource(R.drawable.noitems_email_margin);
            } else {
                mNoKeyIcon.setImageResource(R.drawable.noitems_email_margin_att);
            }
        }
        // mFlag picks the table everywhere else: 65536 selects the private list, and getListItems
        // loads the public list only for 4096.
        mFlag = getArguments().getInt("flag");
        mAccountEmailAddress = getArguments().getString("EmailId");
        new SettingsListBaseFragment.LoadListTask().executeParallel(new Void[0]);
        return view;
    }

    /**
     * Reads the rows for the current list into KeyItems, in provider order. A flag other than
     * 65536 or 4096 yields an empty list, and a null cursor returns null. The list is wrapped as
     * the single element of the returned array, which setAdapterList unpacks.
     */
    @Override
    public Object[] getListItems(boolean isHideForUndo) {
        List<KeyItem> res_items = new ArrayList<KeyItem>();

        // Private rows use the _id column as their id and mode 1, and this branch never hides rows
        // for undo.
        if (mFlag == 65536) {
            String[] projection = new String[] {
                    "_id", "c_key_id", "c_user_name", "c_email_id", "c_expiry", "c_is_default"
            };
            Cursor cursor = mContext.getContentResolver().query(PrivateKey.PrivateKeys.CONTENT_URI,
                    projection, null, null, null);

            if (cursor == null) {
                Log.d("Utility", "getList : Cursor is null.");
                return null;
            }

            KeyItem items[] = new KeyItem[cursor.getCount()];
            cursor.moveToFirst();

            try {
                int index = 0;
                int size = cursor.getCount();

                for (int i = 0; i < size; i++) {
                    items[index] = new KeyItem();
                    // The private id is read with getInt, so it goes through an int before being
                    // stored in the item's id.
                    items[index].id = cursor.getInt(0);
                    items[index].lKeyId = cursor.getLong(1);
                    items[index].sUserName = cursor.getString(2);
                    items[index].sUserEmail = cursor.getString(3);
                    items[index].lExpiryDate = cursor.getLong(4);
                    items[index].Creation = null;
                    items[index].sDefaultKey = cursor.getString(5);
                    items[index].sCanEncrypt = null;
                    items[index].mMode = 1;

                    res_items.add(items[index]);
                    cursor.moveToNext();
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } else if (mFlag == 4096) {
            // The public projection has both _id and c_id, but the item id comes from c_id, so
            // mDeleteId and the export lookups use c_id values for public keys.
            String[] projection = new String[] {
                    "_id", "c_id", "c_key_id", "c_user_name", "c_email_id", "c_expiry",
                    "c_is_default"
            };
            Cursor cursor = mContext.getContentResolver().query(PublicKey.PublicKeys.CONTENT_URI,
                    projection, null, null, null);

            if (cursor == null) {
                Log.d("Utility", "getList : Cursor is null.");
                return null;
            }

            KeyItem items[] = new KeyItem[cursor.getCount()];
            cursor.moveToFirst();

            try {
                int index = 0;
                int size = cursor.getCount();
                for (int i = 0; i < size; i++) {
                    // When hiding for undo, rows already in mDeleteId are skipped. Only index
                    // tracks filled slots, so items may end with unused trailing slots, but
                    // res_items holds only real rows.
                    if (isHideForUndo && this.mDeleteId.contains(Long.valueOf(cursor.getLong(1))))
                        cursor.moveToNext();
                    else {
                        items[index] = new KeyItem();
                        items[index].id = cursor.getLong(1);
                        items[index].lKeyId = cursor.getLong(2);
                        items[index].sUserName = cursor.getString(3);
                        items[index].sUserEmail = cursor.getString(4);
                        items[index].lExpiryDate = cursor.getLong(5);
                        items[index].Creation = null;
                        items[index].sDefaultKey = cursor.getString(6);
                        items[index].sCanEncrypt = null;
                        items[index].mMode = 2;

                        res_items.add(items[index]);
                        cursor.moveToNext();
                        index++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        // The list is returned inside a one-element array to fit the base class's Object[]
        // contract.
        return new Object[] {
            res_items
        };
    }

    /**
     * Copies the loaded rows into mGeneratedItem, which is reused across loads, and installs a new
     * adapter and click handler. Outside selection mode a tap opens details; inside it a tap
     * toggles the row's id in mDeleteId.
     */
    @Override
    public void setAdapterList(Object[] result) {
        List<KeyItem> PGPKeylistItem = (List<KeyItem>) result[0];
        if (PGPKeylistItem != null) {
            if (this.mGeneratedItem == null)
                this.mGeneratedItem = new ArrayList<KeyItem>();
            this.mGeneratedItem.clear();
            for (KeyItem item : PGPKeylistItem) {
                this.mGeneratedItem.add(item);
            }
            PGPKeyListAdapter adapter = new PGPKeyListAdapter(this.mContext, this.mGeneratedItem);
            this.mListView.setAdapter(adapter);
            this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row's KeyItem comes from the view tag set in getView, not from position.
                    KeyItem item = (KeyItem) view.getTag();

                    if (PGPKeyListFragment.this.mActionMode == null) {

                        PGPKeyListFragment.this.mSelectedKeyId = item.id;
                        PGPKeyListFragment.this.mUsername = item.sUserName;
                        PGPKeyListFragment.this.launchKeyDetailsview();
                        // Set after launchKeyDetailsview, so the launch sees the list still
                        // clickable. Later taps are ignored until onResume makes it clickable
                        // again.
                        PGPKeyListFragment.this.mListView.setClickable(false);
                    } else {
                        // Each tap toggles: the first adds the id and marks the row pressed, and
                        // the second removes it and restores the base class's list drawable.
                        if (!PGPKeyListFragment.this.mDeleteId.contains(Long.valueOf(item.id))) {
                            PGPKeyListFragment.this.mDeleteId.add(Long.valueOf(item.id));
                            view.setBackgroundResource(R.drawable.tw_list_pressed_holo_light);
                        } else {
                            PGPKeyListFragment.this.mDeleteId.remove(Long.valueOf(item.id));
                            view.setBackground(PGPKeyListFragment.this.mListDrawable);
                        }
                        PGPKeyListFragment.this.updateSelectionMode(false);
                    }
                }
            });
            ((Activity) this.mContext).invalidateOptionsMenu();
        }
    }

    /**
     * Draws each KeyItem with its name, email, key id and expiry. In selection mode it uses a
     * layout with a checkbox that reflects mDeleteId.
     */
    private class PGPKeyListAdapter extends ArrayAdapter<KeyItem> {
        private LayoutInflater mInflater;

        public PGPKeyListAdapter(Context context, List<KeyItem> objects) {
            super(context, 0, objects);
            this.mInflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
        }

        /**
         * A new view is inflated on every call, so the layout always matches the current action
         * mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = new ListViewHolder();
            KeyItem item = getItem(position);
            View view;
            if (PGPKeyListFragment.this.mActionMode != null)
                view = this.mInflater.inflate(R.layout.list_key_item_delete_view, parent, false);
            else {
                view = this.mInflater.inflate(R.layout.list_key_item_view, parent, false);
            }
            holder.userName = ((TextView) view.findViewById(R.id.key_user_name));
            holder.userEmail = ((TextView) view.findViewById(R.id.key_user_email));
            holder.keyId = ((TextView) view.findViewById(R.id.user_key_id));
            holder.tExpiryDate = ((TextView) view.findViewById(R.id.key_expiry));

            holder.userName.setTextColor(-16777216);
            holder.userName.setText(item.sUserName);
            if (PGPKeyListFragment.this.mActionMode != null) {
                holder.checkBox = ((CheckBox) view.findViewById(R.id.selected));
                if (PGPKeyListFragment.this.mDeleteId.contains(Long.valueOf(item.id)))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
            }

            setUserInfo(holder.userEmail, item.sUserEmail);
            long tempKeyId = item.lKeyId;
            setKeyID(holder.keyId, tempKeyId);
            setValidity(holder.tExpiryDate, item.lExpiryDate, tempKeyId);

            // The item is stored as the tag so the click handler can read the row's KeyItem.
            view.setTag(item);
            return view;
        }

        /**
         * Groups the row's child views while getView fills them; it is not stored on the view.
         */
        private class ListViewHolder {
            TextView keyId = null;
            TextView userEmail = null;
            TextView userName = null;
            TextView tExpiryDate = null;
            CheckBox checkBox = null;

            private ListViewHolder() {
            }
        }
    }

    /**
     * A row model for the list. id, inherited from BaseItem, is the row id used for selection and
     * lookups, and lKeyId is the stored PGP key id. mMode is 1 for private rows and 2 for public
     * rows.
     */
    public static class KeyItem extends BaseItem {
        public long lKeyId = -1;
        public String sUserName = null;
        public String sUserEmail = null;
        public long lExpiryDate = -1;
        public String Creation = null;
        public String sDefaultKey = null;
        public String sCanEncrypt = null;
        public int mMode = 0;

        /**
         * Returns the user email, so any code that prints the item shows that string.
         */
        public String toString() {
            return this.sUserEmail;
        }
    }

    /**
     * Deletes every key whose id is in mDeleteId, then clears the selection, closes the action
     * mode and reloads the list if still attached. isDeleted is set first so onResume also
     * refreshes.
     */
    @Override
    public void onPerformDelete() {
        isDeleted = true;
        int cnt = this.mDeleteId.size();
        if (cnt > 0) {
            int i = 0;
            long[] deletedID = new long[cnt];
            for (Long keyids : this.mDeleteId) {
                deletedID[i++] = keyids;
            }
            // mDeleteId is copied into an array first because deleteKeys takes a long[]; the set
            // is cleared right after.
            deleteSelectedKey(deletedID);
        }
        this.mDeleteId.clear();
        if (this.mActionMode != null)
            this.mActionMode.finish();
        // With no activity the reload and menu update are skipped, and onResume's isDeleted check
        // covers the refresh later.
        if (getActivity() != null) {
            new SettingsListBaseFragment.LoadListTask().executeParallel(new Void[0]);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Shows only the part of a user id from " <" onward. For example, "N <M>" splits into "N" and
     * "M>" and displays "<M>". A string without " <" is shown as is, and null leaves the view
     * unchanged.
     */
    public final void setUserInfo(TextView userEmail, String userID) {
        if (userID != null) {
            String[] chunks = userID.split(" <", 2);
            String userId = chunks[0];

            if (chunks.length > 1) {
                userEmail.setText("<" + chunks[1]);
            } else {
                userEmail.setText(userId);
            }
        }
    }

    /**
     * Writes the expiry line and returns a validity code. The code starts at 33 and becomes
     * whatever PGPKeyUtil.getKeyValidity reports; it is 3 without a key manager and 4 for an
     * unknown flag, in both cases before any text is set.
     */
    public final int setValidity(TextView tExpiryDate, long expiry, long tempKeyId) {
        int isKeyValid = 33;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        Calendar calendarExpiry = Calendar.getInstance();

        this.mPGPKeyMgr = this.mPGPMgr.getPGPKeyManager();

        // Without a key manager the view keeps its inflated text.
        if (this.mPGPKeyMgr == null)
            return 3;

        // expiry is in seconds; zero or negative shows the no-expiry text without looking up the
        // key.
        if (expiry > 0) {
            try {
                if (PGPString.isPrivateType(this.mFlag)) {
                    PGPSecretKey secKey = this.mPGPKeyMgr.getSecretKey(tempKeyId);
                    if (secKey != null) {
                        isKeyValid = PGPKeyUtil.getKeyValidity(secKey.getPublicKey());
                    }
                } else if (PGPString.isPublicType(this.mFlag)
                        || this.mFlag == 268435456) {
                    isKeyValid = PGPKeyUtil.getKeyValidity(this.mPGPKeyMgr
                            .getPublicKey(tempKeyId));
                } else {
                    // Only private, public or 268435456 flags are looked up; anything else returns
                    // early with no expiry text written.
                    return 4;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Seconds are converted to milliseconds for Calendar; for example, 1,000,000 seconds
            // becomes 1,000,000,000 ms.
            long milliseconds = expiry * 1000L;
            calendarExpiry.setTimeInMillis(milliseconds);

            // Only code 34 adds the expired suffix. A lookup exception leaves 33, so the plain
            // date is shown.
            if (34 == isKeyValid) {
                tExpiryDate.setText(getString(R.string.expiry) + ": "
                        + sdf.format(calendarExpiry.getTime()) + " "
                        + "(" + getString(R.string.pgp_expired) + ")");
            } else {
                tExpiryDate.setText(getString(R.string.expiry) + ": "
                        + sdf.format(calendarExpiry.getTime()));
            }
        } else {
            tExpiryDate.setText(getString(R.string.key_no_expiry));
        }

        return isKeyValid;
    }

    /**
     * Shows the key id as "0x" plus PGPKeyUtil's hex form.
     */
    public void setKeyID(TextView keyId, long tempKeyId) {
        keyId.setText(getString(R.string.key_id) + ": 0x" + PGPKeyUtil.getHexKeyID(tempKeyId));
    }

    /**
     * Selects every row currently in mGeneratedItem. It replaces the previous selection and
     * depends on setAdapterList having filled the list.
     */
    @Override
    public void setSelectAllItems() {
        this.mDeleteId.clear();
        for (KeyItem item : this.mGeneratedItem) {
            this.mDeleteId.add(Long.valueOf(item.id));
        }
    }

    /**
     * Counts the rows from the last setAdapterList call, which are what the adapter shows.
     */
    @Override
    public int getTotalItemsCnt() {
        return this.mGeneratedItem.size();
    }

}
