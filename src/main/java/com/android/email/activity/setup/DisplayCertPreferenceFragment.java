/*
 * Shows the signing certificate of a stored message as preference summaries and lets the user
 * trust or untrust it. onCreate reads the message id and the local-trust flag and starts LoadTask
 * on the thread pool. LoadTask loads the message and certificate, checks the CertTrust table by
 * serial number, and builds a list whose positions match the COL_ constants; its onPostExecute
 * fills the screen or shows a toast and finishes the activity. onTrustClick toggles the CertTrust
 * row and runs SaveOrRemoveCertTask, which uses mMessage, mX509Certificate and mSerialNumber as
 * set by LoadTask, so it depends on the load having finished.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.DisplaySignCertActivity;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.CertTrust;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.FormattedDateBuilder;
import com.huawei.emailcommon.report.EmailBigDataReport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisplayCertPreferenceFragment extends PreferenceFragment {
    private EmailContent.Message mMessage;
    private FormattedDateBuilder dateFormatter;
    private Context mContext;
    private String mSerialNumber;
    /**
     * Whether the certificate counts as trusted; set by both background tasks and read on the main
     * thread in onPostExecute and onTrustClick.
     */
    private boolean mTrust;
    /**
     * Comes from the caller. When true, the CertTrust table is not checked and the host's button
     * is disabled.
     */
    private boolean mLocalTrust;
    private LoadTask mLoadTask;
    private SaveOrRemoveCertTask mSaveOrRemoveCertTask;
    private X509Certificate mX509Certificate;

    /**
     * Positions in the list built by LoadTask; the order of its adds must match. TOTAL_NUM is the
     * smallest list size the screen accepts.
     */
    private final int COL_VER = 0;
    private final int COL_SER = 1;
    private final int COL_SIGN = 2;
    private final int COL_HASH = 3;
    private final int COL_CERTISSUER = 4;
    private final int COL_NOTBEFORE = 5;
    private final int COL_NOTAFT = 6;
    private final int COL_ISSUETO = 7;
    private final int COL_PUBKEY = 8;
    private final int TOTAL_NUM = 9;


    /**
     * -1 means no message; loading starts only for positive ids.
     */
    private long mMessageId = -1L;

    public DisplayCertPreferenceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.cert_details_preference);
        LogUtils.d("DisplayCertPreferenceFragment", "DisplayCertPreferenceFragment oncreate");
        // The application context is kept, so the tasks and resolver calls below do not hold the
        // activity.
        mContext = getActivity().getApplicationContext();
        dateFormatter = new FormattedDateBuilder(mContext);
        setHasOptionsMenu(false);
        // Saved state wins over arguments; missing saved keys read as 0 and false, and an id of 0
        // starts no load.
        if (savedInstanceState != null) {
            mMessageId = savedInstanceState.getLong("messageId");
            mLocalTrust = savedInstanceState.getBoolean("localTrust");
        } else if (getArguments() != null) {
            mMessageId = getArguments().getLong("messageId", -1L);
            mLocalTrust = getArguments().getBoolean("localTrust", false);
        }

        // mTrust is reset before each load, since LoadTask only ever sets it to true.
        if (mMessageId > 0) {
            mTrust = false;
            mLoadTask = new LoadTask();
            mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Each key must exist in cert_details_preference, or findPreference returns null here.
     */
    private void initView(List<String> infos) {
        LogUtils.d("DisplayCertPreferenceFragment", "initView->start");
        // version
        Preference mCertVer = findPreference("cert_version");
        mCertVer.setSummary(infos.get(COL_VER));
        // serial number
        Preference mSerNum = findPreference("serial_number");
        mSerNum.setSummary(infos.get(COL_SER));
        // sign algorithm
        Preference mSignAlgo = findPreference("sign_algorithm");
        mSignAlgo.setSummary(infos.get(COL_SIGN));
        // hash algorithm
        Preference mHashAlgo = findPreference("hash_algorithm");
        mHashAlgo.setSummary(infos.get(COL_HASH));
        // certificate issuer
        Preference mCertIssuer = findPreference("cert_issuer");
        mCertIssuer.setSummary(infos.get(COL_CERTISSUER));
        // notbefore day
        Preference mNotBefore = findPreference("nobefore_date");
        mNotBefore.setSummary(infos.get(COL_NOTBEFORE));
        // notafter day
        Preference mNotAft = findPreference("notafter_date");
        mNotAft.setSummary(infos.get(COL_NOTAFT));
        // issue to
        Preference mIssueTo = findPreference("issue_to");
        mIssueTo.setSummary(infos.get(COL_ISSUETO));
        // public key
        Preference mPubKey = findPreference("public_key");
        mPubKey.setSummary(infos.get(COL_PUBKEY));
        // With local trust the host's button is disabled; otherwise the host is told the trust
        // state read from the table.
        if (getActivity() instanceof DisplaySignCertActivity) {
            if (mLocalTrust) {
                ((DisplaySignCertActivity) getActivity()).setBtnDisable();
            } else {
                ((DisplaySignCertActivity) getActivity()).changeResult(mTrust);
            }
        }
    }

    /**
     * Toggles trust. If trusted, it deletes the CertTrust row for mSerialNumber and asks the task
     * to remove the chain (0). Otherwise it inserts the row and asks for a save (1). The resolver
     * calls run on the calling thread; only the chain update is in the task.
     */
    public void onTrustClick() {
        int request = 0;
        if (mTrust) {
            mContext.getContentResolver().delete(CertTrust.CONTENT_URI, "serialNumber=?",
                    new String[]{mSerialNumber});
            request = 0;
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("serialNumber", mSerialNumber);
            mContext.getContentResolver().insert(CertTrust.CONTENT_URI, contentValues);
            request = 1;
        }
        mSaveOrRemoveCertTask = new SaveOrRemoveCertTask();
        mSaveOrRemoveCertTask.execute(request);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("messageId", mMessageId);
        outState.putBoolean("localTrust", mLocalTrust);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both tasks are cancelled when the view goes; cancel(true) also interrupts doInBackground
        // if it is running.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        if (mSaveOrRemoveCertTask != null) {
            mSaveOrRemoveCertTask.cancel(true);
            mSaveOrRemoveCertTask = null;
        }
    }

    private class SaveOrRemoveCertTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... param) {
            // The stored chain is looked up by the sender's first address within the message's
            // account.
            String email = Address.getFirstMailAddress(mMessage.mFrom);
            SmimeController controller = SmimeControllerFactory.getInstance();
            if (mX509Certificate != null) {
                try {
                    // An existing chain is always removed first. For request 0 that is the whole
                    // job; for request 1 the chain is then replaced by this single certificate. An
                    // exception is logged and leaves mTrust unchanged at that step.
                    if (controller.getCertificateChain(email, mContext, mMessage.mAccountKey) != null) {
                        controller.removeCertificateChain(email, mContext, mMessage.mAccountKey);
                        mTrust = false;
                    }
                } catch (CertificateException e) {
                    LogUtils.i("DisplayCertPreferenceFragment", "remove CertificateChain exception");
                }

                // Only request 1 saves; any other value just removes.
                if (param[0] == 1) {
                    try {
                        controller.saveCertificateChain(new X509Certificate[]{mX509Certificate},
                                email, mContext, mMessage.mAccountKey);
                        mTrust = true;
                    } catch (CertificateException e) {
                        LogUtils.i("DisplayCertPreferenceFragment", "save CertificateChain exception");
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The usage report is sent only when the certificate ends up trusted.
            if (mTrust) {
                EmailBigDataReport.reportData(1108, "{SELECT_TRUST_CERTIFICATE:%d}", 1);
            }

            if (getActivity() instanceof DisplaySignCertActivity) {
                ((DisplaySignCertActivity) getActivity()).changeResult(mTrust);
            }
        }
    }

    class LoadTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            // If no message has this id the task returns null, and onPostExecute shows the toast
            // and finishes the activity.
            mMessage = EmailContent.Message.restoreMessageWithId(mContext, mMessageId);
            if (mMessage != null) {
                Cursor cursor = null;
                try {
                    mX509Certificate = SmimeController.getCertByMessageId(getContext(), mMessage.mAccountKey, mMessage.mId);
                    if (mX509Certificate != null) {
                        // The serial number in lowercase hex is the key for both CertTrust queries
                        // and onTrustClick.
                        mSerialNumber = mX509Certificate.getSerialNumber().toString(16);
                        // With local trust the table is skipped and mTrust stays false.
                        if (!mLocalTrust) {
                            cursor = mContext.getContentResolver().query(CertTrust.CONTENT_URI,
                                    null, "serialNumber=?", new String[]{mSerialNumber}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                mTrust = true;
                            }
                        }
                        List<String> certInfos = new ArrayList<String>();
                        // version
                        certInfos.add("V" + mX509Certificate.getVersion());
                        // serial number
                        certInfos.add(mSerialNumber);
                        // sign algorithm
                        String temp = mX509Certificate.getSigAlgName();
                        certInfos.add(temp);
                        // The hash entry is the text before "with" in the signature name,
                        // upper-cased: "SHA256withRSA" gives "SHA256". If "with" is missing or at
                        // index 0, the whole name is used.
                        int loc = temp.toLowerCase().indexOf("with");
                        if (loc > 0) {
                            certInfos.add(temp.toUpperCase().substring(0, loc));
                        } else {
                            certInfos.add(temp);
                        }
                        // certificate issuer
                        certInfos.add(mX509Certificate.getIssuerDN().getName());
                        // notbefore day
                        Date date = new Date(mX509Certificate.getNotBefore().toString());
                        certInfos.add("" + dateFormatter.formatLongDateTime(date.getTime()));
                        // notafter day
                        date = new Date(mX509Certificate.getNotAfter().toString());
                        certInfos.add("" + dateFormatter.formatLongDateTime(date.getTime()));
                        // issue to
                        certInfos.add(mX509Certificate.getSubjectDN().getName());
                        // public key
                        certInfos.add(mX509Certificate.getPublicKey().getAlgorithm());
                        return certInfos;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> certInfos) {
            super.onPostExecute(certInfos);
            // A null list (no message or no certificate) or one shorter than TOTAL_NUM ends the
            // screen instead of reaching initView.
            if (certInfos != null && certInfos.size() >= TOTAL_NUM) {
                initView(certInfos);
            } else {
                Toast.makeText(getActivity(), R.string.no_cert, Toast.LENGTH_SHORT).show();
                LogUtils.w("DisplayCertPreferenceFragment", "Can't display cert!");
                getActivity().finish();
            }
        }

    }

}
