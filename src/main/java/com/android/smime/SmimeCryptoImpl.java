/*
 * Encrypts and decrypts S/MIME enveloped data with Bouncy Castle on background AsyncTasks and
 * reports each result to an IOutputTask listener on the main thread. encrypt checks its arguments,
 * maps the chosen cipher to a CMS algorithm identifier and starts an EncryptWorker. That worker
 * adds a key-transport recipient for each receiver with a currently valid certificate, then
 * streams the source through the encryptor into the output. decrypt starts a DecryptWorker, which
 * loads the private key and certificate chain for a KeyChain alias, finds the matching recipient
 * and copies the decrypted content out. A cancellable set through setDecryptCancelable is checked
 * between the decryption steps.
 */
package com.android.smime;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SmimeCryptoImpl implements ICrypto{

    static {
        // Registers the provider named "BC" that every setProvider("BC") call below relies on.
        // Failures, including a missing class, are logged and not rethrown.
        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (NoClassDefFoundError nde) {
            LogUtils.e("SmimeCryptoImpl", "NoClassDefFoundError", nde.toString());
        } catch (Exception e) {
            LogUtils.e("SmimeCryptoImpl", "Exception", e.toString());
        }
    }

    /**
     * Creates a new key store wrapper on every call.
     */
    SmimeKeyStore getSmimeKeyStore() {
        return new SmimeKeyStore();
    }

    /**
     * Logs a CertificateException from the key store and returns null, so callers handle a failed
     * lookup with the same null check as a missing certificate.
     */
    protected X509Certificate getCertificate(String email, Context context, long accountId) {
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) getSmimeKeyStore().getCertificate(email, context, accountId);
        } catch (CertificateException ex) {
            LogUtils.e("SmimeCryptoImpl", "failed to get Certificate");
        }
        return cert;
    }

    /**
     * Shared by every DecryptWorker of this instance and read at each cancellation check, so
     * replacing it also affects decryptions already running.
     */
    private SmimeController.Cancellable decryptCancelable;

    /**
     * Holds one encryption request. doInBackground builds the envelope off the main thread, and
     * onPostExecute hands the output and any error to the listener.
     */
    private class EncryptWorker extends AsyncTask<Void, Void, Void> {

        private InputStream source;
        private ASN1ObjectIdentifier encryptionOID;
        private IContact[] receiverInfoList;
        private OutputStream output;
        private IOutputTask listener;
        /**
         * Stays null on success; it is set by whichever failure occurs, and a close failure in
         * finally overwrites an earlier error.
         */
        private TaskError taskError;
        /**
         * Address of the receiver being processed, overwritten on each loop iteration.
         */
        private String alias;
        private Context ctx;
        private long accountId;

        public EncryptWorker(InputStream source, ASN1ObjectIdentifier encryptionOID,
                IContact[] receiverInfoList, OutputStream output, IOutputTask listener,
                Context ctx, long accountId) {
            this.source = source;
            this.encryptionOID = encryptionOID;
            this.receiverInfoList = receiverInfoList;
            this.output = output;
            this.listener = listener;
            this.taskError = null;
            this.alias = null;
            this.ctx = ctx;
            this.accountId = accountId;
        }

        @Override
        protected Void doInBackground (Void... params) {
            // Declared outside the try so finally can close it. Closing writes the end of the
            // enveloped data, so the output is incomplete until then.
            OutputStream out = null;
            try {
                CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();
                // Counts only receivers actually added. Receivers with no address, no certificate
                // or a certificate outside its validity period are skipped, and a count of zero
                // fails the task below.
                int recipientCount = 0;
                for (int i=0; i < receiverInfoList.length; i++) {
                    LogUtils.i("SmimeCryptoImpl", "try to add cert");
                    // Each entry must be a SmimeContact for this cast to succeed.
                    SmimeContact receiver = (SmimeContact)receiverInfoList[i];
                    alias = receiver.email;
                    if (alias == null) {
                        LogUtils.e("SmimeCryptoImpl", "receiver.email is null");
                    } else {
                        X509Certificate recvCert = null;
                        // The account's own address is looked up as an account certificate. Other
                        // addresses are normalized and checked first, then looked up in the key
                        // store for accountId.
                        if (receiver.isAccountAddress) {
                            recvCert = (X509Certificate) getSmimeKeyStore().getAccountCertificate(ctx, alias);
                        } else {
                            alias = SmimeUtilities.formatAndCheckEmail(alias);
                            recvCert = getCertificate(alias, ctx, accountId);
                        }

                        if (recvCert == null) {
                            LogUtils.w("SmimeCryptoImpl", "no certificate found for alias");
                        } else {
                            try {
                                // Checks the certificate against the current time; an expired or
                                // not-yet-valid certificate skips only this receiver.
                                recvCert.checkValidity();
                                LogUtils.i("SmimeCryptoImpl", "recvCert valid");
                            } catch (CertificateExpiredException ce) {
                                LogUtils.e("SmimeCryptoImpl", "CertificateExpiredException ", ce);
                                continue;
                            } catch (CertificateNotYetValidException cnye) {
                                LogUtils.e("SmimeCryptoImpl", "CertificateNotYetValidException ", cnye);
                                continue;
                            }

                            if (recvCert.getSerialNumber() != null) {
                                // Logs only the last four hex digits of the serial number. For
                                // example, serial 0x1A2B3C gives "1a2b3c" and logs "2b3c". A
                                // serial with fewer digits is logged as an error, but the receiver
                                // is still added.
                                String sn = recvCert.getSerialNumber().toString(16);
                                if (sn.length() < 4) {
                                    LogUtils.e("SmimeCryptoImpl", "Gal sn length error");
                                } else {
                                    LogUtils.i("SmimeCryptoImpl", "Gal get nb: " + sn.substring(sn.length() - 4));
                                }
                            }

                            // A key-transport entry for each receiver lets that receiver recover
                            // the content key with its own private key.
                            edGen.addRecipientInfoGenerator(
                                    new JceKeyTransRecipientInfoGenerator(recvCert).setProvider("BC"));
                            LogUtils.i("SmimeCryptoImpl", "addRecipientInfoGenerator alias success");
                            recipientCount++;
                        }
                    }
                }

                // Thrown before anything is written to output and reported as PUB_KEY_ERROR by the
                // catch below.
                if (recipientCount == 0) {
                    throw new CertificateException("no valid recipient certificate");
                }
                // The content cipher is the identifier encrypt mapped from CryptoAlgorithm.
                JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(encryptionOID);
                out = edGen.open(
                        output,
                        builder.setProvider("BC").build());
                // Streams all plaintext through the encryptor; the envelope is completed only when
                // out is closed in finally.
                SmimeUtilities.copyStream(source, out);
                // The served Bouncy Castle builder keeps no content key to clear (clearSecretKey
                // was the vendor's): the key lives only in the encryptor it built.
            } catch (CertificateException ce) {
                taskError = TaskError.PUB_KEY_ERROR;
                LogUtils.e("SmimeCryptoImpl", "CertificateException ", ce);
            } catch (MessagingException mex) {
                // A MessagingException from any call in the try is reported as
                // INVALID_PARAMS_ERROR.
                taskError = TaskError.INVALID_PARAMS_ERROR;
                LogUtils.e("SmimeCryptoImpl", "NullPointerException ", mex);
            } catch (CMSException cms) {
                taskError = TaskError.GENERIC_ERROR;
                LogUtils.e("SmimeCryptoImpl", "Exception ", cms);
            } catch (IOException ioException) {
                taskError = TaskError.GENERIC_ERROR;
                LogUtils.e("SmimeCryptoImpl", "Exception ", ioException);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioException) {
                        // A failed close is reported as GENERIC_ERROR even if all the content was
                        // copied.
                        taskError = TaskError.GENERIC_ERROR;
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. The listener gets the same output stream,
         * with a null error on success.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onEncTaskCompleted(output, taskError);
            }
        }
    }

    /**
     * Returns as soon as the worker starts; the result arrives later through
     * listener.onEncTaskCompleted. A null argument throws IllegalArgumentException instead of
     * calling the listener. Because it starts an AsyncTask, this belongs on the main thread.
     */
    public void encrypt(InputStream source, CryptoAlgorithm encryptionAlgorithm,
            IContact[] receiverInfoList, OutputStream output, IOutputTask listener,
            Context ctx, long accountId)
            throws NoSuchAlgorithmException, SecurityException {

        if (    source == null ||
                encryptionAlgorithm == null ||
                receiverInfoList == null ||
                output == null ||
                listener == null ||
                ctx == null
            ) {
            LogUtils.w("SmimeCryptoImpl", "something invalid");
            throw  new IllegalArgumentException("invalid parameter");
        }

        ASN1ObjectIdentifier encryptionOID;
        // Maps each enum constant to the matching CMS cipher identifier; the default branch is
        // reached only by a constant not listed here.
        switch (encryptionAlgorithm) {
            case AES_128_CBC:
                encryptionOID = CMSAlgorithm.AES128_CBC;
                break;
            case AES_192_CBC:
                encryptionOID = CMSAlgorithm.AES192_CBC;
                break;
            case AES_256_CBC:
                encryptionOID = CMSAlgorithm.AES256_CBC;
                break;
            case TRIPLE_DES:
                encryptionOID = CMSAlgorithm.DES_EDE3_CBC;
                break;
            default:
                throw new NoSuchAlgorithmException("unsupported algorithm");
        }

        // Any failure to create or start the worker is rethrown as a SecurityException without its
        // cause.
        try {
            EncryptWorker encTask = new EncryptWorker(source, encryptionOID,
                    receiverInfoList, output, listener, ctx, accountId);
            encTask.execute();
        } catch (Exception e) {
            throw new SecurityException("security exception");
        }
    }

    /**
     * Holds one decryption request. The KeyChain lookups block, so they run in doInBackground
     * rather than on the main thread.
     */
    private class DecryptWorker extends AsyncTask<Void, Void , Void> {

        private final InputStream source;
        private final String alias;
        private final OutputStream output;
        private final IOutputTask listener;
        private TaskError taskError;
        private final Context ctx;

        public DecryptWorker(InputStream source, String alias, OutputStream output,
                IOutputTask listener, Context ctx) {
            this.source = source;
            this.alias = alias;
            this.output = output;
            this.listener = listener;
            this.taskError = null;
            this.ctx = ctx;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Decrypted content stream, closed in finally; output itself is left open for the
            // listener.
            InputStream in = null;

            try {
                // Cancellation is checked before the key lookup, before building the recipient and
                // before copying, so a cancel ends the task at the next of these points.
                checkIfDecryptThreadCancelled();
                // A missing private key is raised as CertificateException and reported as
                // PRIV_KEY_ERROR.
                PrivateKey recvPriv = KeyChain.getPrivateKey(ctx, alias);
                if (recvPriv == null) {
                    LogUtils.e("SmimeCryptoImpl", "getPrivateKey failed");
                    throw new CertificateException("no private key found for alias: " + alias);
                }

                // An empty or missing chain is also reported as PRIV_KEY_ERROR.
                X509Certificate recvCert[] = KeyChain.getCertificateChain(ctx, alias);
                if (recvCert == null || recvCert.length <= 0) {
                    throw new CertificateException("no certificate found for alias: " + alias);
                }

                RecipientInformation recipient = null;
                // Parses the envelope header from source; the same parser is queried for each
                // certificate in the chain.
                CMSEnvelopedDataParser ep = new CMSEnvelopedDataParser(source);
                // Tries the chain in order and keeps the first certificate whose issuer and serial
                // match a recipient in the message. For example, if only the second certificate
                // matches, the loop stops at i = 1.
                for ( int i = 0; i < recvCert.length; i++) {
                    JceKeyTransRecipientId recId = new JceKeyTransRecipientId(recvCert[i]);
                    RecipientInformationStore recipients = ep.getRecipientInfos();
                    recipient = recipients.get(recId);
                    if (recipient != null) {
                        break;
                    }
                }

                // No certificate in the chain matched any recipient, which is reported as
                // CMS_ERROR.
                if (recipient == null) {
                    throw new CMSException("RecipientInformation doesn't exist");
                }

                checkIfDecryptThreadCancelled();
                // The private key unwraps the content key through the BC provider registered in
                // the static block.
                JceKeyTransRecipient jceRecipient = new JceKeyTransEnvelopedRecipient(recvPriv);
                jceRecipient.setProvider("BC");

                // The content is decrypted as this stream is read, so copyStream below does the
                // actual decryption.
                CMSTypedStream recData = recipient.getContentStream(jceRecipient);
                in = recData.getContentStream();
                checkIfDecryptThreadCancelled();
                SmimeUtilities.copyStream(in, output);
            } catch (CertificateException ce) {
                LogUtils.e("SmimeCryptoImpl", "CertificateException", ce);
                taskError = TaskError.PRIV_KEY_ERROR;
            } catch (CMSException cms) {
                LogUtils.e("SmimeCryptoImpl", "CMSException", cms);
                taskError = TaskError.CMS_ERROR;
            } catch (InterruptedException e) {
                LogUtils.e("SmimeCryptoImpl", "DecryptWorker is canceled");
                taskError = TaskError.GENERIC_ERROR;
            } catch (Exception e) {
                LogUtils.e("SmimeCryptoImpl", "Exception", e);
                taskError = TaskError.GENERIC_ERROR;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioex) {
                        LogUtils.e("SmimeCryptoImpl", "failed to close input stream");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onDecTaskCompleted(output, taskError);
            }
        }
    }

    /**
     * Unlike encrypt, invalid arguments do not throw. The listener, if present, is told
     * GENERIC_ERROR at once on the calling thread, and with no listener the call does nothing.
     * Otherwise it starts a DecryptWorker and returns before decryption finishes.
     */
    public void decrypt(InputStream source,
            String alias, OutputStream output, IOutputTask listener,
            Context ctx) throws NoSuchAlgorithmException, SecurityException {

        if (    source == null ||
                alias == null ||
                output == null ||
                listener == null ||
                ctx == null) {
            if (listener != null) {
                listener.onDecTaskCompleted(output, TaskError.GENERIC_ERROR);
            }
            return;
        }
        DecryptWorker decTask = new DecryptWorker(source, alias, output, listener, ctx);
        decTask.execute();
    }

    /**
     * Must be set before a decryption reaches its checks for them to take effect; null turns the
     * checks off.
     */
    public void setDecryptCancelable(SmimeController.Cancellable cancelable) {
        this.decryptCancelable = cancelable;
    }

    /**
     * Does nothing when no cancellable is set; otherwise the cancellable decides whether to throw
     * InterruptedException.
     */
    public void checkIfDecryptThreadCancelled() throws InterruptedException {
        if (this.decryptCancelable != null) {
            this.decryptCancelable.checkIfThreadCancelled();
        }
    }
}
