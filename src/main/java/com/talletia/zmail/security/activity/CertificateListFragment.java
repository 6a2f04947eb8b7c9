/*
 * Shows the stored certificates and lets the user open, delete or import them. onCreateView starts
 * LoadCertificateTask, which fetches every certificate from CertificateManager off the main thread
 * and then binds a CertificateAdapter. refresh() replaces that task with a new one so the list can
 * be reloaded after an import. Row clicks and the import button go to mCallback, so the host
 * decides which detail or import screen opens, while each row's delete icon removes its entry
 * directly. onDestroy clears CertificationCache and cancels any unfinished load.
 */
package com.talletia.zmail.security.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettings;
import com.talletia.zmail.security.Certificate;
import com.talletia.zmail.security.CertificationCache;
import com.talletia.zmail.security.certificate.CertificateManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificateListFragment extends Fragment implements View.OnClickListener {
    private Button mImportButton;

    CertificateManager mCertificateManager;

    LoadCertificateTask mLoadCertificateTask;

    private ListView mListView;

    private Context mContext = null;

    /**
     * Starts as the no-op EmptyCallback so clicks before setCallback do nothing rather than fail.
     */
    CertificateCallback.Callback mCallback = CertificateCallback.EmptyCallback.INSTANCE;

    /**
     * Starts the CertificateList activity from the given activity.
     */
    public static void actionCertificateList(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, CertificateList.class);
        fromActivity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_list, container, false);
        mListView = (ListView)view.findViewById(R.id.cert_list);
        mContext = getActivity();
        mCertificateManager = CertificateManager.getCertificateManager();
        mLoadCertificateTask = new LoadCertificateTask(mCertificateManager);
        mLoadCertificateTask.execute();
        mImportButton = (Button) view.findViewById(R.id.btn_import);
        mImportButton.setOnClickListener(this);
        Button done = (Button) view.findViewById(R.id.done);
        done.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the certificate's mId to the host, which shows its details.
                Certificate cer = (Certificate)parent.getItemAtPosition(position);
                mCallback.onShowCertificateDetail(cer.mId);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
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
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.done:
           getActivity().onBackPressed();
            break;
        case R.id.btn_import:
            // Import is handed to the host, which can call refresh() afterwards to reload the
            // list.
            mCallback.onImportCert();
                break;
        default:
            break;
        }
    }

        @Override
        public void onDestroy() {
        super.onDestroy();
        // Empties the shared certificate cache, then cancels any running load and drops the
        // reference.
        CertificationCache.getInstance().clear();
        cancelTask(mLoadCertificateTask);
        mLoadCertificateTask = null;
        }

    /**
     * Cancels with interruption only when the task exists and has not finished; null or finished
     * tasks are ignored.
     */
    private static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public void setCallback(CertificateCallback.Callback certCallback) {
        mCallback = certCallback;
    }

    /**
     * Cancelling first means a cancelled older load never reaches onPostExecute, so it cannot
     * replace the adapter built by the new load.
     */
    public void refresh() {
        cancelTask(mLoadCertificateTask);
        mLoadCertificateTask = null;
        mLoadCertificateTask = new LoadCertificateTask(mCertificateManager);
        mLoadCertificateTask.execute();
    }

    public class CertificateAdapter extends ArrayAdapter<Certificate> {
        private static final int mResource = R.layout.certificate_list_item;
        protected LayoutInflater mInflater;
        private String mUsername;
        private String mLicensor;
        private String mCutoffdate;
        private String mEmailaddress;
        private DateFormat mDateFormat;
        /**
         * This is the same list the adapter was built with, so removing an item here also removes
         * the row.
         */
        private List<Certificate> mCertificateList;
        /**
         * Matches from the first "cn=" in any case through to the end of the issuer string.
         */
        private final Pattern CN_PATTERN = Pattern.compile("cn=.*", Pattern.CASE_INSENSITIVE);

        public CertificateAdapter(Context context, List<Certificate> items) {
            super(context, mResource, items);
            this.mCertificateList = items;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mUsername = getString(R.string.cert_username);
            mCutoffdate = getString(R.string.cert_cutoffdate);
            mEmailaddress = getString(R.string.cert_email);
            mLicensor = getString(R.string.cert_licensor);
            // Date format that follows the user's locale and settings.
            mDateFormat = android.text.format.DateFormat.getDateFormat(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.certificate_list_item, parent, false);
            }
            else {
                view = convertView;
            }
            TextView mUsernameText = (TextView)view.findViewById(R.id.username);
            TextView mCutoffdateText = (TextView)view.findViewById(R.id.cutoffdate);
            TextView mEmailaddressText = (TextView)view.findViewById(R.id.emailaddress);
            TextView mLicensorText = (TextView)view.findViewById(R.id.licensor);
            Certificate cer = getItem(position);
            mUsernameText.setText(mUsername + cer.mName);
            mCutoffdateText.setText(mCutoffdate + mDateFormat.format(cer.mValidateEnd));
            mEmailaddressText.setText(mEmailaddress + cer.mAddress);

            // Keeps the text after "cn=" up to the end of the issuer. For example, "C=US, O=Org,
            // CN=Test CA" gives "Test CA", while "CN=Test CA, O=Org" gives "Test CA, O=Org". An
            // issuer with no "cn=" is shown whole.
            Matcher m = CN_PATTERN.matcher(cer.mIssuer);
            String issuer = cer.mIssuer;
            if (m.find()) {
            	issuer = issuer.substring(m.start()+3, m.end());
            }

            mLicensorText.setText(mLicensor + issuer);

            ImageView imageView = (ImageView)view.findViewById(R.id.del);
            // The tag is reset on every bind, so a recycled row always deletes the certificate it
            // currently shows.
            imageView.setTag(cer);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Certificate delcer = (Certificate)v.getTag();
                    if (mCertificateManager.deleteCertificate(delcer) != -1) {
                    }
                    // The row is removed from the backing list and the view is redrawn; this step
                    // does not depend on deleteCertificate's return value.
                    mCertificateList.remove(delcer);
                    CertificateAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    private class LoadCertificateTask extends AsyncTask<Void, Void, ArrayList<Certificate>> {

        CertificateManager mCertificateManager;

        public LoadCertificateTask(CertificateManager mCertificateManager) {
            super();
            this.mCertificateManager = mCertificateManager;
        }

        @Override
        protected ArrayList<Certificate> doInBackground(Void... params) {
            // Runs on a background thread, so the manager's query stays off the UI thread.
            return mCertificateManager.getAll();
        }

        @Override
        protected void onPostExecute(ArrayList<Certificate> certificateList) {
            // Runs on the UI thread and binds a fresh adapter for each completed load.
            CertificateAdapter certificateAdapter = new CertificateAdapter(mContext, certificateList);
            mListView.setAdapter(certificateAdapter);
        }
    }
}
