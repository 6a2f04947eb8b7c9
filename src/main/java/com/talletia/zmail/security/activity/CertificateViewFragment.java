/*
 * Shows one certificate's details and lets the user export it, delete it, or toggle whether it is
 * the default. onCreateView gets the certificate id and loads the certificate through the
 * controller. It then fills the text views and wires the three buttons. Button clicks and
 * options-menu items both lead to onExport, onDelete and onSetDefault, which act through the
 * manager. After a default toggle the certificate is reloaded so the button label matches the
 * stored state. Export first requires more than 10 MB of free external storage.
 */
package com.talletia.zmail.security.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.AccountSettings;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;
import com.talletia.zmail.security.Certificate;
import com.talletia.zmail.security.certificate.CertificateManager;
import com.talletia.zmail.security.controller.CertificateContorller;

import java.text.DateFormat;

/**
 * Acts as its own click listener, so all three buttons share onClick, which dispatches on the view
 * id.
 */
public class CertificateViewFragment extends Fragment implements View.OnClickListener {

    /**
     * Snapshot loaded by id in onCreateView and replaced in onSetDefault, so its mDefault flag
     * follows the last toggle.
     */
    Certificate mCertificate;
    CertificateManager mCertificateManager;
    CertificateContorller mCertificateContorller;
    /**
     * One key serves two carriers: a long in fragment arguments (getArgs) and an int intent extra
     * (certificateViewIntent).
     */
    private static final String EXTRA_CERT_ID = "com.android.email.activity.setup.CertificateView.certid";
    private Context mContext = null;

    // A protection of 10MB to protect system from running out of space
    static long protecedSize = 10 * 1024 * 1024;
    /**
     * Static, so shared by every instance; getSystemDefaultStorage overwrites it, and on an
     * exception there it keeps whatever value it held before.
     */
    public static String strSysDefaultPath = "";

    /**
     * Puts the id into the intent as an int extra; onCreateView reads it back with getIntExtra
     * only when the fragment has no arguments.
     */
    public static void certificateViewIntent(
 Context context,
            int accountId) {
        final Intent i = new Intent(context, CertificateView.class);
        i.putExtra(EXTRA_CERT_ID, accountId);
        context.startActivity(i);
    }

    /**
     * Arguments built here make onCreateView take the editable branch, with export, delete and
     * default buttons available.
     */
    public  static synchronized Bundle getArgs(long accountId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_CERT_ID, accountId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.certificate_view_fragment,
                container, false);

        // Arguments win over the intent; falling back to the intent also switches the fragment to
        // view-only mode.
        if (getArguments() != null
                && getArguments().containsKey(EXTRA_CERT_ID)) {
            mCerId = getArguments().getLong(EXTRA_CERT_ID);
        } else {
            mIsOnlyShow = true;
            // A missing extra yields -1, which the check below treats as no certificate.
            mCerId = getActivity().getIntent().getIntExtra(EXTRA_CERT_ID, -1);
        }

        // With no id the fragment pops back and returns a null view before any field of
        // mCertificate is read.
        if (mCerId == -1) {
            getActivity().onBackPressed();
            return null;
        }

        mContext = getActivity();
        mCertificateManager = CertificateManager.getCertificateManager();
        mCertificateContorller = CertificateContorller.getInstance();
        mCertificate = mCertificateContorller.getCertificate(mCerId);

        DateFormat dateFormatter = null;
        dateFormatter = android.text.format.DateFormat.getDateFormat(mContext);

        TextView mUsername = (TextView) view.findViewById(R.id.username);
        mUsername.setText(getString(R.string.cert_username)+mCertificate.mName);
        TextView mCutoffdate = (TextView) view.findViewById(R.id.cutoffdate);
        mCutoffdate.setText(getString(R.string.cer_useful_life)+ dateFormatter.format(mCertificate.mValidBegin)
                + " : " + dateFormatter.format(mCertificate.mValidateEnd));

        TextView mUseraddess = (TextView) view.findViewById(R.id.emailaddress);
        mUseraddess.setText(getString(R.string.cert_email)+mCertificate.mAddress);

        // Escaped commas are kept; the other commas split the issuer into lines
        String issuer = mCertificate.mIssuer.replaceAll("\\\\,", "<;&%^>");
        // Example: issuer "CN=Acme\, Inc,O=Test" becomes "CN=Acme<;&%^> Inc,O=Test", then splits
        // into "CN=Acme<;&%^> Inc" and "O=Test" on separate lines, and the last step restores
        // "CN=Acme, Inc"; the escaping backslash is dropped.
        String issuerEntry = issuer.replaceAll(",", "\r\n");
        String issuerEntry1 = issuerEntry.replaceAll("\\<\\;\\&\\%\\^\\>", ",");
        TextView mLicensor = (TextView) view.findViewById(R.id.licensor);
        mLicensor.setText(getString(R.string.cert_licensor)+issuerEntry1);

