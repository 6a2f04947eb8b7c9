/*
 * Lists PGP keys and lets the user delete or export several of them, or pick one key as the
 * default for an account, inside a PreferenceActivity panel. Row clicks collect row ids in
 * mSelectedRIds; the options menu or the custom action-bar buttons then start the chosen
 * operation. Delete and export are passed to PGPKeyManager, which reports through mPGPUpdater; the
 * updater posts a Message to mHandler, which picks a toast by mCurOp, dismisses mProgressDialog
 * and closes the panel. The selection and the chosen default key survive recreation through
 * onSaveInstanceState, onCreateView and onActivityCreated.
 */
package com.android.pgp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.pgp.PGPDatabase;
import com.android.emailcommon.pgp.PGPKeyException;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPKeyUtil;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.pgp.PGPOperationResultData;
import com.android.emailcommon.pgp.PGPUserInfo;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Displays a list of PGP keys to delete/export
 *
 */
public class PGPKeyListEditFragment extends Fragment{

    /**
     * Read from the "flag" argument in onCreate. It is compared against fixed values to choose the
     * key table, the choice mode, the title handling and the file name, and 268435456 selects the
     * single-choice default-key mode.
     */
    private int mFlag;
    /**
     * Flag for operation to be performed against the list
     */
    private int mOperation;

    /**
     * PGP Manager
     */
    private PGPManager mPGPMgr = null;

    /**
     * PGP KeyManager
     */
    private PGPKeyManager mPGPKeyMgr = null;

    // Listener for results of asynchronous operations.
    private PGPManager.PGPUpdater mPGPUpdater;

    /**
     * PGP list adapter for columns and rows
     */
    private PGPCommonAdapter mListAdapter;

    /**
     * View of PGP list
     */
    private ListView mKeyList;

    /**
     * Layout which shows visual cue when PGP list is empty.
     */
    private LinearLayout mNoKeyLayout;

    /**
     * Vector of selected rows.
     */
    private Vector<Long> mSelectedRIds;

    /**
     * Exported filename by default.
     */
    private String mDefaultfilename;

    /**
     * List of characters that are invalid for a filename in the Operating system
     */
    private final static String[] INVALID_CHAR = {"\\","/" ,":","*","?","\"" ,"<", ">" ,"|", "\n"};

    /**
     * Set in onCreateView and used for every toast, dialog and broadcast, so none of them can run
     * before the view exists.
     */
    private Context mContext;

    /**
     * Argument for operation
     */
    private static final String OPERATION = "pgpOperation";

    /**
     * Opened by exportKeys for the chosen file and handed to the key manager. It is closed when a
     * new export starts, when a lookup fails, or in onDestroyView.
     */
    private OutputStream mExportOutStream = null;

    /**
     * Set only after an asynchronous delete or export has been started; mHandler switches on it
     * instead of on the message, so it must name the operation whose result arrives next.
     */
    private int mCurOp;

    /**
     * Also compared with mOperation, so these codes match the values passed in the "pgpOperation"
     * argument.
     */
    private static final int OP_EXPORT_KEYS = 1;

    private static final int OP_DELETE_KEYS = 2;

    /**
     * Created when an operation starts and dismissed by mHandler when its result arrives.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Comes from the "EmailId" argument; the adapter uses it to build the list and setDefaultKey
     * uses it to bind the chosen key.
     */
    private String mAccountEmailAddress;
    /**
     * Found in the custom action-bar view in onCreateOptionsMenu, so it stays null until that menu
     * has been created.
     */
    private Button mDoneButton;
    /**
     * The file-name field of the export dialog, reassigned each time that dialog is built.
     */
    private TextView tv;
    private ActionBar mActionBar;

    private Button mCancelButton;
    /**
     * Adapter id of the key picked in default-key mode; -1 means nothing picked, and
     * defaultdoneaction then skips setting a default.
     */
    private long mSelectedDefaultKeyId = -1L;

    /**
     * Kept so the text watcher can reach its positive button.
     */
    private AlertDialog mExportDialog = null;

    /**
     * Dialog that comes up when the user tries to Delete keys.
     */
    private AlertDialog mDeleteConfirmDialog = null;

    /**
     * The three menu items are captured in onPrepareOptionsMenu and stay null until then, which is
     * why the click listener checks them before use.
     */
    private MenuItem cancelMenuItem = null;
    private MenuItem deleteMenuItem = null;
    private MenuItem doneMenuItem = null;

    /**
     * Cast from the host activity in onCreateView; closeKeyListFragment needs it to close the
     * panel.
     */
    private PreferenceActivity pa;
    /**
     * Toast to show warnings/information to the user.
     */
    private Toast mToast = null;

