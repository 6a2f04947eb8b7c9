/*
 * Backs an S/MIME settings screen with three LiveData streams: the certificates held in the
 * Android key store, the result of parsing a PKCS#12 file, and an integer status for installing a
 * key pair. Key store and file work runs on the shared common thread pool, and results reach
 * observers through postValue. Callers therefore start work from any thread and read results by
 * observing the getters. Parsing, listing and installing are independent calls that share only the
 * context and these LiveData fields.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velberia.log.utils.LogUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.smime.ui.CertificateUtil;
import com.norvavio.multiwindow.bean.CertificateInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SmimeSettingViewModel extends BaseViewModel {

    /**
     * Holds the latest non-empty alias list; it is not updated when the store turns out empty or
     * fails to load, so observers keep the list they last saw.
     */
    private MutableLiveData<List<CertificateInfo>> mCertificates = new MutableLiveData<>();

    private MutableLiveData<CertificateUtil.PKCS12ParseInfo> mParseInfo = new MutableLiveData<>();

    /**
     * Status codes posted by installKeyPair: 1 stored, 2 key store error, 3 alias already present.
     */
    private MutableLiveData<Integer> mInstallKeyPairResult = new MutableLiveData<>();

    public SmimeSettingViewModel(Application application) {
        super(application);
    }

    public LiveData<List<CertificateInfo>> getCertificate() {
        return mCertificates;
    }

    public LiveData<CertificateUtil.PKCS12ParseInfo> getParseInfo() {
        return mParseInfo;
    }

    /**
     * Replaces all three LiveData objects rather than clearing their values. Observers attached
     * before this call stay on the old objects and see no later results, so call the getters again
     * after a reset to observe new work.
     */
    public void resetCertificateInfo() {
        mParseInfo = new MutableLiveData<>();
        mCertificates = new MutableLiveData<>();
        mInstallKeyPairResult = new MutableLiveData<>();
    }

    public LiveData<Integer> getInstallKeyResult() {
        return mInstallKeyPairResult;
    }

    /**
     * Lists every alias in the app's AndroidKeyStore, not only ones this class installed, and
     * pairs each with its certificate; the key store returns null for entries without one.
     */
    public void getCertificateInfo() {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            try {
                List<CertificateInfo> certList = new ArrayList<>();
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The store must be loaded before aliases can be read, and a null parameter is the
                // form AndroidKeyStore accepts.
                keyStore.load(null);
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    CertificateInfo certificateInfo = new CertificateInfo();
                    certificateInfo.alias = alias;
                    certificateInfo.cert = keyStore.getCertificate(alias);
                    certList.add(certificateInfo);
                }
                // Records in MailPrefs whether any alias exists. For example, two aliases set the
                // flag true and post a two-item list, while zero aliases set it false and post
                // nothing.
                if (!certList.isEmpty()) {
                    MailPrefs.get(context).setInstalledCert(true);
                    mCertificates.postValue(certList);
                } else {
                    MailPrefs.get(context).setInstalledCert(false);
                }
            } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
                // A failure only prints the trace: no value is posted and the MailPrefs flag keeps
                // its previous state.
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as getCertificateInfo; both start one asynchronous key store scan.
     */
    public void loadCertificate() {
        getCertificateInfo();
    }

    public void importKeyCertificateFromIntent(Uri certificateUri, String pwd) {
        // A null Uri or an empty password never reaches the parser. Null is then set synchronously
        // with setValue, which LiveData only allows on the main thread, so this branch must be
        // reached from there.
        if (certificateUri != null && !TextUtils.isEmpty(pwd)) {
            ThreadPoolUtil.getCommonThreadPool().execute(() -> {
                try {
                    // Reads the PKCS#12 file through the content resolver and opens it with the
                    // password on a pool thread.
                    CertificateUtil.PKCS12ParseInfo parseInfo = CertificateUtil.parsePKCS12Certificate(context.getContentResolver(),
                            certificateUri, pwd);
                    mParseInfo.postValue(parseInfo);
                } catch (KeyStoreException | FileNotFoundException | CertificateException | UnrecoverableKeyException | NoSuchAlgorithmException ex) {
                    // Every caught failure posts null, just as invalid input does, so an observer
                    // cannot tell a parse error, an I/O error or a cast failure apart.
                    LogUtils.e("SmimeSettingViewModel", "Unable to load key", ex);
                    mParseInfo.postValue(null);
                } catch (IOException | ClassCastException ex) {
                    LogUtils.e("SmimeSettingViewModel", "io or cast exception");
                    mParseInfo.postValue(null);
                }
            });
        } else {
            mParseInfo.setValue(null);
        }
    }

    /**
     * Stores the key with a one-certificate chain under alias in AndroidKeyStore and reports the
     * outcome through getInstallKeyResult.
     */
    public void installKeyPair(final PrivateKey privateKey, final Certificate certificate, String alias) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null, null);
                // An existing alias is never overwritten; the method posts 3 and leaves the stored
                // entry as it is.
                if (keyStore.containsAlias(alias)) {
                    mInstallKeyPairResult.postValue(3);
                } else {
                    // 使用空密码
                    keyStore.setKeyEntry(alias, privateKey, null,
                            new Certificate[]{certificate});
                    mInstallKeyPairResult.postValue(1);
                }
            } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
                e.printStackTrace();
                // Any caught key store, I/O or certificate error posts 2, whichever step raised
                // it.
                mInstallKeyPairResult.postValue(2);
            }
        });
    }
}
