/*
 * Shows a warning dialog for a server certificate problem described by a ServerCertInfo, and lets
 * the user go back, trust the certificate or view its details. showDialog checks a process-wide
 * flag and then calls loadServerCert. loadServerCert reads the stored ServerCert by the info's
 * uuid and parses it on the network executor, then posts showCertTips to the main thread.
 * showCertTips builds the title and message from info.type and the parsed certificate. The trust
 * button marks the stored record trusted on the disk executor, and the details dialog reopens the
 * saved warning dialog when it closes.
 */
package com.norvavio.mail.servercert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;
import com.velberia.smime.ui.CertificateUtil;
import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.cert.ServerCert;
import com.norvavio.mail.toastbar.mode.ServerCertInfo;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Formatter;

import miuix.appcompat.app.WpsAlertDialog;

public class ServerCertHelper {
    /**
     * Loaded in loadServerCert; trustCert loads it again by uuid if it is still null.
     */
    private ServerCert mServerCert;
    /**
     * Parsed from mServerCert; it is null when the record is missing or its bytes fail to parse,
     * and then the warning body and the details text are both empty.
     */
    private X509Certificate mCert;
    /**
     * Kept so the details dialog's OK button can show the warning again after its own dismissal.
     */
    private WpsAlertDialog mDialog;
    private Activity mActivity;
    private ServerCertInfo info;
    /**
     * This flag is static, so it is shared by every helper and only one certificate dialog runs at
     * a time in the process. Only the Back and trust buttons clear it; a flag left set by an
     * activity that has since finished or been destroyed is ignored.
     */
    private static boolean mShow = false;
    /**
     * Weak, so the flag does not keep a finished activity alive; a cleared reference counts as no
     * owner.
     */
    private static WeakReference<Activity> sShowActivity;
    public ServerCertHelper(ServerCertInfo info, Activity activity) {
        this.mActivity = activity;
        this.info = info;
    }

    public void showDialog() {
        // A set flag blocks only while its owning activity is still alive, so a flag left over
        // from an activity destroyed with its dialog open is taken over.
        if (mShow) {
            Activity owner = sShowActivity == null ? null : sShowActivity.get();
            if (owner != null && !owner.isFinishing() && !owner.isDestroyed()) {
                return;
            }
        }
        // Set before the asynchronous load, so a second call made while the record is still
        // loading is already blocked.
        mShow = true;
        sShowActivity = new WeakReference<>(mActivity);
        loadServerCert();
    }