    /**
     * Receives the results that mPGPUpdater posts, and runs on the thread that created the
     * fragment, so the dialogs and toasts it touches are used from there.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Bundle data = msg.getData();
            // The message carries no operation code, so the branch is taken from mCurOp as set by
            // the last started operation.
            switch(mCurOp){
            case OP_EXPORT_KEYS:
                mProgressDialog.dismiss();
                // These keys come from the result bundle; when the operation threw, the updater
                // sends a new empty Bundle, getInt yields 0, and the failure toast is shown.
                int retvalue = data.getInt("errorvalue");
                int count = data.getInt("keycount");
                String expstatus = null;
                // 2 signals success
                if(retvalue == 2){
                    // The success text is chosen by whether mFlag is a private or public type and
                    // names the export folder PGPString.EXPORTFILEPATH.
                    if(count>1){
                        if(PGPString.isPrivateType(mFlag)){
                            expstatus = String.format(getString(R.string.export_keys_success_priv),PGPString.EXPORTFILEPATH);
                        }else if(PGPString.isPublicType(mFlag)){
                            expstatus = String.format(getString(R.string.export_keys_success_pub),PGPString.EXPORTFILEPATH);
                        }
                        Toast.makeText(mContext, expstatus, Toast.LENGTH_LONG).show();
                    }else{
                        if(PGPString.isPrivateType(mFlag)){
                            expstatus = String.format(getString(R.string.export_keys_success_priv),PGPString.EXPORTFILEPATH);
                        }else if(PGPString.isPublicType(mFlag)){
                            expstatus = String.format(getString(R.string.export_keys_success_pub),PGPString.EXPORTFILEPATH);
                        }
                        Toast.makeText(mContext, expstatus, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(mContext, R.string.error_export_keys, Toast.LENGTH_LONG).show();
                }
                break;
            case OP_DELETE_KEYS:
                mProgressDialog.dismiss();
                retvalue = data.getInt("errorvalue");
                int delkeycount = data.getInt("deletecount");
                if(retvalue == 2){
                    if(delkeycount>1){
                        // The count is put into the text, so a result with deletecount 3 gives the
                        // plural message with 3 filled in; a count of 1 uses the fixed single-key
                        // text.
                        String ctnstring = String.format(getString(R.string.delete_more_keys_success),delkeycount);
                        Toast.makeText(mContext, ctnstring, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(mContext, R.string.delete_keys_success, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
            }
            // The panel closes after every result, failed or not, and also for an unknown mCurOp.
            closeKeyListFragment();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedRIds = new Vector<Long>();
        // getArguments must hold "flag" and "pgpOperation"; a missing key reads as 0 and matches
        // none of the flag cases below.
        mFlag = getArguments().getInt("flag");
        mOperation = getArguments().getInt(OPERATION);
        Log.d ("OpenPGP", getClass().toString() + " onCreate() " + "flag : " + mFlag + ", pgpOperation : " + mOperation);
        // The manager and its updater are ready before any menu action can start a delete or
        // export.
        initializePGPManager();
        setHasOptionsMenu(true);
        // For these five flag values the plain title is cleared; onCreateOptionsMenu may later put
        // a custom view in its place.
        if(mFlag == 4097 ||
         mFlag == 4112 ||
         mFlag == 65537 ||
         mFlag == 65552 ||
         mFlag == 268435456){
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle(null);
        }
    }

    /**
     * <p>
     * Create the folders that store the exported keys.
     * </p>
     */
    private void createExportStoragelocation(){
        // mkdir creates only the last path part, so the home folder must be made before the export
        // folder inside it. Return values are ignored; a failure surfaces later when exportKeys
        // cannot create the file.
        File pgpfolder = new File(PGPString.PGPHOMEPATH);
        File exportFile = new File(PGPString.EXPORTFILEPATH);
        if(!pgpfolder.exists()){
            pgpfolder.mkdir();
        }
        if(!exportFile.exists()){
            exportFile.mkdir();
        }
    }

