/*
 * Lets the user pick the file name and target folder for saving an attachment, and returns the
 * choice to the caller as a result intent. Intent extras and two stored preference flags set the
 * starting values and decide which of at most two rows, file and folder, the list shows. Each
 * row's edit button opens either a rename dialog or an external folder picker, and its checkbox
 * marks the current value as the default. Pressing OK checks the folder, writes both flags back so
 * checked rows are hidden next time, and finishes with the chosen values.
 */
package com.android.email.messageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.messageview.CustomItem.ItemType;
import com.android.email.util.EmailFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SaveasActivity extends ListActivity {
    /**
     * Characters refused in a typed file name: backslash, slash, colon, asterisk, question mark,
     * double quote, angle brackets, pipe and newline.
     */
    private static final String[] INVALID_CHAR = {
            "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "\n"
    };

    /**
     * Serves both as the list index of the file row and as a request code in onActivityResult.
     */
    private int EDIT_FILE_NAME = 0;
    /**
     * Request code for the folder picker, and also the list index of the folder row when the file
     * row is present.
     */
    private int EDIT_PATH_NAME = 1;
    private final int DIALOG_ID_EDIT_FILENAME = 1;

    private ListAdapterCustom mAdapter;
    /**
     * Number of rows built by makeListItem (0, 1 or 2). The folder listener uses it to find the
     * folder row's index.
     */
    private int mItemCount = 0;
    private MXBaseSoftKey mSoftKey;
    private String mOriginFilename = null;
    private String mUserFilename = null;
    /**
     * The initial folder, and the folder the folder checkbox resets mUserDownloadPath to;
     * setResultAndFinish overwrites it with the confirmed folder.
     */
    private String mDefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String mUserDownloadPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    private boolean mUseDefaultFile = false;
    private boolean mUseDefaultDir = false;
    private boolean mUseDirOnly = false;
    private boolean mCheckboxFile = false;
    private boolean mCheckboxDir = false;
    /**
     * Set on the first checkbox change made with keys or trackball, so focus is moved away from
     * the other controls only once. onResume clears it.
     */
    private boolean mCheckboxPressed = false;
    private long mAttachmentId = -1;

    /**
     * Rows shown by the list adapter. makeListItem rebuilds it, and the listeners update rows in
     * place through setData.
     */
    private List<CustomItem> mItem = new ArrayList<CustomItem>();
    /**
     * The rename dialog while it is open; null otherwise. The dismiss listener and clickRename
     * clear it.
     */
    private AlertDialog mDialog = null;
    private Toast mToast = null;
    private Locale mLocale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A white theme is applied unless the black theme feature is on. This must happen before
        // setContentView so the inflated layout uses it.
        super.onCreate(savedInstanceState);
        Log.d("SaveasActivity", "onCreate");
        if (!EmailFeature.IsBlackTheme()) {
            setTheme(R.style.emailWhiteTheme);
        }
        setContentView(R.layout.saveas_layout);
        initVariable();
        // Kept so onConfigurationChanged can detect a language change.
        mLocale = Locale.getDefault();
    }

    @Override
    protected void onPause() {
        // Undo the focus changes a checkbox listener may have made in non-touch mode, so the
        // screen starts in a usable state on return.
        setButtonFocus(true);
        setCheckBoxFocus(null, true); // make all checkboxes focusable
        setSoftKeyFocus(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.w("SaveasActivity", "activity : onResume");
        // Rows are rebuilt on every resume because onActivityResult and onRestoreInstanceState run
        // before onResume and may have changed mUserDownloadPath, mUserFilename or the checkbox
        // states.
        initViews();
        // Allows the one-time focus adjustment in the checkbox listeners to run again.
        mCheckboxPressed = false;
        makeListItem();
        if (mAdapter == null) {
            mAdapter = new ListAdapterCustom(this, mItem);
        }
        mAdapter.setListItems(mItem);
        setListAdapter(mAdapter);
        // The list itself takes no focus, so key navigation goes to the buttons and checkboxes
        // inside each row.
        getListView().setFocusable(false);
        getListView().setItemsCanFocus(true);

        // Show the soft keyboard again for a rename dialog that is still open
        if (mDialog != null && mDialog.isShowing()) {
            final EditText edtFileName = (EditText) mDialog.findViewById(R.id.edit_text);
            if (edtFileName != null) {
                // The delay gives the dialog's window time to attach before the keyboard is
                // requested.
                edtFileName.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(edtFileName, 0);
                    }
                }, 300);
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only values that differ from their starting values are saved; onRestoreInstanceState
        // leaves a field unchanged when its key is absent.
        if (mUserFilename != null && !mUserFilename.equals(mOriginFilename)) {
            outState.putString("state_user_file_name", mUserFilename);
        }
        if (mUserDownloadPath != null && !mUserDownloadPath.equals(mDefaultPath)) {
            outState.putString("state_user_file_path", mUserDownloadPath);
        }
        outState.putBoolean("state_checkbox_user_file_name", mCheckboxFile);
        outState.putBoolean("state_checkbox_user_file_path", mCheckboxDir);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String fileName = savedInstanceState.getString("state_user_file_name");
        String filePath = savedInstanceState.getString("state_user_file_path");
        // Null means nothing was saved, so the value set by initVariable from the intent stays.
        if (fileName != null) {
            mUserFilename = fileName;
        }
        if (filePath != null) {
            mUserDownloadPath = filePath;
        }
        mCheckboxFile = savedInstanceState.getBoolean("state_checkbox_user_file_name");
        mCheckboxDir = savedInstanceState.getBoolean("state_checkbox_user_file_path");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        setButtonFocus(true);
        setCheckBoxFocus(null, true);
        setSoftKeyFocus(true);
        getListView().clearFocus();

        // On a locale change the activity finishes with RESULT_CANCELED instead of being redrawn
        // in the new language.
        if (!mLocale.equals(newConfig.locale)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns the focusability of the last row that has an edit button. It returns false when no
     * row has one.
     */
    public boolean isButtonFocusable() {
        Iterator<CustomItem> iter = mItem.iterator();
        boolean isFocusable = false;

        while (iter.hasNext()) {
            CustomItem item = iter.next();
            if (item.getButton() != null) {
                isFocusable = item.getButton().isFocusable();
            }
        }
        return isFocusable;
    }

    /**
     * Sets focusability for every row's edit button. The checkbox listeners turn it off, and
     * onPause and onConfigurationChanged turn it back on.
     */
    public void setButtonFocus(boolean focusabe) {
        Iterator<CustomItem> iter = mItem.iterator();

        while (iter.hasNext()) {
            CustomItem item = iter.next();
            if (item.getButton() != null) {
                item.getButton().setFocusable(focusabe);
            }
        }
    }

    /**
     * Like isButtonFocusable, but skips the given checkbox. The result comes from the last other
     * checkbox found, or false if there is none.
     */
    public boolean isCheckBoxFocusable(CheckBox checkBox) {
        Iterator<CustomItem> iter = mItem.iterator();
        boolean isFocusable = false;

        while (iter.hasNext()) {
            CustomItem item = iter.next();
            CheckBox tempCheckBox = item.getCheckbox();
            if (tempCheckBox != null) {
                if (checkBox != tempCheckBox) {
                    isFocusable = tempCheckBox.isFocusable();
                }
            }
        }
        return isFocusable;
    }

    /**
     * Changes every checkbox except the given one; pass null to include them all.
     */
    public void setCheckBoxFocus(CheckBox checkBox, boolean focusable) {
        Iterator<CustomItem> iter = mItem.iterator();

        while (iter.hasNext()) {
            CustomItem item = iter.next();
            CheckBox tempCheckBox = item.getCheckbox();
            if (tempCheckBox != null) {
                if (checkBox != tempCheckBox) {
                    tempCheckBox.setFocusable(focusable);
                }
            }
        }
    }

    /**
     * True only when both soft keys exist and both are focusable.
     */
    public boolean isSoftKeyFocusable() {
        boolean isFocusable = false;

        if (null != mSoftKey.getLeftButton() && null != mSoftKey.getRightButton()) {
            if (mSoftKey.getLeftButton().isFocusable() && mSoftKey.getRightButton().isFocusable()) {
                isFocusable = true;
            } else {
                isFocusable = false;
            }
        }
        return isFocusable;
    }

    public void setSoftKeyFocus(boolean focusabe) {
        if (null != mSoftKey.getLeftButton()) {
            mSoftKey.getLeftButton().setFocusable(focusabe);
        }
        if (null != mSoftKey.getRightButton()) {
            mSoftKey.getRightButton().setFocusable(focusabe);
        }
    }

    /**
     * The left soft key cancels and the right one confirms. Listeners are re-attached on every
     * resume because this runs from onResume.
     */
    private void initViews() {
        setTitle(R.string.saveas_title);
        mSoftKey = (MXBaseSoftKey) findViewById(R.id.downloadsoftkey);
        mSoftKey.getLeftButton().setText(R.string.saveas_btn_cancel);
        mSoftKey.getRightButton().setText(R.string.saveas_btn_ok);
        mSoftKey.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mSoftKey.getRightButton().setOnClickListener(mOkClickListener);
    }

    /**
     * Reads the caller's extras and the stored default flags. Both must be read before
     * makeListItem runs in onResume.
     */
    private void initVariable() {
        Intent i = getIntent();
        if (i.hasExtra("FILENAME")) {
            mOriginFilename = i.getStringExtra("FILENAME");

            // A FILENAME extra that is present but null becomes an empty string. Later code can
            // then use it without a null check.
            if (mOriginFilename == null) {
                mOriginFilename = "";
            }
            mUserFilename = mOriginFilename;
        }
        if (i.hasExtra("DIRECTORYPATH")) {
            mDefaultPath = i.getStringExtra("DIRECTORYPATH");

            // Removes one trailing slash, e.g. "/mnt/sdcard/Download/" becomes
            // "/mnt/sdcard/Download". The length check keeps a lone "/" as it is.
            if (mDefaultPath != null && mDefaultPath.length() > 1
                    && mDefaultPath.charAt(mDefaultPath.length() - 1) == '/') {
                mDefaultPath = mDefaultPath.substring(0, mDefaultPath.length() - 1);
            }

            mUserDownloadPath = mDefaultPath;
        }
        mAttachmentId = i.getLongExtra("ATTACHMENTID", -1);

        mUseDirOnly = i.getBooleanExtra("USEFOLDERONLY", false);

        SharedPreferences prefDefaultAttachment = getSharedPreferences(
                "AndroidMail.MessageView", Activity.MODE_PRIVATE);
        if (prefDefaultAttachment != null) {
            mUseDefaultDir = prefDefaultAttachment.getBoolean("UseDefaultDirectory", false);
            mUseDefaultFile = prefDefaultAttachment.getBoolean("UseDefaultFilename", false);
        }
        // The folder is checked only when the folder row will be shown. mkdir creates only the
        // last path level, so a missing parent makes it fail, and the external storage root is
        // used instead.
        if (!mUseDefaultDir) {
            File dstFile = new File(mUserDownloadPath);
            if (!dstFile.exists()) {
                Log.d("SaveasActivity", "this directory doesn't exist");
                if (!dstFile.mkdir()) {
                    Log.d("SaveasActivity", "Failed-this directory isn't created");
                    Toast.makeText(this, R.string.saveas_no_exist_directory, Toast.LENGTH_SHORT)
                            .show();
                    mDefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    mUserDownloadPath = mDefaultPath;
                }
            }
        }
    }

    /**
     * The file row is added first, so whenever it exists it is index 0. The folder row follows at
     * index 1, or at index 0 when the file row is skipped.
     */
    private void makeListItem() {
        mItem.clear();
        mItemCount = 0;
        Log.d("SaveasActivity", "mUseDefaultFile=" + mUseDefaultFile + " mUseDefaultDir="
                + mUseDefaultDir);
        Log.d("SaveasActivity", "mUseDirOnly = " + mUseDirOnly);

        // No file row is shown when a default file name was stored or when the caller asked for a
        // folder only.
        if (!mUseDefaultFile && !mUseDirOnly) {
            mItem.add(new CustomItem(ItemType.FILE, mCheckboxFile, mUserFilename, null, null, null,
                    mFileCheckChangeListener, mFileEditClickListener));
            mItemCount++;
        }

        // Skipped once a default folder was stored, so the user is no longer asked for it.
        if (!mUseDefaultDir) {
            mItem.add(new CustomItem(ItemType.DIRECTORY, mCheckboxDir, mUserDownloadPath, null,
                    null, null, mDirCheckChangeListener, mDirEditClickListener));
            mItemCount++;
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    public void showToast(Context context, int resid) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resid, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(context.getString(resid));
        }
        mToast.show();
    }

    private View.OnClickListener mFileEditClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SaveasActivity", "===mFileEditClickListener===");
            setFileName();
        }
    };

    private View.OnClickListener mDirEditClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SaveasActivity", "===mDirEditClickListener===");
            setDownloadPath();
        }
    };

    private View.OnClickListener mOkClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("SaveasActivity", "===mOkClickListener===");
            setResultAndFinish();
        }
    };

    private CompoundButton.OnCheckedChangeListener mFileCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // The focus changes and the state update run only on a real change. This guards
            // against the callback firing while a recycled row is rebound.
            if (mCheckboxFile != isChecked) {

                // Under key or trackball navigation, the first change moves focus off the edit
                // buttons, the other checkboxes and the soft keys. onPause and
                // onConfigurationChanged restore it.
                if (!buttonView.isInTouchMode()) {
                    if (isButtonFocusable()) {
                        setButtonFocus(false);
                    }

                    if (!mCheckboxPressed) {
                        setCheckBoxFocus((CheckBox) buttonView, false);
                        setSoftKeyFocus(false);
                        mCheckboxPressed = true;
                    }
                }
                mCheckboxFile = isChecked;
            }
            // Toggling the checkbox either way drops any name typed in the rename dialog and
            // returns to the caller's original name.
            mUserFilename = mOriginFilename;
            // Assumes the file row is index 0, which makeListItem guarantees whenever this
            // listener is attached.
            mItem.get(EDIT_FILE_NAME).setData(mCheckboxFile, mUserFilename);
        }
    };

    private CompoundButton.OnCheckedChangeListener mDirCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (mCheckboxDir != isChecked) {
                if (!buttonView.isInTouchMode()) {
                    if (isButtonFocusable()) {
                        setButtonFocus(false);
                    }

                    if (!mCheckboxPressed) {
                        setCheckBoxFocus((CheckBox) buttonView, false);
                        setSoftKeyFocus(false);
                        mCheckboxPressed = true;
                    }
                }
                mCheckboxDir = isChecked;
            }
            // Toggling drops any folder picked during this session and returns to the starting
            // folder.
            mUserDownloadPath = mDefaultPath;

            Log.d("SaveasActivity", "--mItemCount=" + mItemCount);
            // With one row (mItemCount 1, equal to EDIT_PATH_NAME), the folder row is index 0;
            // with two rows, it is index 1.
            if (mItemCount == EDIT_PATH_NAME) {
                mItem.get(EDIT_PATH_NAME - 1).setData(mCheckboxDir, mUserDownloadPath);
            } else {
                mItem.get(EDIT_PATH_NAME).setData(mCheckboxDir, mUserDownloadPath);
            }
            Log.d("SaveasActivity", "===mDirCheckChangeListener mCheckboxDir=" + mCheckboxDir);
        }
    };

    private void setFileName() {
        // Goes through the managed dialog path: onCreateDialog runs the first time and
        // onPrepareDialog on each showing.
        showDialog(DIALOG_ID_EDIT_FILENAME, null);
    }

    private void setDownloadPath() {
        if (mDefaultPath != null) {

            // Asks an external file-manager action to pick a folder, starting at the current one.
            // The chosen path comes back through onActivityResult as the "uri" extra.
            Intent intent = new Intent("com.sec.android.app.myfiles.PICK_DATA_DOWNLOAD");
            intent.putExtra("uri", mUserDownloadPath);
            intent.putExtra("operation", 11);
            try {
                startActivityForResult(intent, EDIT_PATH_NAME);

            } catch (ActivityNotFoundException e) {
                // no folder picker available; keep the current path
            }
        }
    }

    /**
     * Builds the result intent, then stores the checkbox states as the new defaults. It returns
     * early, without finishing, if the chosen folder has since disappeared.
     */
    private void setResultAndFinish() {
        Intent result = new Intent();

        if (!mUseDefaultFile && !mUseDirOnly) {
            // The confirmed name also becomes the origin name that the file checkbox would reset
            // to.
            mOriginFilename = mUserFilename;
            result.putExtra("FILENAME", mOriginFilename);
        }

        if (!mUseDefaultDir) {
            File dstFile = new File(mUserDownloadPath);
            if (!dstFile.exists()) {
                Log.d("SaveasActivity", "this directory doesn't exist");
                // The activity stays open with a message, so the user can pick another folder.
                Toast.makeText(this, R.string.saveas_folder_removed, Toast.LENGTH_SHORT).show();
                return;
            } else {
                mDefaultPath = mUserDownloadPath;
                // A checked folder box is stored as "use default folder", which hides the folder
                // row next time and is read by isUseDefaultDir.
                mUseDefaultDir = mCheckboxDir;
                result.putExtra("DIRECTORYPATH", mDefaultPath);
            }
        }

        // The stored file flag changes only if the file row was on screen. Otherwise its previous
        // value is written back unchanged.
        if (!mUseDefaultFile && !mUseDirOnly) {
            mUseDefaultFile = mCheckboxFile;
        }

        if (mAttachmentId != -1) {
            result.putExtra("ATTACHMENTID", mAttachmentId);
        }

        SharedPreferences prefDefaultAttachment = getSharedPreferences(
                "AndroidMail.MessageView", Activity.MODE_PRIVATE);
        if (prefDefaultAttachment != null) {
            SharedPreferences.Editor editor = prefDefaultAttachment.edit();

            editor.putBoolean("UseDefaultDirectory", mUseDefaultDir);
            editor.putBoolean("UseDefaultFilename", mUseDefaultFile);
            // commit writes synchronously, so the flags are on disk before the caller receives the
            // result.
            editor.commit();
        }

        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("uri")) {
                if (requestCode == EDIT_FILE_NAME) {
                } else if (requestCode == EDIT_PATH_NAME) {
                    // The picked folder is only stored here. onResume runs afterwards and rebuilds
                    // the rows to show it.
                    mUserDownloadPath = data.getExtras().getString("uri");
                }
            }
        }
    }

    @Override
    protected AlertDialog onCreateDialog(int id, Bundle args) {
        AlertDialog result = null;
        // The layout is inflated fresh each time a dialog is created. removeDialog makes sure the
        // next showing calls this again, so text and filters start over.
        View v = View.inflate(this, R.layout.saveas_rename_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_ID_EDIT_FILENAME: {
                builder.setView(v);
                builder.setTitle(R.string.saveas_file_name);
                builder.setPositiveButton(R.string.saveas_btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clickRename();
                            }
                        });
                builder
                        .setNegativeButton(R.string.saveas_btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        clickCancel();
                                    }
                                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal clears the shared reference, so onResume stops trying to show
                        // the keyboard for it.
                        mDialog = null;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Removing instead of just hiding forces a rebuild with current values
                        // next time the dialog is shown.
                        removeDialog(DIALOG_ID_EDIT_FILENAME);
                    }
                });
                mDialog = builder.create();
                // Only the base name is offered for editing, e.g. "report.pdf" shows as "report".
                // clickRename later adds the extension back.
                File fNewFile = new File(mUserDownloadPath + "/" + mUserFilename);
                final EditText edtFileName = (EditText) v.findViewById(R.id.edit_text);
                edtFileName.setPrivateImeOptions("inputType=filename");
                edtFileName.setText(getFileName(fNewFile));
                edtFileName.setFilters(getEditTextFilter());
                edtFileName.setFocusable(true);
                // Selecting all lets the first keystroke replace the suggested name.
                edtFileName.setSelectAllOnFocus(true);
                // Enable the "OK" button only while the file name is not empty
                edtFileName.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String temp = s.toString().trim();
                        Button positive_button = mDialog.getButton(Dialog.BUTTON_POSITIVE);

                        // A name that is only spaces counts as empty, e.g. "   " disables OK.
                        if (temp != null && temp.length() == 0) {
                            if (positive_button != null) {
                                positive_button.setEnabled(false);
                            }
                        } else {
                            if (positive_button != null) {
                                positive_button.setEnabled(true);
                            }
                        }
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
                edtFileName.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(edtFileName, 0);
                    }
                }, 300);

                result = mDialog;
                break;
            }
        }
        return result;
    }

    /**
     * Returns three filters that run in order on each edit: a 50-character limit, a filter that
     * rejects the characters in INVALID_CHAR, and an emoji filter.
     */
    private InputFilter[] getEditTextFilter() {
        final int iMaxLength = 50;
        InputFilter[] FilterArray = new InputFilter[3];

        // filter for max_length
        FilterArray[0] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // An empty insertion, such as a plain deletion, is always allowed.
                if (start == 0 && end == 0)
                    return null;
                // Room left after the replaced range is removed. Example: dest has 48 characters,
                // nothing is selected and 5 are pasted: keep = 50 - 48 = 2, so only the first 2
                // are kept and a toast is shown.
                int keep = iMaxLength - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    if (mToast == null) {
                        mToast = Toast.makeText(SaveasActivity.this, getString(
                                R.string.saveas_max_character, iMaxLength), Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(getString(R.string.saveas_max_character, iMaxLength));
                    }
                    mToast.show();
                    // Returning an empty string rejects the whole insertion; returning null would
                    // accept it unchanged.
                    return "";
                } else if (keep < end - start) {
                    try {
                        if (mToast == null) {
                            mToast = Toast.makeText(SaveasActivity.this, getString(
                                    R.string.saveas_max_character, iMaxLength),
                                    Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getString(R.string.saveas_max_character, iMaxLength));
                        }
                        mToast.show();
                        // The insertion is cut to the room left. The catch turns any bad range
                        // into a full rejection instead of a crash.
                        return source.subSequence(start, start + keep);
                    } catch (IndexOutOfBoundsException ex) {
                        return "";
                    }
                } else {
                    return null;
                }
            }
        };

        // filter for specific characters
        FilterArray[1] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // The whole source string is checked, and one invalid character anywhere rejects
                // the entire insertion, not just that character.
                for (int i = 0; i < INVALID_CHAR.length; ++i) {
                    if (source.toString().indexOf(INVALID_CHAR[i]) >= 0) {
                        if (mToast == null) {
                            mToast = Toast.makeText(SaveasActivity.this,
                                    R.string.saveas_invalid_character, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.saveas_invalid_character);
                        }
                        mToast.show();
                        return "";
                    }
                }
                return null;
            }
        };

        // filter for emoticon
        FilterArray[2] = new EmojiInputFilter(this);

        return FilterArray;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_ID_EDIT_FILENAME: {
                if (dialog != null) {
                    // A managed dialog can be reused, for example after a configuration change, so
                    // the reference is taken again here to keep clickRename and onResume pointing
                    // at the live dialog.
                    mDialog = (AlertDialog) dialog;
                    dialog.setTitle(R.string.saveas_file_name);
                }
                break;
            }
        }
    }

    /**
     * Reads the typed base name, adds the current name's extension, and accepts it only if no file
     * with that name already exists in the chosen folder.
     */
    public void clickRename() {
        File fNewFile = new File(mUserDownloadPath + "/" + mUserFilename);
        String srcFileName = fNewFile.getName();
        String chgFileName = "";

        EditText edtFileName = (EditText) mDialog.findViewById(R.id.edit_text);
        if (edtFileName != null) {
            chgFileName = edtFileName.getText().toString().trim();
        }

        if (chgFileName.length() > 0) {

            // The extension is taken from the last dot, e.g. current name "archive.tar.gz" and
            // typed "backup" give "backup.gz". If there is no dot, the typed text is used as it
            // is.
            int index = srcFileName.lastIndexOf('.');
            if (index != -1) {
                chgFileName = chgFileName + srcFileName.substring(index, srcFileName.length());
            }

            File fDest = new File(mUserDownloadPath + "/" + chgFileName);
            // An existing file refuses the name. mUserFilename stays the same and a toast is
            // shown.
            if (fDest.exists()) {
                showToast(this, R.string.saveas_already_exists);
            } else {
                mUserFilename = chgFileName;
                // Index 0 is checked to be the file row before it is updated. Its checkbox state
                // is kept, and only the name changes.
                CustomItem item = mItem.get(0);
                if (item != null) {
                    if (item.getItemType() == ItemType.FILE) {
                        item.setData(item.getDefaultChecking(), mUserFilename);
                    }
                }

                // Removed, not dismissed, so the next edit rebuilds the dialog from the new name.
                removeDialog(DIALOG_ID_EDIT_FILENAME);
                mDialog = null;
            }
        } else {
            showToast(this, R.string.saveas_name_is_empty);
        }
    }

    public void clickCancel() {
        removeDialog(DIALOG_ID_EDIT_FILENAME);
    }

    /**
     * Drops everything from the last dot on, e.g. "photo.2.jpg" becomes "photo.2". A name without
     * a dot is returned whole.
     */
    private String getFileName(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        if (index != -1)
            name = name.substring(0, index);
        return name;
    }

    /**
     * Lets other code read the stored folder flag from the same preferences without starting this
     * activity. It is false when the flag was never stored.
     */
    public static boolean isUseDefaultDir(Context context) {
        boolean useDefaultPath = false;

        SharedPreferences prefDefaultAttachment = context.getSharedPreferences(
                "AndroidMail.MessageView", Activity.MODE_PRIVATE);
        if (prefDefaultAttachment != null) {
            useDefaultPath = prefDefaultAttachment.getBoolean("UseDefaultDirectory", false);
        }
        return useDefaultPath;
    }

    /**
     * Same as isUseDefaultDir, for the flag saved when the file checkbox was confirmed.
     */
    public static boolean isUseDefaultFile(Context context) {
        boolean useDefaultFilename = false;

        SharedPreferences prefDefaultAttachment = context.getSharedPreferences(
                "AndroidMail.MessageView", Activity.MODE_PRIVATE);
        if (prefDefaultAttachment != null) {
            useDefaultFilename = prefDefaultAttachment.getBoolean("UseDefaultFilename", false);
        }
        return useDefaultFilename;
    }
}