        TextView mVersion = (TextView) view.findViewById(R.id.version);
        mVersion.setText(getString(R.string.cer_version)+mCertificate.mVersion);

        TextView mSerialNumber = (TextView) view.findViewById(R.id.serial_number);
        String strSerialNumber = mCertificate.mSerialID;
        mSerialNumber.setText(getString(R.string.cer_serial_number)+strSerialNumber);

        TextView mSignatureAlgorithm = (TextView) view.findViewById(R.id.signature_algorithm);
        mSignatureAlgorithm.setText(getString(R.string.cer_signature_algorithm)+mCertificate.mSignatureAlgorithm);

        // A present key sets the private-key row to yes and fills the key algorithm row; otherwise
        // only the row saying no is set, and the algorithm view keeps its layout text.
        if (mCertificate.mKey != null) {
            TextView mPrivateKey = (TextView) view.findViewById(R.id.private_key);
            
            mPrivateKey.setText(getString(R.string.cer_private_key)+getString(R.string.cert_yes));
            
            TextView mKeyCryptography = (TextView) view.findViewById(R.id.key_cryptography);
            mKeyCryptography.setText(getString(R.string.cer_key_cryptography)+mCertificate.mPrivateKeyAlgorithm);
        }else{
            TextView mPrivateKey = (TextView) view.findViewById(R.id.private_key);
            mPrivateKey.setText(getString(R.string.cer_private_key)+getString(R.string.cert_no));
        }
        mExportButton = (Button) view.findViewById(R.id.btn_export);
        mDeleteButton = (Button) view.findViewById(R.id.btn_delete);
        mDefaultButton = (Button) view.findViewById(R.id.btn_set_default);
        mExportButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mDefaultButton.setOnClickListener(this);
        // Label shows the action a click would take, based on the current mDefault.
        setsetdefaulticon(mDefaultButton);

        // View-only mode hides all three action buttons.
        if (mIsOnlyShow) {
            mExportButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            mDefaultButton.setVisibility(View.GONE);
        }

        // Delete is offered only in the two-pane layout, even in editable mode.
        if(!UiUtilities.useTwoPane(mContext)){
            mDeleteButton.setVisibility(View.GONE);
        }
        
