/*
 * Runs in the background to make sure a recipient's certificate is known for one account, then
 * reports whether certificates exist for that address. The caller builds the task with an address
 * and a type, may register an AsyncCallback, and passes the account id as the first execute
 * argument. For a real account id, doInBackground asks the account's email service to resolve the
 * certificate, reads the certificate file that resolution may leave under the database path, and
 * hands it to the SmimeController for storage. onPostExecute then passes the outcome, the address,
 * the account id and the type back on the UI thread.
 */
package com.huawei.mail.chips;

import android.content.Context;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.service.EmailServiceProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertStatAsync extends AsyncTask<Long, Void, Boolean> {

    private Context mContext;

    /**
     * Not read by the task itself; it is only passed back to the callback so the caller can tell
     * requests apart.
     */
    private int mType = 1;

    /**
     * Holds the first execute argument so onPostExecute, which only receives the Boolean, can pass
     * it to the callback.
     */
    private Long mAccountId = -1L;

    private static final String TAG = "CertStatAsync";

    private AsyncCallback mCallback;

    private String mAddress;

    public CertStatAsync(Context context, String address, int type) {

        this.mContext = context;
        this.mAddress = address;
        this.mType = type;

    }

    public interface AsyncCallback {
        void onLoaded(boolean efficacy, String address, long mAccountId, int mType);
    }

    public void setCallback(AsyncCallback callback) {
        mCallback = callback;
    }

    /**
     * Only params[0] is read, so at least one account id must be passed to execute.
     */
    @Override
    protected Boolean doInBackground(Long... params) {
        boolean efficacy = false;
        mAccountId = params[0];
        long accountId = params[0];
        SmimeController possessor = SmimeControllerFactory.getInstance();
        // With an account id of -1, resolution and file reading are skipped and only the
        // stored-certificate check below decides the result.
        if(accountId != -1L) {
            EmailServiceProxy proxy = EmailServiceUtils.getServiceForAccount(mContext, accountId);
            int result = proxy.resolveCertificateForReceipient(accountId, mAddress);


            LogUtils.d(TAG, "result: " + result);

            // When the service returns 35, the task returns false at once, without reading the
            // file or checking stored certificates.
            if (result == 35) {
                return new Boolean(efficacy);
            }

            InputStream inStream = null;
            try {

                // The file name is the decimal address hash code inside the "cert" database
                // directory; for example, the address "a" has hash code 97, so the file read is
                // cert/97.
                File file = new File(mContext.getDatabasePath("cert"),
                        String.valueOf(mAddress.hashCode()));
                inStream = new FileInputStream(file);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(inStream);

                LogUtils.i(TAG, "CertStatAsync got cert gal");
                if (certificate != null && certificate.getSerialNumber() != null) {
                    // Only the last four hex digits of the serial are logged; for example, serial
                    // 0x1A2B3C becomes "1a2b3c" and "2b3c" is logged.
                    String sn = certificate.getSerialNumber().toString(16);
                    if (sn.length() < 4) {
                        LogUtils.e(TAG, "Gal sn length error");
                    } else {
                        LogUtils.i(TAG, "Gal nb: " + sn.substring(sn.length() - 4));
                    }
                }
                X509Certificate[] certificates = new X509Certificate[1];
                certificates[0] = certificate;
                // If the file is missing or cannot be parsed, the catch blocks below skip this
                // save and execution still falls through to the stored-certificate check.
                possessor.saveCertificateChain(certificates, mAddress, mContext, accountId);
            } catch (CertificateException e) {
                LogUtils.e(TAG, "CertificateException: " + e);
            } catch (FileNotFoundException e) {
                LogUtils.e(TAG, "FileNotFoundException: " + e);
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        LogUtils.e(TAG, "FileCloseException: " + e);
                    }
                }
            }
        }
        // The final answer comes from the SmimeController's stored certificates, not from the
        // parse above, so certificates saved earlier still count.
        efficacy = possessor.checkIfHasCertificates(mContext, mAddress, accountId);
        LogUtils.d(TAG, " doinbackground result: " + efficacy);
        return new Boolean(efficacy);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The callback is invoked only on a true result; a false outcome produces no notification.
        if (mCallback != null && result) {
            mCallback.onLoaded(result, mAddress, mAccountId, mType);
        }

    }


}