    private void loadServerCert() {
        final RoomDatabase db = RoomDatabase.getInstance(mActivity.getApplicationContext());
        // The lookup and parse run off the main thread, and the dialog has to be built back on the
        // main thread, hence the second hop through mainThread().
        db.getExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                mServerCert = db.serverCertDao().loadByUid(info.uuid);
                mCert = createX509Certificate(mServerCert);
                db.getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        showCertTips();
                    }
                });
            }
        });
    }

    private void showCertTips() {
        Activity activityContext = mActivity;
        StringBuffer message = createMessage(activityContext);
        StringBuffer title = createTitle(activityContext);
        // Not cancelable, so the dialog closes only through its buttons.
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(activityContext).setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mShow = false;
            }
        }).setPositiveButton(R.string.server_cet_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                trustCert();
                mShow = false;
            }
        }).setNeutralButton(R.string.show_server_cet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button leaves mShow set because showServerCertInfo reopens this same
                // dialog when its details view is closed.
                dialog.dismiss();
                showServerCertInfo();
            }
        });
       mDialog = builder.create();
        mDialog.show();
    }

    private void trustCert() {
        final RoomDatabase db = RoomDatabase.getInstance(mActivity.getApplicationContext());
        db.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // mServerCert is null when the earlier lookup found nothing; a second lookup gives
                // up if the row is still absent.
                if (mServerCert == null) {
                    mServerCert = db.serverCertDao().loadByUid(info.uuid);
                    if (mServerCert == null) {
                        return;
                    }
                }
                // Only the trust flag changes; the rest of the record is written back as it was
                // loaded.
                mServerCert.mTrust = true;
                db.serverCertDao().update(mServerCert);
            }
        });
    }

    private void showServerCertInfo() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mActivity).setCancelable(false);
        builder.setTitle(R.string.server_cet_title);
        builder.setMessage(createCertInfo(mCert)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Returns the user to the warning dialog, so the flow ends only through its Back
                // or trust button.
                mDialog.show();
            }
        });
        WpsAlertDialog mServerCertInfoDialog = builder.create();
        mServerCertInfoDialog.show();
    }

    private X509Certificate createX509Certificate(ServerCert serverCert) {
        X509Certificate cert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // A null record throws here and is caught below, as does a byte array that fails to
            // parse; both cases return null.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(serverCert.myCert);
            cert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (Exception e) {
            LogUtils.w(LogUtils.TAG, "createCertMessage error " + e.getMessage());
        }
        return cert;
    }

    private StringBuffer createCertInfo(X509Certificate cert) {
        StringBuffer sb = new StringBuffer();
        // Without a certificate the details dialog shows an empty message.
        if (cert == null) {
            return sb;
        }
        Context context = mActivity.getApplicationContext();
        String subjeCN = CertificateUtil.getSubjectCN(cert);
        String issuerCN = CertificateUtil.getIssuerCN(cert);
        sb.append(context.getResources().getString(R.string.server_cet_issue_to)).append("\r\n")
                .append(subjeCN).append("\r\n").append(context.getResources().
                getString(R.string.server_cet_issuer)).append("\r\n").append(issuerCN)
                .append("\r\n").append("\n").append(context.getResources().
                        getString(R.string.server_cet_data)).append("\r\n");
        StringBuffer date = new StringBuffer();
        // Formats the validity period from notBefore to notAfter as one localized range, with
        // abbreviated dates that include the year.
        DateUtils.formatDateRange(context, new Formatter(date), cert.getNotBefore().getTime(), cert.getNotAfter().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        return sb.append(date.toString());
    }

    private StringBuffer createMessage(Context context) {
        StringBuffer message = new StringBuffer();
        // With no parsed certificate the warning has a title but no body, whatever its type.
        if (mCert == null) {
            return message;
        }
        // type 1: host name mismatch, 2: certificate expired, otherwise: issuer not trusted
        if (info.type == 1) {
            String subjectCN = CertificateUtil.getSubjectCN(mCert);
            message.append(context.getResources().getString(R.string.server_cet_domain)).append("\n")
                    .append(info.serverAddress).append("\n").append(context.getResources().
                    getString(R.string.server_cet_subject_cn)).append("\n").append(subjectCN)
                    .append("\n\n").append(context.getResources().getString(R.string.server_cet_error_sug));
        } else if (info.type == 2) {
            message.append(context.getResources().getString(R.string.server_cet_data_exp)).append("\n")
                    .append(context.getResources().getString(R.string.server_cet_cert_data)).append("\n");
            // Uses the same range format as createCertInfo, so the date span reads the same in
            // both dialogs.
            StringBuffer date = new StringBuffer();
            DateUtils.formatDateRange(context, new Formatter(date), mCert.getNotBefore().getTime(), mCert.getNotAfter().getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
            message.append(date.toString());
        } else {
            // Every type other than 1 or 2 falls here, including unknown values.
            String  issuerCN = CertificateUtil.getIssuerCN(mCert);
            message.append(context.getResources().getString(R.string.server_cet_issuer_no_trust)).append("\n")
                    .append(context.getResources().getString(R.string.server_cet_cert_issuer)).append("\n").append(issuerCN);
        }
        return message;
    }

    private StringBuffer createTitle(Context context) {
        StringBuffer title = new StringBuffer();
        // type 1: host name mismatch, 2: certificate expired, otherwise: issuer not trusted
        if (info.type == 1) {
            title.append(context.getResources().getString(R.string.server_cet_error_title_1));
        } else if (info.type == 2) {
            title.append(context.getResources().getString(R.string.server_cet_error_title_2));
        } else {
            title.append(context.getResources().getString(R.string.server_cet_error_title_3));
        }
        return  title;
    }
}
