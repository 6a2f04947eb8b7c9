/*
 * Lists certificate files found on device storage and imports the one the user picks. onCreateView
 * starts LoadCertificateFileTask, which walks the storage roots off the main thread and hands
 * matching files to FileListAdapter. A row click records mSelectedFile and enables the okay
 * button. Okay imports a path ending in ".cer" directly; any other path first opens
 * BuildDialogFragment to ask for a password. Both import paths set mCertificate and
 * mProcessCompleted and post updateThread, whose message to updateBarHandler shows or dismisses
 * the spinner, toasts the outcome, refreshes the list through mCallback and leaves the screen.
 */
package com.talletia.zmail.security.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettings;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;
import com.talletia.zmail.security.Certificate;
import com.talletia.zmail.security.MessagingException;
import com.talletia.zmail.security.certificate.CertificateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a certificate file from storage and import it.
 */
public class CertificateImportFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Enabled only once a file path has been chosen, either by a row click or from restored state.
     */
    View mOkayButton;
    View mCancelButton;

    CertificateManager mCertificateManager;
    LoadCertificateFileTask mLoadCertificateFileTask;
    FileListAdapter mCertificateAdapter;
    private ListView mListView;
    /**
     * Extra directory prefix accepted by accept(), which compares it against lowercased paths, so
     * it must stay lowercase to match.
     */
    private String mMEMORYFilepath = "/data/media/email";
    /**
     * Scanned as the root when external storage is not mounted, and also an accepted prefix in
     * accept().
     */
    private String mDatabasePath = "/data/data/com.android.email/databases";
    /**
     * Path of the chosen file; empty means nothing chosen. It is saved and restored across
     * recreation, and the adapter compares it case-insensitively to decide which row's radio
     * button is checked.
     */
    private String mSelectedFile = "";
    /**
     * 0 while an import is under way and 1 once Import has returned or thrown; updateThread copies
     * it into the message's arg1.
     */
    int mProcessCompleted;
    private ProgressDialog mProgressDialog;
    Certificate mCertificate;
    private Context mContext = null;
    /**
     * Starts as the no-op EmptyCallback, so callbacks can be made before setCallback runs without
     * null checks.
     */
    CertificateCallback.Callback mCallback = CertificateCallback.EmptyCallback.INSTANCE;
    /**
     * Set only by the password dialog when Import throws a MessagingException; its exception type
     * becomes the result code that updateBarHandler shows.
     */
    MessagingException mEx = null;
    private static final String BUNDLE_SELECT_FILE = "certuficateImportFragment.Select_file";

    /**
     * Receives the status built by updateThread. arg1 of 0 means the import is still running and
     * shows the spinner; any other value means it is done. When done, arg2 picks the toast: -1 is
     * success, 3 an import error, 2 an already existing certificate, and anything else an invalid
     * certificate.
     */
    Handler updateBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean progress;
            if (msg.arg1 == 0)
                progress = true;
            else
                progress = false;
            if (progress) {
                mProgressDialog.setMessage(getString(R.string.cert_importing));
                mProgressDialog.show();
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
            else {
                mProgressDialog.dismiss();
                if (msg.arg2 == -1) {
                    Toast.makeText(mContext, getString(R.string.cert_import_success), Toast.LENGTH_SHORT)
                            .show();
                }
                else if (msg.arg2 == 3) {
                    Toast.makeText(mContext, getString(R.string.cert_import_error), Toast.LENGTH_SHORT)
                            .show();
                }
                else if (msg.arg2 == 2) {
                    Toast.makeText(mContext, getString(R.string.certificate_exist), Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    Toast.makeText(mContext, getString(R.string.certificate_is_invalid), Toast.LENGTH_SHORT)
                            .show();
                }
                // Turns the activity's indeterminate indicator back on after it was hidden while
                // the spinner showed, then asks the owner to reload its certificate list before
                // leaving this screen.
                getActivity().setProgressBarIndeterminateVisibility(true);
                mCallback.OnCertListRefresh();
                getActivity().onBackPressed();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one status message from the shared fields. arg2 is -1 when a certificate came back,
     * otherwise 0, which is replaced by mEx's exception type when one was stored. For example, a
     * finished password import whose MessagingException has type 2 yields arg1 1 and arg2 2, which
     * shows the already-exists toast.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            Message msg = updateBarHandler.obtainMessage();
            msg.arg1 = mProcessCompleted;
            msg.arg2 = mCertificate == null ? 0 : -1;
            if (msg.arg2 == 0 && mEx != null)
                msg.arg2 = mEx.getExceptionType();
            updateBarHandler.sendMessage(msg);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // After the import has finished, drops any copies of this runnable still queued on the
            // handler.
            if (mProcessCompleted == 1) {
                updateBarHandler.removeCallbacks(updateThread);
            }
        }
    };

    /**
     * Starts the CertificateImport activity that hosts this screen.
     */
    public static void certificateImportIntent(Context context) {
        Intent intent = new Intent(context, CertificateImport.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_import, container, false);
        mListView = (ListView)view.findViewById(R.id.cert_list);
        mContext = getActivity();
        // A single indeterminate spinner dialog is reused for every import run.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCertificateManager = CertificateManager.getCertificateManager();
        // A new storage scan starts each time the view is created; its results arrive in
        // onPostExecute.
        mLoadCertificateFileTask = new LoadCertificateFileTask();
        mLoadCertificateFileTask.execute();
        mOkayButton = view.findViewById(R.id.okayButton);
        mOkayButton.setOnClickListener(this);
        // onCreate restores mSelectedFile before this runs, so a recreated screen keeps the okay
        // button usable for the earlier choice.
        if(mSelectedFile.equalsIgnoreCase("")) {
            mOkayButton.setEnabled(false);
        } else {
            mOkayButton.setEnabled(true);
        }
        mCancelButton = view.findViewById(R.id.cancelButton);
        mCancelButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (activity instanceof AccountSettings) {
            ((AccountSettings)activity).onAttachFragment(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are File objects. The path is stored and the list is redrawn so that only
        // the newly chosen row shows a checked radio.
        File file = (File)parent.getItemAtPosition(position);
        mSelectedFile = file.getPath();
        mOkayButton.setEnabled(true);
        ((ListView) parent).invalidateViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okayButton:
                importCert();
                break;
            case R.id.cancelButton:
                // Cancel leaves the screen and still asks the owner to refresh its list.
                getActivity().onBackPressed();
                mCallback.OnCertListRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the shared state, then picks the import path by extension. The regex needs the path
     * to end in lowercase ".cer", so "a.cer" is imported directly while "a.CER", "a.p12" and
     * "a.pfx" go through the password dialog. updateThread is posted before Import is called, and
     * the posted runnable reads mProcessCompleted as it stands when it runs.
     */
    private void importCert() {
         mProcessCompleted = 0;
         mCertificate = null;
        if(mSelectedFile.matches("^.*?\\.(cer)$")) {
            try {
                updateBarHandler.post(updateThread);
                mCertificate = mCertificateManager.Import(mSelectedFile);
            } catch (Exception e) {
                mProcessCompleted = 1;
            }
            mProcessCompleted = 1;
        } else {
            showbuildDialog();
        }
    }

    private void showbuildDialog() {
        // The target fragment links the dialog back to this fragment, and the back stack entry
        // lets Back dismiss the dialog.
        BuildDialogFragment buildDlg = BuildDialogFragment.newInstance(CertificateImportFragment.this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        buildDlg.show(ft, "BuildDialogFragment");
    }

    public void setCallback(CertificateCallback.Callback certCallback) {
        mCallback = certCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen path so the selection survives recreation, for example on rotation.
        outState.putString(BUNDLE_SELECT_FILE, mSelectedFile);
    }

    void restoreInstanceState(Bundle savedInstanceState) {
        mSelectedFile = savedInstanceState.getString(BUNDLE_SELECT_FILE);
    }

    /**
     * Password prompt used for every selected file that does not end in lowercase ".cer".
     */
    public static class BuildDialogFragment extends DialogFragment {
        private static final String TAG = "BuildDialogFragment";

        /**
         * Create a password dialog for importing the selected certificate file.
         * @param parentFragment the import fragment that receives the password.
         */
        public static BuildDialogFragment newInstance(Fragment parentFragment) {
            BuildDialogFragment f = new BuildDialogFragment();
            // The target fragment is how the dialog's button reaches the import fragment's fields;
            // the request code is not used.
            f.setTargetFragment(parentFragment, 0/* ignored */);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            return buildDialog(context);
        }

        private Dialog buildDialog(Context context) {
            final View textEntryView = LayoutInflater.from(context)
                    .inflate(R.layout.alert_dialog_password, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.mipmap.icon);
            builder.setTitle(getString(R.string.account_setup_basics_password_label));
            builder.setView(textEntryView);
            builder.setPositiveButton(R.string.okay_action,
                new DialogInterface.OnClickListener() {
                    // Acts only when the target is still a CertificateImportFragment. It reads the
                    // typed password, posts updateThread, then imports with that password. A
                    // MessagingException is kept in mEx so updateBarHandler can show its specific
                    // result, and the run is marked finished before the dialog closes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Fragment f = getTargetFragment();
                        if (f instanceof CertificateImportFragment) {
                            EditText edit_text = (EditText)textEntryView.findViewById(R.id.cer_pwd);
                            CharSequence edit_value = edit_text.getText();
                            try {
                                ((CertificateImportFragment) f).updateBarHandler.post(((CertificateImportFragment) f).updateThread);
                                ((CertificateImportFragment) f).mCertificate = ((CertificateImportFragment) f).mCertificateManager.Import(((CertificateImportFragment) f).mSelectedFile, edit_value.toString());
                            } catch (Exception e) {
                                if (e instanceof MessagingException)
                                    ((CertificateImportFragment) f).mEx = (MessagingException) e;
                                ((CertificateImportFragment) f).mProcessCompleted = 1;
                            }
                            ((CertificateImportFragment) f).mProcessCompleted = 1;
                            dialog.dismiss();
                        }
                    }
                }
            );
            // With a null listener, Cancel just closes the dialog and imports nothing.
            builder.setNegativeButton(R.string.cancel_action, null);
            return builder.create();
        }
    }

    class FileListAdapter extends ArrayAdapter<File> {
        private static final int mResource = R.layout.certificate_import_item;
        protected LayoutInflater mInflater;
        public FileListAdapter(Context context, List<File> items) {
            super(context, mResource, items);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.certificate_import_item, parent, false);
            }
            else {
                view = convertView;
            }
            File file = getItem(position);
            String filepath = file.getPath();
            TextView mFileNameText = (TextView)view.findViewById(R.id.line1);
            TextView mFilePathText = (TextView)view.findViewById(R.id.line2);
            RadioButton radio = (RadioButton)view.findViewById(R.id.radio);
            mFileNameText.setText(file.getName());
            mFilePathText.setText(file.getPath());
            // The radio reflects the current selection, compared ignoring case. onItemClick
            // invalidates the list so this check runs again for every visible row.
            radio.setChecked(mSelectedFile.equalsIgnoreCase(filepath));
            return view;
        }
    }

    private class LoadCertificateFileTask extends AsyncTask<Void, Void, List<File>> {

        /**
         * Written in lowercase because getFileList lowercases each path before matching.
         */
        String certreg = "^.*?\\.(pfx|cer|epf|p12)$";

        /**
         * Collects files recursively. Files at any level are added when their lowercased path
         * matches certreg, while subdirectories are entered only when accept() approves them; the
         * starting directory itself is not checked. Example: from root /storage/sdcard0, the file
         * Email/Me.P12 is found because "/storage/sdcard0/email" is an accepted prefix and
         * "me.p12" matches, while DCIM is never entered.
         */
        public List<File> getFileList(File file) {

            List<File> fileList = new ArrayList<File>();
            File[] files = file.listFiles();
            // listFiles() returns null for restricted or unreadable directories
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.isFile()) {
                        String path = f.getPath().toLowerCase();
                        if (path.matches(certreg)) {
                            fileList.add(f);
                        }
                    } else if (f.isDirectory() && accept(f)) {
                        fileList.addAll(getFileList(f)); // Add all the files
                    }
                }
            }
            return fileList;
        }

        /**
         * Tests the lowercased path against fixed prefixes. Because these are prefix tests, nested
         * folders under an accepted directory also pass. The device's external and virtual storage
         * roots with "/email" appended are checked only when the fixed list fails.
         */
        private Boolean accept(File file) {
            final String path = file.getPath().toLowerCase();
            boolean result = path.startsWith("/mnt/sdcard/zemail")
                    | path.startsWith("/mnt/sdcard/download")
                    | path.startsWith("/mnt/sdcard/email")
                    | path.startsWith("/mnt/sdcard2/email")
                    | path.startsWith(mMEMORYFilepath)
                    | path.startsWith(mDatabasePath)
                    | path.startsWith("/storage/sdcard0/email")
                    | path.startsWith("/storage/sdcard1/email")
                    | path.startsWith("/storage/emulated/0/email")
                    | path.startsWith("/storage/sdcard1/email")
                    | path.startsWith("/mnt/usbdrive/email");
            boolean mount = Utility.isICSMountedExternalStorage(mContext);
            if (!result && mount) {
                String storageDirectory = Utility.getICSExternalStorageDirectory(mContext) + "/email";
                result = path.startsWith(storageDirectory);
            }
            if(!result && Utility.IsICSUsingVirtualSDcard(mContext)){
                String storageDirectory = Utility.getICSVirtualStorageDirectory(mContext) + "/email";
                result = path.startsWith(storageDirectory);
            }
            return result;
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            List<File> result = null;
            List<File> result_temp = null;
            File file = null;
            String storageDirectory = null;
            // When external storage is mounted its directory is the main root; otherwise
            // mDatabasePath is used and storageDirectory stays null.
            boolean mount = Utility.isICSMountedExternalStorage(mContext);
            if (mount) {
                storageDirectory = Utility.getICSExternalStorageDirectory(mContext);
                file = new File(storageDirectory);
            } else {
                file = new File(mDatabasePath);
            }
            if (Utility.IsICSUsingVirtualSDcard(mContext)) {
                String virtualStorageDirectory = Utility.getICSVirtualStorageDirectory(mContext);
                // The virtual sdcard is scanned separately only when its directory differs from
                // the main root, ignoring case. A null storageDirectory never compares equal, so
                // in that case the virtual root is always scanned.
                if(!virtualStorageDirectory.equalsIgnoreCase(storageDirectory)) {
                    File virtualRoot = new File(virtualStorageDirectory);
                    try {
                        result_temp = getFileList(virtualRoot);
                    } catch (Exception ex) {
                        LogHelper.d("Email", "getFileList,error:" + ex.toString(), ex);
                    }
                }
            }
            try {
                // Results from the virtual root are appended after the main root's. If the main
                // scan throws, result stays null even when the virtual scan succeeded.
                result = getFileList(file);
                if (result_temp != null) {
                    result.addAll(result_temp);
                }
            } catch (Exception ex) {
                LogHelper.d("Email", "getFileList,error:" + ex.toString(), ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<File> certificateList) {
            // A null list means the main scan failed, and the list view is left without an
            // adapter.
            if (certificateList != null) {
                mCertificateAdapter = new FileListAdapter(mContext, certificateList);
                mListView.setAdapter(mCertificateAdapter);
            }
        }
    }
}