        // Export is hidden when no external storage is mounted at view creation.
        if (!Utility.isICSMountedExternalStorage(mContext)) {
            mExportButton.setClickable(false);
            mExportButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Assigned in onCreateView; they stay null if that returned early for a missing id.
     */
    private Button mExportButton = null;
    private Button mDeleteButton = null;
    private Button mDefaultButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_export: {
                // Rechecked at click time because storage can be unmounted after the view was
                // built.
                if (!Utility.isICSMountedExternalStorage(mContext)){
                    Utility.showToast(getActivity(), R.string.store_low_title);
                    break;
                }
                String PathName = Utility.getICSExternalStorageDirectory(mContext);
                try {
                    StatFs stat = new StatFs(PathName);
                    // Casting to long before multiplying keeps large sizes exact: 3,000,000 blocks
                    // of 4096 bytes is 12,288,000,000, beyond int range.
                    long remaining = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
                    // Exactly 10,485,760 bytes or less counts as too little: a toast is shown,
                    // values are logged and nothing is exported.
                    if (remaining <= protecedSize) {
                        Utility.showToast(getActivity(), R.string.store_low_title);
                        LogHelper.d("Email", "onExportCert:" + "Low on space.");
                        LogHelper.d("Email", "remaining:" + String.valueOf(remaining));
                        break;
                    }
                    onExport();
                } catch (IllegalArgumentException e) {
                    LogHelper.d("Email",
                            "CertificateViewFragment--onClick-catch IllegalArgumentException");
                    e.printStackTrace();
                }
                break;
            }
            case R.id.btn_delete: {
                onDelete();
                break;
            }
            case R.id.btn_set_default: {
                onSetDefault();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Not default gives the set-default label; default gives the cancel label.
     */
    private void setsetdefaulticon(Button btn_set_default) {
        if (mCertificate.mDefault == false) {
            btn_set_default.setText(R.string.cer_setdefault_action);
        } else {
            btn_set_default.setText(R.string.cer_canceldefault_action);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Lets an AccountSettings host know this fragment attached; other hosts are not notified.
        if (mContext instanceof AccountSettings) {
            ((AccountSettings) mContext).onAttachFragment(this);
        }
    }

    /**
     * Same labelling rule as the button version, applied to a menu item title.
     */
    private void setsetdefaulticon(MenuItem menu) {
        if (mCertificate.mDefault == false) {
            menu.setTitle(R.string.cer_setdefault_action);
        } else {
            menu.setTitle(R.string.cer_canceldefault_action);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three handled items; only unknown items take the superclass result.
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.export: {
                // Same 10 MB free-space rule as the export button, without the mount check or
                // exception handling.
                String PathName = Utility.getICSExternalStorageDirectory(mContext);
                StatFs stat = new StatFs(PathName);
                long remaining = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
                if (remaining <= protecedSize) {
                    Utility.showToast(getActivity(), R.string.store_low_title);
                    LogHelper.d("Email", "onExportCert:" + "Low on space.");
                    LogHelper.d("Email", "remaining:" + String.valueOf(remaining));
                    break;
                }
                onExport();
                break;
            }
            case R.id.delete:
                onDelete();
                break;
            case R.id.setdefault:
                onSetDefault();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    private void onSetDefault() {
        // Toggle: a non-default certificate is made default for its address; a default one is
        // passed with a null address instead.
        if (mCertificate.mDefault == false) {
            mCertificateManager.setEmailAddressDefaultCertificate(
                    mCertificate.mAddress, mCertificate.mId);
        } else {
            mCertificateManager.setEmailAddressDefaultCertificate(null,
                    mCertificate.mId);
        }
        // Reloads by id so mDefault reflects what the manager stored, then relabels the button.
        mCertificate = mCertificateContorller.getCertificate(mCerId);
        setsetdefaulticon(mDefaultButton);
    }

    /**
     * Order matters: delete first, then leave the screen, then ask the callback to refresh the
     * list; mCallback is a no-op object unless setCallback replaced it.
     */
    private void onDelete() {
        delete();
        getActivity().onBackPressed();
        mCallback.OnCertListRefresh();
    }

    /**
     * A save_location setting of 0, or an absent setting, selects the virtual storage directory;
     * any other value selects external storage.
     */
    private String getSystemDefaultStorage() {
        String SAVE_LOCATION = "save_location";
        try {
            int nSaveLoc = Settings.System.getInt(getActivity()
                    .getContentResolver(), SAVE_LOCATION, 0);
            if (nSaveLoc == 0) {
                strSysDefaultPath = Utility.getICSVirtualStorageDirectory(mContext);
                LogHelper.d("Email", "System default path is: "+ strSysDefaultPath);
            } else {
                strSysDefaultPath = Utility.getICSExternalStorageDirectory(mContext);
                LogHelper.d("Email", "System default path is: "+ strSysDefaultPath);
            }
        } catch (Exception e) {
            LogHelper.e("Email", "getSystemDefaultStorage", e);
        }
        return strSysDefaultPath;
    }

    private void onExport() {
        String path = null;
        // Only under this storage check is strSysDefaultPath refreshed before exporting.
        if (Utility.isEMAIL_IS_8G_EMMC()){
            strSysDefaultPath = getSystemDefaultStorage();
            LogHelper.d("Email", "System default path is: "+ strSysDefaultPath);
        }
        try {
            // A thrown exception leaves path null, so it ends in the same error toast as a null
            // return.
            path = mCertificateManager.Export(mCerId);
        } catch (Exception e) {
            LogHelper.d("Email", "export,fail:" + e.toString(),e);
        }
        if (path != null) {
            String strSucess = getString(R.string.cert_export_success);
            String strDescription = Utility.getDescriptionByPath(mContext, path);
            // For this target, a leading "Tablet" in the location description is replaced by the
            // localized volume description.
            if(Utility.testTargetCopy("V72A")){
                if(strDescription.startsWith("Tablet")){
                    strDescription = strDescription.replaceFirst("Tablet", getString(R.string.volume_description));
                }
            }
                
            Toast.makeText(mContext, strSucess + " " + strDescription, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, getString(R.string.cert_export_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void delete() {
        mCertificateManager.deleteCertificate(mCerId);
    }

    /**
     * -1 means no certificate id was resolved.
     */
    long mCerId = -1;

    /**
     * Set only when the id came from the activity intent rather than from arguments.
     */
    boolean mIsOnlyShow = false;

    /**
     * Starts as a no-op callback, so onDelete can call it even if setCallback was never used.
     */
    CertificateCallback.Callback mCallback = CertificateCallback.EmptyCallback.INSTANCE;

    public void setCallback(final CertificateCallback.Callback cb) {
        mCallback = cb;
    }
}