    private void initializePGPManager() {
        // One manager serves the whole fragment; its key manager is fetched again before each
        // operation.
        mPGPMgr = new PGPManager(getActivity(),false);

        // Turns each finished operation into a Message, so the result is handled on the handler's
        // thread rather than on the thread that reports it.
        mPGPUpdater = new PGPManager.PGPUpdater() {

            @Override
            public void onResult(int operation, Exception e, PGPOperationResultData res) {
                Message msg = new Message();
                Bundle data;
                String error = null;
                if (e != null) {
                    data = new Bundle();
                    // Concatenation with an empty string gives the exception's toString text.
                    error = e + "";
                } else {
                    // On success the manager's own result bundle, with keys such as "errorvalue",
                    // "keycount" and "deletecount", is passed on.
                    data = res.mMsg;
                }
                data.putString("exception", error);
                msg.setData(data);

                // The handler takes the message only after the current work on its thread returns,
                // so mCurOp and mProgressDialog, set just after a call starts, are in place when
                // it runs.
                mHandler.sendMessage(msg);
            }

            // Progress is not shown.
            @Override
            public void onProgressUpdate(int percentComplete) {
            }

        };
        mPGPMgr.setPGPUpdater(mPGPUpdater);
        mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d ("OpenPGP", getClass().toString() + " onCreateView()");
        // The host must be a PreferenceActivity; any other activity fails this cast.
        pa = (PreferenceActivity) getActivity();

        View rootView = inflater.inflate(R.layout.pgp_keyop_list_layout, container, false);
        mContext = getActivity();
        mKeyList = (ListView)rootView.findViewById(R.id.list);
        mNoKeyLayout = (LinearLayout)rootView.findViewById(R.id.noKeyLayout);
        mAccountEmailAddress = getArguments().getString("EmailId");
        // mKeyList and mAccountEmailAddress must be set first because the adapter is built with
        // both.
        createKeyListAdapter();
        // Restores the picked default key and the multi-selection saved by onSaveInstanceState; a
        // missing array means nothing was selected.
        if(savedInstanceState != null){
            mSelectedDefaultKeyId = savedInstanceState.getLong("defaultkey_selected");
            long[] tmpSelectedRIds = savedInstanceState.getLongArray("rid_selected");
            if(tmpSelectedRIds != null){
                for (int i=0; i<tmpSelectedRIds.length; i++){
                    mSelectedRIds.add(tmpSelectedRIds[i]);
                }
            }
        }

        // Every flag except the default-key one allows several rows to be chosen.
        if(mFlag != 268435456){
            // Delete/export case, multiple selections permitted.
            mKeyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mKeyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // The adapter shows the row's new checked state; mSelectedRIds holds the ids
                    // the operations use.
                    mListAdapter.setItemStatus(view,position);
                    long rID = mListAdapter.getItemAtPosition(position);

                    // Clicking a row toggles its id: row 7 clicked once is added, clicked again
                    // removed. Long.valueOf makes Vector remove by value; a plain long would widen
                    // to no int overload, but an int would remove by index.
                    if(mSelectedRIds.contains(rID)){
                        mSelectedRIds.remove(Long.valueOf(rID));
                    }else{
                        mSelectedRIds.add(rID);
                    }

                    // Only the item that starts the current operation is enabled or disabled, so
                    // it cannot be pressed with nothing selected.
                    if(mSelectedRIds.isEmpty()){
                        if(mOperation == OP_DELETE_KEYS){
                            if(deleteMenuItem != null){
                                deleteMenuItem.setEnabled(false);
                            }
                        }else if(mOperation == OP_EXPORT_KEYS){
                            if(doneMenuItem != null){
                                doneMenuItem.setEnabled(false);
                            }
                        }
                    }else{
                        if(mOperation == OP_DELETE_KEYS){
                            if(deleteMenuItem != null){
                                deleteMenuItem.setEnabled(true);
                            }
                        }else if(mOperation == OP_EXPORT_KEYS){
                            if(doneMenuItem != null){
                                doneMenuItem.setEnabled(true);
                            }
                        }
                    }
                }
            });
        }else{
            // default key selection case multiple selections not permitted.
            mKeyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mKeyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // In single mode a click always checks its row; the adapter's id for it
                    // becomes the default candidate and enables Done.
                    mListAdapter.setSelectedRadioBtnId(id);
                    mKeyList.setItemChecked(position, true);
                    if(mFlag == 268435456 ){
                        if(mDoneButton != null){
                            mDoneButton.setEnabled(true);
                        }
                        if(mKeyList.isItemChecked(position)){
                            mSelectedDefaultKeyId = mListAdapter.getItemId(position);
                        }
                    }
                }
            });
        }

        // With no keys the list is hidden and the empty-state layout shown; refreshList later
        // switches it back when keys appear.
        if(mListAdapter.getCount() < 1){
            mKeyList.setVisibility(View.GONE);
            mNoKeyLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false; // By default
        PreferenceActivity pactivity = (PreferenceActivity)getActivity();
        switch (item.getItemId()) {
        case R.id.export_cancel :
        case R.id.deletekey_cancel :
            // Either cancel item closes the panel without changing anything.
            pactivity.finishPreferencePanel(this, Activity.RESULT_OK, null);
            break;
        case R.id.export_done :
        case R.id.deletekey_delete :
            // Export acts only for flags 65552 and 4112; any other flag under the export operation
            // does nothing here.
            if(mOperation == OP_EXPORT_KEYS){
                if(mFlag == 65552){
                    int length = mSelectedRIds.size();
                    // With nothing selected the user is told and false is returned without calling
                    // the superclass.
                    if(length <= 0){
                        Toast.makeText(mContext, R.string.error_select_keys, Toast.LENGTH_LONG).show();
                        return result;
                    }else{
                        try {
                            // If the name cannot be built the error is only printed, and the
                            // dialog opens with whatever name was built before, possibly none.
                            generateDefaultFileName(mFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showSaveFileAlertDialog();
                    }
                }else if(mFlag == 4112){
                    int length = mSelectedRIds.size();
                    if(length <= 0){
                        Toast.makeText(mContext, R.string.error_select_keys, Toast.LENGTH_LONG).show();
                        return result;
                    }else{
                        try {
                            generateDefaultFileName(mFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showSaveFileAlertDialog();
                    }
                }
            } else if(mFlag != 268435456){
                int length = mSelectedRIds.size();
                if(length <= 0){
                    Toast.makeText(mContext, getString(R.string.error_select_keys), Toast.LENGTH_LONG).show();
                    return result;
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete_action);
                    builder.setMessage(R.string.pgp_delete_confrim);
                    builder.setNegativeButton(R.string.cancel_action,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Cancelling re-checks the selection so the delete item stays
                                    // disabled while nothing is chosen.
                                    if(mFlag != 268435456){
                                        if(mSelectedRIds != null){
                                            if(mSelectedRIds.isEmpty()){
                                                deleteMenuItem.setEnabled(false);
                                            }
                                        }
                                    }
                                }
                    });
                    builder.setPositiveButton(R.string.delete_pgp_keys,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Deletion starts only from the positive button of the
                                    // confirmation dialog.
                                    deleteSelectedKeys();
                                }
                            });
                    mDeleteConfirmDialog = builder.create();
                    mDeleteConfirmDialog.show();
                }
            }
            break;
        default:
            break;
        }
        // Every path that gets here returns the superclass's answer, even when this method handled
        // the item.
        result = super.onOptionsItemSelected(item);
        return result;
    }

    private void createKeyListAdapter() {
        mListAdapter = new PGPCommonAdapter(getActivity(), mKeyList, mAccountEmailAddress, mFlag);
        mKeyList.setAdapter(mListAdapter);
    }

    /**
     * <p>
     * Method to set the Default Key.
     * </p>
     */
    private int setDefaultKey(long keyId){
        String emailId = mAccountEmailAddress;
        // The key manager is fetched again so the current one from mPGPMgr is used.
        mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
        int retvalue = mPGPKeyMgr.setDefaultKeyForEmailId(keyId, emailId);
        // Zero or below is treated as failure and shown to the user; the value is returned
        // unchanged.
        if(retvalue <= 0){
            Toast.makeText(mContext, getString(R.string.error_set_default_key), Toast.LENGTH_LONG).show();
        }
        return retvalue;
    }

    /**
     * Delete Selected Keys
     */
    public final void deleteSelectedKeys(){
        // The updater is attached again so this delete reports to mHandler.
        mPGPMgr.setPGPUpdater(mPGPUpdater);
        mPGPKeyMgr = mPGPMgr.getPGPKeyManager();
        // The Vector is copied into a long array in selection order for the key manager.
        int size = mSelectedRIds.size();
        long[] ids = new long[size];
        for (int i=0; i < size; i++ ){
            ids[i] = mSelectedRIds.get(i);
        }
        // ret starts at 2, so an exception leaves it different from 12 and no progress dialog
        // opens; any other return also leaves the panel open without one.
        int ret = 2;
        try {
            ret = mPGPKeyMgr.deleteKeys(ids);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
        } catch (PGPException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_delete_keys, Toast.LENGTH_LONG).show();
        }
        // 12: the deletion runs in the background and reports through mPGPUpdater
        if(ret == 12){
            Log.d ("OpenPGP", "PGPKeyListEditFragment - deleteSelectedKeys - delete in progress");
            mCurOp = OP_DELETE_KEYS;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.deleting_keys));
            mProgressDialog.show();
        }
    }

    /**
     * <p>
     * Export the selected keys to the given file.
     * </p>
     */
    public void exportKeys(String filename){
        try {
            File exportFile = new File(PGPString.EXPORTFILEPATH);
            // The file is created inside the export folder, which showSaveFileAlertDialog makes
            // before calling here.
            File file = Utility.createNewFile(exportFile, filename);
            // The stream is held in a field and is not closed when a started export finishes;
            // onDestroyView closes the last one.
            if (mExportOutStream != null) {
                mExportOutStream.close();
            }
            mExportOutStream = new FileOutputStream(file);
            String[] colList = null;
            String whereParams = null;
            String[] whereArgs = null;
            Cursor cursor = null;
            Uri usedTable = null;

            // One slot per selected row, in the order of mSelectedRIds, so each row id maps to the
            // key id at the same index.
            long[] selectedKeyIds = new long[mSelectedRIds.size()];

            // Both tables return the key id in column c_key_id, but the private table is matched
            // on _id and the public table on c_id.
            if(mFlag == 65552){
                colList = new String[] {
                    "c_key_id"
                };
                whereParams = "_id=?";
                usedTable = PGPDatabase.mPrivateKeys;
            }else{
                colList = new String[] {
                    "c_key_id"
                };
                whereParams = "c_id=?";
                usedTable = PGPDatabase.mPublicKeys;
            }
            int size = mSelectedRIds.size();
            for(int i=0; i<size; i++){
                // Each selected row id is bound as the single query argument, for example row 12
                // becomes "12".
                whereArgs = new String[]{""+String.valueOf(mSelectedRIds.get(i))};
                try{
                    cursor = getActivity().getContentResolver().query(usedTable, colList, whereParams, whereArgs, null);
                    if (cursor != null){
                        try {
                            if(cursor.moveToFirst()){
                                long keyID = cursor.getLong(0);
                                selectedKeyIds[i] = keyID;
                            }else{
                                Log.e("PGPKeyListEditFragment", "Cursor is empty.");
                                // A row with no match keeps its slot with -1, so the array length
                                // always equals the selection size.
                                selectedKeyIds[i] = -1L;
                            }
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                            selectedKeyIds[i] = -1L;
                        }
                    } else{
                        selectedKeyIds[i] = -1L;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.e("PGPKeyListEditFragment", "RuntimeException in exportKeys", e);
                    mExportOutStream.close();
                    mExportOutStream = null;
                    Toast.makeText(mContext, R.string.error_export_keys, Toast.LENGTH_LONG).show();
                    return;
                }finally{
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
            PGPKeyManager pgpKeyMgr = mPGPMgr.getPGPKeyManager();
            if(mExportOutStream != null){
                Log.d ("OpenPGP", "PGPKeyListEditFragment - exportKeys - export in progress");
                // 3: private key set, 2: public key set
                if(mFlag == 65552){
                    // The third argument picks the key set written to the stream.
                    pgpKeyMgr.exportSelectedKeys(mExportOutStream, selectedKeyIds, 3);
                } else{
                    pgpKeyMgr.exportSelectedKeys(mExportOutStream, selectedKeyIds, 2);
                }
                // The progress dialog and mCurOp are set after the export call so the handler can
                // find them when the result arrives.
                mProgressDialog = new ProgressDialog(mContext);
                mCurOp = OP_EXPORT_KEYS;
                mProgressDialog.setMessage(getString(R.string.exporting_keys));
                mProgressDialog.show();
            }
        } catch (Exception ex) {
            Toast.makeText(mContext, R.string.error_export_keys, Toast.LENGTH_LONG).show();
            Log.e ("OpenPGP", "PGPKeyListEditFragment - exportKeys - Exception - " + ex.getMessage());
            ex.printStackTrace ();
        }
    }

    private void closeKeyListFragment() {
        // Uses the activity stored in onCreateView to close this panel with RESULT_OK and no data.
        pa.finishPreferencePanel(this, Activity.RESULT_OK, null);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the activity or an earlier inflation from showing twice.
        menu.clear();
        if(mOperation == OP_DELETE_KEYS){
            inflater.inflate(R.menu.pgp_key_delete_options_white, menu);
            // With an empty list the delete and cancel group is hidden, as nothing can be deleted.
            if(mKeyList.getCount()<=0){
                menu.setGroupVisible(R.id.delete_cancel, false);
            }else{
                menu.setGroupVisible(R.id.delete_cancel, true);
            }
        }else{

            // Only the export operation inflates a menu here; in default-key mode the custom
            // action-bar buttons below replace it.
            if(mOperation == OP_EXPORT_KEYS){
                inflater.inflate(R.menu.pgp_key_export_options_white, menu);
            }
            // The custom Done/Cancel bar is installed only when the adapter has keys.
            if(mListAdapter.getCount()>0){
                configureActionBar(0);
                if(mActionBar != null){
                    View customView = mActionBar.getCustomView();
                    if (customView != null){
                        mCancelButton = (Button)customView.findViewById(R.id.menu_cancel);
                        mCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel closes the panel without setting a default key.
                                    closeCreateKeyPrefFragment();
                                }
                        });
                        mDoneButton = (Button)customView.findViewById(R.id.menu_done);
                        mDoneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Done stores the picked key as the default before closing.
                                defaultdoneaction();
                            }
                        });
                    }
                    if(mKeyList.getCount() <= 0){
                        mCancelButton.setVisibility(View.GONE);
                        mDoneButton.setVisibility(View.GONE);
                    }else{
                        mCancelButton.setVisibility(View.VISIBLE);
                        mDoneButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void configureActionBar(int action){
        // Replaces the whole action bar display with the custom Done/Cancel layout; the argument
        // does not change what is done.
        mActionBar = getActivity().getActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.custom_action_bar_donecancel);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if(menu != null) {
            if(mOperation == OP_DELETE_KEYS){
                // These items are kept in fields so the row click listener can enable them later.
                deleteMenuItem = menu.findItem(R.id.deletekey_delete);
                cancelMenuItem = menu.findItem(R.id.deletekey_cancel);
                int orientation = getResources().getConfiguration().orientation;
                ActionBarMenu actionBarMenu = new ActionBarMenu();
                actionBarMenu.mItem1 = cancelMenuItem;
                actionBarMenu.mItem2 = deleteMenuItem;
                actionBarMenu.mIconWhiteID1 = R.drawable.header_button_icon_cancel_selector_white;
                actionBarMenu.mIconWhiteID2 = R.drawable.header_button_icon_delete_selector_white;
                // The two items and their white icons are handed to PGPUtil together with the
                // screen orientation.
                PGPUtil.setActionBarMenu(actionBarMenu, orientation);
                // After each invalidateOptionsMenu call the delete item is disabled again while
                // the selection is empty.
                if(mFlag != 268435456){
                    if(mSelectedRIds != null){
                        if(mSelectedRIds.isEmpty()){
                            deleteMenuItem.setEnabled(false);
                        }
                    }
                }
                // Cancel is hidden when the list is empty, matching the hidden group in
                // onCreateOptionsMenu.
                if(mListAdapter.getCount()<1){
                    cancelMenuItem.setVisible(false);
                }else{
                    cancelMenuItem.setVisible(true);
                }
            }else{
                doneMenuItem = menu.findItem(R.id.export_done);
                cancelMenuItem = menu.findItem(R.id.export_cancel);
                int orientation = getResources().getConfiguration().orientation;
                ActionBarMenu actionBarMenu = new ActionBarMenu();
                actionBarMenu.mItem1 = cancelMenuItem;
                actionBarMenu.mItem2 = doneMenuItem;
                actionBarMenu.mIconWhiteID1 = R.drawable.header_button_icon_cancel_selector_white;
                actionBarMenu.mIconWhiteID2 = R.drawable.header_button_icon_done_selector_white;
                PGPUtil.setActionBarMenu(actionBarMenu, orientation);
                if(mFlag != 268435456){
                    if(mSelectedRIds != null){
                        if(mSelectedRIds.isEmpty()){
                            doneMenuItem.setEnabled(false);
                        }
                    }
                }
                // In default-key mode Done is enabled when the adapter already has a default key
                // or the user picked one, but getRadioBtnStatus returning false overrides both and
                // disables it.
                if(mFlag == 268435456){
                    if(mListAdapter.getCount()>0){
                        if (mListAdapter.mDefaultkey != -1){
                            mDoneButton.setEnabled(true);
                        }else if(mSelectedDefaultKeyId != -1L){
                            mDoneButton.setEnabled(true);
                        }else{
                            mDoneButton.setEnabled(false);
                        }
                        if(!mListAdapter.getRadioBtnStatus()){
                            mDoneButton.setEnabled(false);
                        }
                    }else{
                        // With no keys the custom bar is removed and a normal titled bar with the
                        // up arrow is restored.
                        mActionBar = getActivity().getActionBar();
                        if(mActionBar != null){
                            mActionBar.setCustomView(null);
                            mActionBar.setDisplayHomeAsUpEnabled(true);
                            mActionBar.setDisplayShowTitleEnabled(true);
                            mActionBar.setTitle(R.string.set_default_key_list);
                        }
                    }
                }else{
                    if(mListAdapter.getCount()<1){
                        cancelMenuItem.setVisible(false);
                    }else{
                        cancelMenuItem.setVisible(true);
                    }
                }
            }
            super.onPrepareOptionsMenu(menu);
        }
    }


    /**
     * <p>
     * Generate the default File name of the exported file.
     * </p>
     */

    private void generateDefaultFileName(int flag)
            throws PGPKeyException, IOException, PGPException {
        // Several keys share a generic name; only a single key gets a name built from its user id.
        if (mSelectedRIds.size() > 1) {
            if (flag == 65552) {
                mDefaultfilename = "Private_Keys_Exported";
            } else {
                mDefaultfilename = "Public_Keys_Exported";
            }
        } else {
            String[] colList = null, whereArgs = null;
            String whereParams = null;
            Uri usedTable = null;
            Cursor cursor = null;
            // Stays -1 if the row is not found, and the key lookups below then run with -1.
            long keyId = -1L;
            // Callers check that at least one row is selected, so index 0 exists here.
            long rId = mSelectedRIds.get(0);
            whereArgs = new String[] {"" + rId};

            if (mFlag == 65552) {
                colList = new String[] {
                        "c_key_id"
                };
                // Same table and column choice as in exportKeys: private rows by _id, public rows
                // by c_id.
                whereParams = "_id=?";
                usedTable = PGPDatabase.mPrivateKeys;
            } else {
                colList = new String[] {
                    "c_key_id"
                };
                whereParams = "c_id=?";
                usedTable = PGPDatabase.mPublicKeys;
            }

            try {
                cursor = getActivity().getContentResolver().query(usedTable,
                        colList, whereParams, whereArgs, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            keyId = cursor.getLong(0);
                        } else {
                            Log.e("PGPKeyListEditFragment", "Cursor is empty.");
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e("PGPKeyListEditFragment",
                        "RuntimeException in generateDefaultFileName", e);
                // A failed query returns early and leaves mDefaultfilename as it was.
                return;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // The key id in hex goes into the name after a 0x prefix.
            String keyIdString = PGPKeyUtil.getHexKeyID(keyId);

            if (flag == 65552) {
                PGPSecretKey seckey = mPGPKeyMgr.getSecretKey(keyId);
                PGPUserInfo userInfo = null;
                // A missing secret key leaves userInfo null and falls back to the generic private
                // name.
                if (seckey != null) {
                    userInfo = PGPKeyUtil.getMainUserId(seckey);
                }
                if (userInfo != null) {
                    // With user id U, user name N and hex id H the name becomes
                    // U_N_0xH_Private_Key.
                    mDefaultfilename = String.format(
                            "%s_%s_0x%s_Private_Key", userInfo.mUserId,
                            userInfo.mUserName, keyIdString);
                } else {
                    mDefaultfilename = "Private_Keys_Exported";
                }
                return;
            } else {
                PGPPublicKey pubkey = mPGPKeyMgr.getPublicKey(keyId);
                // The public key is passed on without a null check; a null user info falls back to
                // the generic public name.
                PGPUserInfo userInfo = PGPKeyUtil.getMainUserId(pubkey);
                if (userInfo != null) {
                    mDefaultfilename = String.format(
                            "%s_%s_0x%s_Public_Key", userInfo.mUserId,
                            userInfo.mUserName, keyIdString);
                } else {
                    mDefaultfilename = "Public_Keys_Exported";
                }
                return;
            }
        }
    }

    /**
     * <p>
     * Restrict the length of input in the EditText field and prevent certain
     * special characters from getting entered.
     * </p>
     *
     */
    private InputFilter[] getEditTextFilter() {
        // Two filters run on every edit: the first caps the length at 50 characters, the second
        // rejects text with characters from INVALID_CHAR.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                // An empty source is a deletion, which is always allowed.
                if (start == 0 && end == 0) {
                    return null;
                }
                // Filenames are limited to 50 characters
                int keep = 50
                        - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext, getString(R.string.saveas_max_character, 50), Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(getString(R.string.saveas_max_character, 50));
                    }
                    mToast.show();
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    try {
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext, getString(R.string.saveas_max_character, 50), Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getString(R.string.saveas_max_character, 50));
                        }
                        mToast.show();
                        // Only the part that fits is inserted, and the user is told about the
                        // limit.
                        return source.subSequence(start, start + keep);
                    } catch (IndexOutOfBoundsException e) {
                        return "";
                    }
                }
            }
        };
        FilterArray[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                // j advances only when a character is absent, so the first match rejects the whole
                // insertion: pasting "a/b" inserts nothing.
                for (int j = 0; j < INVALID_CHAR.length;) {
                    if (source.toString().indexOf(INVALID_CHAR[j]) >= 0) {
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext, R.string.saveas_invalid_character, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.saveas_invalid_character);
                        }
                        mToast.show();
                        return "";
                    } else {
                        ++j;
                    }
                }
                return null;
            }
        };
        return FilterArray;
    }

    private void showSaveFileAlertDialog(){
        final View dialogView = View.inflate(getActivity(),R.layout.pgp_filename_dialog, null);
        // Kept in a field so the text watcher can read the current name.
        tv = (TextView)dialogView.findViewById(R.id.filename);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        builder.setTitle(R.string.export_keys);
        tv.setTextColor(Color.BLACK);
        // Filters are set before setText, so the default name also passes through them: a name
        // over 50 characters is cut to 50, and one containing any listed character becomes empty.
        tv.setFilters(getEditTextFilter());
        tv.setText(mDefaultfilename);
        builder.setPositiveButton(R.string.export_details_key, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String filename = ((TextView)dialogView.findViewById(R.id.filename)).getText().toString();
                // The typed name always gets the .asc extension, so "keys" is written as
                // "keys.asc".
                filename = filename + ".asc";
                // The folders must exist before exportKeys creates the file in them.
                createExportStoragelocation();
                exportKeys(filename);
                // The broadcast carries the export folder's file URI and is sent right after the
                // export starts.
                mContext.sendBroadcast(new Intent("com.samsung.MEDIA_SCAN", Uri.parse("file://"+PGPString.EXPORTFILEPATH)));
           }
        });
        builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mExportDialog = builder.create();
        // The keyboard opens with the dialog so the name can be edited at once.
        mExportDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mExportDialog.show();
        // The watcher is added after show because getButton only returns the dialog's buttons once
        // it has been created.
        tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = tv.getText().toString();
                Button positive_button = mExportDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // A name that is empty or only spaces disables Export, so no file named just
                // ".asc" can be requested.
                if(input!= null && !TextUtils.isEmpty(input.trim())){
                    positive_button.setEnabled(true);
                }else{
                    positive_button.setEnabled(false);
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

    /**
     * <p>
     * Refresh the PGPKeyListEditFragment.
     * </p>
     */
    public void refreshList() {
        // The adapter reloads its data before the menu is rebuilt, so onPrepareOptionsMenu sees
        // the new count.
        mListAdapter.rebuild();
        getActivity().invalidateOptionsMenu();
        // Switches between the list and the empty-state layout, the reverse of the hiding done in
        // onCreateView.
        if(mListAdapter.getCount() < 1){
            mKeyList.setVisibility(View.GONE);
            mNoKeyLayout.setVisibility(View.VISIBLE);
        }else{
            mKeyList.setVisibility(View.VISIBLE);
            mNoKeyLayout.setVisibility(View.GONE);
        }
        mListAdapter.notifyDataSetChanged();
        mKeyList.invalidateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are set in onCreateView, so the list refreshes on each resume only once the
        // view exists.
        if(mListAdapter != null){
            if(mKeyList != null){
                refreshList();
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.d ("OpenPGP", getClass ().toString () + " onDestroyView()");
        if (mListAdapter != null) {
            // Releases the adapter's cursor together with the view.
            mListAdapter.closeCursor();
        }
        // Closes the last export stream, which exportKeys leaves open once an export has started.
        if (mExportOutStream != null) {
            try {
                mExportOutStream.close();
            } catch (IOException ex) {
                Log.e ("OpenPGP", "PGPKeyListEditFragment - onDestroy - " + ex.getMessage());
                ex.printStackTrace ();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // The -1 marker is saved as is, so "nothing picked" survives recreation.
        outState.putLong("defaultkey_selected", mSelectedDefaultKeyId);
        // An empty selection writes no array; onCreateView treats the missing array as no
        // selection.
        if(!mSelectedRIds.isEmpty()){
            long[] tmpSelectedRIds = new long[mSelectedRIds.size()];
            int cnt = 0;
            for(long i:mSelectedRIds){
                tmpSelectedRIds[cnt++] = i;
            }
            outState.putLongArray("rid_selected", tmpSelectedRIds);
        }
        // Restored in onActivityCreated, after onCreateView has rebuilt the adapter.
        outState.putLong("mSelectedRadioBtnId", mListAdapter.getSelectedRadioBtnId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter created there receives the saved radio
        // selection.
        if(savedInstanceState != null){
            if(mListAdapter != null){
                mListAdapter.setSelectedRadioBtnId(savedInstanceState.getLong("mSelectedRadioBtnId"));
            }
        }
    }

    void defaultdoneaction(){
        // A default is set only when a key was picked; the panel closes in either case.
        if(mSelectedDefaultKeyId != -1L){
            setDefaultKey(mSelectedDefaultKeyId);
        }
        closeKeyListFragment();
    }

    public void closeCreateKeyPrefFragment() {
        // Checks the host type first, so a host that is not a PreferenceActivity leaves the panel
        // open instead of failing the cast.
        if(getActivity() instanceof PreferenceActivity) {
            PreferenceActivity pa = (PreferenceActivity)getActivity();
            pa.finishPreferencePanel(this, Activity.RESULT_OK, null);
        }
    }
}
