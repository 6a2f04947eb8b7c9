/*
 * Builds and takes apart S/MIME mail by writing MIME content to temporary files in the cache
 * directory and handing those files to native PKCS#7 sign, encrypt, decrypt and verify routines.
 * On the outgoing side, signMessage and encryptMessage take the lock, run the native call, and
 * then write plain address, subject, date and receipt headers from a Message onto the caller's
 * stream, followed by the native output bytes. On the incoming side, decryptMessage tries three
 * layouts in turn (decrypt-first, a plain multipart, an opaque signature), and parseSignedMessage
 * handles mail that is only signed. Both hand the resulting MimeMessage to handleBodyPart, which
 * walks the part tree recursively and fills a Message with flags, body text, signer certificates
 * and attachment references. Verification first gathers the device CA certificates as PEM into the
 * shared pemBytes list.
 */
package com.android.emailcommon.smime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Base64;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Log;
import com.sec.android.smimeutil.NativeSMIMEHelper;
import com.sec.android.smimeutil.SMIMEException;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;

/**
 * Instance state is the S/MIME provider name, the context used for cache files and package
 * lookups, the encrypt/sign lock and the pemBytes list that verification fills. Only the set of
 * registered provider names is static and shared by all instances.
 */
public class SMIMEHelper {


    private static final String TAG = SMIMEHelper.class.getSimpleName();
    private static SMIMEHelper _instance = null;

    /**
     * Option strings for signing digests, written with a leading dash. Which one is used is chosen
     * by the caller and passed through to the native sign call as a plain string.
     */
    public static final String[] SIGNING_ALGORITHMS = {
        "-sha1",
        "-md5",
        "-sha-256",
        "-sha-384",
        "-sha-512",
    };

    /**
     * Option strings for the content cipher, passed to the native encrypt call. encryptMessage
     * falls back to "-des3", the first entry here, when it is given null.
     */
    public static final String[] ENCRYPTION_ALGORITHMS = {
        "-des3",
        "-des",
        "-aes-128",
        "-aes-256",
    };

    /**
     * Static, so a provider name recorded by one instance makes isProviderRegistered true for
     * every later instance in the process.
     */
    private static HashSet<String> mProviderRegistered = new HashSet<String>();

    /**
     * Per instance: it serializes signMessage and encryptMessage on the same helper, but two
     * helper objects can run native calls at the same time.
     */
    private final Lock encryptLock = new ReentrantLock();

    /**
     * Defaults to AndroidOpenSSL. Only the three-argument constructor replaces it.
     */
    private String SMIME_PROVIDER_NAME = "AndroidOpenSSL";

    private SmartCardEmailPolicy mSCEmailPolicy = null;

    private Context mContext = null;

    /**
     * Each constructor stores the context, which is later used for getCacheDir and
     * getPackageManager. Each one then runs provider registration for the current
     * SMIME_PROVIDER_NAME.
     */
    public SMIMEHelper(Context c) {
        mContext = c;
        registerProviderIfNecessary();
    }

    public SMIMEHelper(Context c, Account account) {
        mContext = c;

        registerProviderIfNecessary();
    }

    /**
     * The provider must be set before registerProviderIfNecessary runs, because registration reads
     * SMIME_PROVIDER_NAME. Passing an empty or null name makes registration do nothing.
     */
    public SMIMEHelper(Context c, String provider) {
        mContext = c;
        SMIME_PROVIDER_NAME = provider;
        registerProviderIfNecessary();
    }

    /**
     * Linear scan of the static set. Null entries are skipped, and a miss is logged before
     * returning false.
     */
    private boolean isProviderRegistered(String providerName) {
        for (String s : mProviderRegistered) {
            if (s != null && s.equals(providerName))
                return true;
        }
        Log.d("Email", "SMIMEHelper provider is not registered : " + providerName);
        return false;
    }

    /**
     * Concatenates the arrays in argument order, skipping null arrays and keeping duplicates; a
     * null varargs array yields an empty result. Example: [a, b], null, [c] gives [a, b, c].
     */
    public static Address[] joinAddresses(Address[]... addresses) {
        ArrayList<Address> ret = new ArrayList<Address>();
        if (addresses != null)
        {
            for (Address[] address : addresses) {
                if (address != null)
                    ret.addAll(Arrays.asList(address));
            }
        }
        return ret.toArray(new Address[0]);
    }
    /**
     * Looks the name up among the installed java.security providers and records it when found. The
     * second check records it even when no installed provider matches. Either way the name is in
     * the set afterwards, so later instances skip the scan entirely.
     */
    private void registerProviderIfNecessary()
    {
        if (!TextUtils.isEmpty(SMIME_PROVIDER_NAME))
        {
            if (!isProviderRegistered(SMIME_PROVIDER_NAME))
            {
                Provider[] providers = Security.getProviders();
                for (int i = 0; i < providers.length; i++)
                {
                    if (providers[i].getName().equals(SMIME_PROVIDER_NAME))
                    {
                        mProviderRegistered.add(SMIME_PROVIDER_NAME);
                        break;
                    }
                }

                if (!isProviderRegistered(SMIME_PROVIDER_NAME))
                {
                    mProviderRegistered.add(SMIME_PROVIDER_NAME);
                }
            }
        }
    }

    /**
     * Signs the MIME content in tempFile and writes the headers from msg followed by the signed
     * output to os. Every failure is caught and printed, so nothing is thrown or returned, and os
     * may end up empty or partly written. The caller keeps ownership of tempFile and os; neither
     * is deleted or closed here.
     */
    public void signMessage(Context appContext, /* this contains headers information */ Message msg, 
            PrivateKey privKey, X509Certificate certificate, String signingAlgorithm,
            OutputStream os, File /* File containing mime message */ tempFile,
            boolean opaqueSign, String alias) {
        Log.i(TAG, "signMessage: signingAlgorithm:  " + signingAlgorithm);
        File tempUnEncryptedFile = null;
        File mimeInput = null;

        FileInputStream encryptedInputStream = null;
        BufferedOutputStream outSmimeMsg = null;
        // Held from here until the finally block, so the temporary files and the native call are
        // never shared between two concurrent sign or encrypt calls on this instance.
        encryptLock.lock();

        System.out.println("BoringSSL Test - Signing Done here!!");
        try {
            // Two temporary files in the cache directory: one receives the native signer's output
            // and the other the re-serialized input. Both are deleted in finally whatever the
            // outcome.
            tempUnEncryptedFile = File.createTempFile("eas_signed", "tmp", mContext.getCacheDir()); 

            mimeInput = File.createTempFile("eas_src", "tmp", mContext.getCacheDir()); 
            byte[] certByte = CertificateUtil.convertToPem(certificate);
            List<byte[]> ignore_keys = null;

            encryptedInputStream = new FileInputStream(tempFile);
            // Parses tempFile and writes it back out into mimeInput. The native signer therefore
            // reads the MimeMessage's own serialization of the content, not the raw caller bytes.
            MimeMessage skeletonMsg = new MimeMessage(new BufferedInputStream(encryptedInputStream, 32768));
            outSmimeMsg = new BufferedOutputStream(new FileOutputStream(mimeInput), 32768);

            skeletonMsg.writeTo(outSmimeMsg);

            long resSign = 0;

            PackageManager pm = mContext.getPackageManager();
            // The native call takes the uid of the mail package, looked up through PackageManager.
            // If that package is not found, the NameNotFoundException lands in the generic catch
            // and signing is skipped.
            int uid = pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).uid;

            resSign = NativeSMIMEHelper.openSSLPKCS7Sign(mimeInput, tempUnEncryptedFile, privKey,
                    certByte, ignore_keys, signingAlgorithm, opaqueSign, alias, uid, appContext);
            // Only a positive native result counts as failure. Zero or a negative value goes on to
            // write the output.
            if (resSign > 0)
            {
                throw (new Exception("Native Sign Returned wrong result: " + resSign));
            }

            // The input stream is closed before the variable is reused for the signed file, so the
            // finally block only has to close the second stream.
            encryptedInputStream.close();

            encryptedInputStream = new FileInputStream(tempUnEncryptedFile);

            // The writer is flushed but not closed, so os stays open for the raw copy and for the
            // caller. The flush must happen before IOUtils.copy, or buffered header characters
            // could reach os after the signed bytes.
            Writer writer = new OutputStreamWriter(os);
            writeMessageHeader(writer, msg);
            writer.flush();

            IOUtils.copy(new BufferedInputStream(encryptedInputStream, 32768), os);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(CertificateEncodingException cee) {
            cee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }catch (InvalidKeyException ike) {
            ike.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

        if (encryptedInputStream != null) {
                try {
                    encryptedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outSmimeMsg != null) {
                try {
                    outSmimeMsg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Temporary files are removed on success and on failure alike. tempFile itself belongs
            // to the caller and is left in place.
            if (tempUnEncryptedFile != null && tempUnEncryptedFile.exists()) {
                tempUnEncryptedFile.delete();
            }


            if (mimeInput != null && mimeInput.exists()) {
                mimeInput.delete();
            }

            // Unlocking is the last step, so the temporary files are gone before another sign or
            // encrypt call on this helper can start.
            encryptLock.unlock();
        }
    }

    /**
     * Encrypts bodyFile for every certificate in certificateList and writes the headers from msg
     * followed by the encrypted output to os. When sign is true, it signs first and encrypts the
     * signed result. Like signMessage, only OutOfMemoryError is rethrown; other failures are
     * logged and swallowed.
     */
    public void encryptMessage(Context appContext, /* this contains headers information */ Message msg,
            boolean sign,
            String encryptionAlgorithm, String signingAlgorithmName, PrivateKey privKey,
            X509Certificate certificate,
            ArrayList<X509Certificate> certificateList, OutputStream os, File bodyFile,
            boolean opaqueSign, String alias
            ) {
        Log.e(TAG,"encryptMessage() start");
 
        File tempEncryptedFile = null;
        FileInputStream encryptedInputStream = null;
        FileOutputStream fos = null;
        encryptLock.lock();

        try {
            if (null == encryptionAlgorithm)
                encryptionAlgorithm = "-des3";

            // Starts at -1, so only a positive native encrypt result is treated as an error by the
            // check below.
            long res = -1;
            if (sign)
            {
                File tempSignedFile = null;
                try
                {
                    // The signed intermediate lives only inside this block. The inner finally
                    // deletes it right after encryption, before the outer code opens the encrypted
                    // output.
                    tempSignedFile = File.createTempFile("eas_signed", "tmp", mContext.getCacheDir());

                    /* create signed object */
                    PackageManager pm = mContext.getPackageManager();
                    int uid = pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).uid;
                    // Holds the PEM encoding of the signer's certificate, which the native signer
                    // takes alongside the private key.
                    byte[] privateKey_byte = CertificateUtil.convertToPem(certificate);

                    // Encryption runs only when signing returns exactly zero. For any other value
                    // res keeps its earlier value and no encrypted file is created.
                    if (NativeSMIMEHelper.openSSLPKCS7Sign(bodyFile, tempSignedFile, privKey, privateKey_byte,
                            null, signingAlgorithmName, opaqueSign, alias, uid, appContext) == 0)
                    {
                        tempEncryptedFile = File.createTempFile("eas_signed_encrypted", "tmp",
                                appContext.getCacheDir()); 

                        /* create encrypted object */
                        List<byte[]> certPEMList = new ArrayList<byte[]>();
                        // Each recipient certificate becomes one PEM byte array. The native
                        // encrypt call receives them all together, so one encrypted output serves
                        // every recipient. An empty list still reaches the native call.
                        for (X509Certificate x : certificateList)
                        {
                            byte[] arrayCert = CertificateUtil.convertToPem(x);
                            certPEMList.add(arrayCert);
                        }
                        res = NativeSMIMEHelper.openSSLPKCS7encrypt(tempSignedFile, tempEncryptedFile,
                                certPEMList, encryptionAlgorithm);
                    }
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                } finally {
                    /* Delete tempSignedFile after Signing operatioon */
                    if (tempSignedFile != null && tempSignedFile.exists()) {
                        tempSignedFile.delete();
                    }
                }
            }
            else
            {
                // The unsigned path encrypts bodyFile directly, with no intermediate signed file.
                tempEncryptedFile = File.createTempFile("eas_encrypted", "tmp",
                        appContext.getCacheDir());

                List<byte[]> certPEMList = new ArrayList<byte[]>();
                for (X509Certificate x : certificateList)
                {
                    byte[] arrayCert = CertificateUtil.convertToPem(x);
                    certPEMList.add(arrayCert);
                }
                res = NativeSMIMEHelper.openSSLPKCS7encrypt(bodyFile, tempEncryptedFile,
                        certPEMList, encryptionAlgorithm);
            }

            // A positive value means the native encrypt step failed. The thrown exception is
            // caught by the generic handler below, so os receives nothing.
            if (res > 0)
            {
                Log.e(TAG, "Native Encryption failed due to an error: " + res);
                throw(new Exception("Native Encrypt/Sign Returned error."));
            }

            // Headers are written through a flushed but unclosed writer before the raw copy, for
            // the same ordering reason as in signMessage.
            encryptedInputStream = new FileInputStream(tempEncryptedFile);
            Writer writer = new OutputStreamWriter(os);
            writeMessageHeader(writer, msg);
            writer.flush();
            IOUtils.copy(new BufferedInputStream(encryptedInputStream, 32768), os);

        } catch (OutOfMemoryError oome) {

            // Logs Java and native heap figures to help diagnose large messages, then rethrows the
            // error so it is not swallowed like the other exceptions.
            Log.e(TAG, "After - Runtime.getRuntime().freeMemory() : "
                    + Long.toString(Runtime.getRuntime().freeMemory()));
            Log.e(TAG, "After - Runtime.getRuntime().maxMemory() : "
                    + Long.toString(Runtime.getRuntime().maxMemory()));
            Log.e(TAG, "After - Runtime.getRuntime().totalMemory() : "
                    + Long.toString(Runtime.getRuntime().totalMemory()));
            Log.e(TAG, "After - getNativeHeapAllocatedSize : "
                    + Long.toString(Debug.getNativeHeapAllocatedSize()));
            Log.e(TAG, "After - getNativeHeapFreeSize : "
                    + Long.toString(Debug.getNativeHeapFreeSize()));
            Log.e(TAG, "After - getNativeHeapSize : "
                    + Long.toString(Debug.getNativeHeapSize()));

            Log.e(TAG, "Exception caught in encryptMessage() :  " + oome.toString());

            throw oome;
        } catch (Exception ex) {

            // Any other failure, including the explicit native-error exception, is only logged.
            // The caller gets no exception and os may be empty.
            Log.e(TAG, "Exception caught: " + ex.getMessage());
            ex.printStackTrace();
        } finally {

            // The lock is released before the stream is closed and the temporary file deleted. fos
            // is never assigned in this method, so its close branch does not run.
            encryptLock.unlock();

            if (encryptedInputStream != null) {
                try {
                    encryptedInputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (tempEncryptedFile != null && tempEncryptedFile.exists()) {
                tempEncryptedFile.delete();
            }
        }
    }

    /**
     * Verifies the signed data in outmimefile against the device CA certificates. Returns the
     * signer certificates from the native verifier, and the caller passes smimeFile as null for a
     * detached signature. Every non-SMIME failure becomes an SMIMEException with the fixed type
     * 9999, while a native SMIMEException is rethrown with its original type.
     */
    private X509Certificate[] verify(File outmimefile, File smimeFile) throws SMIMEException{
    
        final Thread certFetchThread;
        // pemBytes is cleared so certificates from an earlier verification are not handed to this
        // one.
        pemBytes.clear();

        // Collect the installed CA certificates as PEM for the native verifier
        certFetchThread = new Thread() {
            // Runs on a separate thread that is joined right away, so the caller still blocks
            // until the whole AndroidCAStore has been read. A certificate that fails PEM
            // conversion is skipped, and the rest are still added.
            @Override public void run() {
                try {
                    KeyStore ks = KeyStore.getInstance("AndroidCAStore");
                    ks.load(null,null);
                    Enumeration<String> list =  ks.aliases();
                    while(list.hasMoreElements()) {
                        String alias = list.nextElement();
                        Log.e(TAG, "CA Cert Alias: " + alias);
                        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                        try {
                            byte[] pem = CertificateUtil.convertToPem(cert);
                            pemBytes.add(pem);
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        certFetchThread.start();
          try {
              // join makes the list complete before the native call reads it. If the wait is
              // interrupted, verification proceeds with whatever certificates had been added by
              // then.
              certFetchThread.join();
          } catch (InterruptedException e1) {
              e1.printStackTrace();
          }

        try {
             // The final false flag selects the non-opaque verification mode. tryOpaqueSignFormat
             // makes the same call with true.
             return NativeSMIMEHelper.openSSLPKCS7verify(outmimefile, smimeFile, pemBytes, false);
        }catch(SMIMEException e) {
            throw new SMIMEException(e.getType());
        }catch(CertificateEncodingException cve) {
            Log.i(TAG, "Signed Message Verification Failed.");
            cve.printStackTrace();
            throw new SMIMEException(9999);
        }catch(FileNotFoundException fne) {
            Log.i(TAG, "Signed Message Verification Failed.");
            fne.printStackTrace();
            throw new SMIMEException(9999);
        }catch(NullPointerException npe) {
            Log.i(TAG, "Signed Message Verification Failed.");
            npe.printStackTrace();
            throw new SMIMEException(9999);
        }catch(Exception e) {
            Log.i(TAG, "Signed Message Verification Failed.");
            e.printStackTrace();
            throw new SMIMEException(9999);
        }
    }
    
    /**
     * Plain holder that works in both directions. Parsing fills the flags, body text, signer
     * certificates and attachments, and writeMessageHeader reads the address, subject, id, date,
     * receipt and importance fields when writing outgoing headers.
     */
    public static class Message {
        public Address[] mTo;
        public Address[] mCC;
        public Address[] mBCC;
        public Address[] mReplyTo;
        public Address mFrom;
        public String mSubject;
        public String mBodyText;
        public String mHtmlBodyText;
        /**
         * Filled by handleAttachment in the order the parts are walked, depth first.
         */
        public ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();
        public boolean mIsHtml;
        public boolean mSigned;
        public boolean mEncrypted;
        public boolean mOpaqueSigned;
        public X509Certificate[] mSignerCerts;
        public boolean mVerified;
        public boolean mDelivery;
        public boolean mRead;
        public String mMessageID;
        /**
         * Kept as text and parsed by the Date(String) constructor in writeMessageHeader, so it
         * must be in a form that constructor accepts.
         */
        public String mDate;
        public String mImportance;
    }

    /**
     * Describes one attachment part; the part object itself is kept in mAttachmentBody rather than
     * a copy of its content.
     */
    public static class Attachment {
        public String mFileName;
        public Uri mUri;
        public int mSize;
        /**
         * Replaced by the first Content-Transfer-Encoding header value when the part has one.
         */
        public String mEncoding = "base64";
        public String mContentId;
        // flag to indicate if the attachment is attached to message body
        public int mIsInline;
        public Part mAttachmentBody;
    }

    /**
     * Recursive dispatcher on the lower-cased content type, matched with contains in a fixed
     * order: multipart, text, signature, application (signed-data, enveloped-data, named
     * attachment), then named attachment or message/rfc822. Because the tests use contains,
     * application/pkcs7-signature is caught by the signature branch before the application branch.
     * A part with no content type is skipped.
     */
    private void handleBodyPart(Part part, final Message message, PrivateKey key,
            X509Certificate certificate, String alias, int uid, Context appContext)
            throws IOException, RecipientIdNotFoundException, MessagingException, SMIMEException {

        String contentType = part.getContentType();
        if (contentType != null) {
            contentType = contentType.toLowerCase();
        } else {
            Log.d("SMIMEHelper", "contentType is Null!!!");
            return;
        }

        // The body of a multipart content type is assumed to be a Multipart, and the cast throws
        // otherwise.
        if (contentType.contains("multipart")) {
            Multipart multiPart = (Multipart)part.getBody();

            // Covers multipart/signed with a pkcs7-signature protocol. The mVerified guard stops a
            // nested signed part from being verified again once an outer signature has passed.
            if ((contentType.contains("pkcs7-signature")) && (message.mVerified == false)) {
                FileOutputStream tmpFile = null;
                File tmpFileobj = null;
                try {
                    message.mSigned = true;
                    tmpFileobj = File.createTempFile("eas_signed", "_tmp", mContext.getCacheDir());
                    tmpFile = new FileOutputStream(tmpFileobj);
                    part.writeTo(tmpFile);
                    // A null output file asks for detached verification of the serialized part. On
                    // success the signer certificates are stored. An empty result leaves mSigned
                    // true and mVerified false.
                    X509Certificate[] certs = verify(tmpFileobj, null);
                    if (certs != null && certs.length >= 1) {
                        message.mVerified = true;
                        message.mSignerCerts = certs;
                    }
                } catch (SMIMEException e) {
                    // The children are still walked before the failure is rethrown, so the caller
                    // receives body text and attachments together with the verification error.
                    handleMultipart(multiPart, message, key, certificate, alias, uid,
                            appContext);
                    throw new SMIMEException(e.getType());
                } catch (Exception ex) {
                    Log.d(TAG, "Exception caught: " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    if (tmpFile != null) {
                        tmpFile.close();
                    }
                    if (tmpFileobj != null && tmpFileobj.exists()) {
                        tmpFileobj.delete();
                    }
                }
            } // end if "pkcs7-signature"

            // Reached after verification succeeds, after a non-SMIME failure is swallowed, and for
            // any multipart that is not signed. Each child goes back through handleBodyPart, and
            // the signature child ends up in the signature branch, which only logs.
            handleMultipart(multiPart, message, key, certificate, alias, uid, appContext);

        } else if (contentType.contains("text")) {

            // A text part with a file name other than .p7m/.p7s becomes an attachment. A text part
            // without a name is read as body text.
            if (checkAttachment(part)) {
                /**
                 * if the attachment is a .txt file, let us make an attachment out of it instead of
                 * reading this part as inline text.
                 */
                handleAttachment(part, message);

            } else {
                String text = MimeUtility.getTextFromPart(part);
                // Each inline text part overwrites the flag, so the last one wins. With
                // multipart/alternative holding text/plain then text/html, both texts are kept and
                // mIsHtml ends true.
                message.mIsHtml = contentType.contains("html");
                if (message.mIsHtml) {
                    message.mHtmlBodyText = text;
                } else {
                    message.mBodyText = text;
                }
            }

        } else if ((contentType.contains("signature")) && (!checkAttachment(part)))  {
            // A signature part that is not a named attachment carries no content to keep; its
            // check is done at the multipart level.
            Log.d("SMIMEHelper", "Signature found!");
        } else if ((contentType.contains("application"))) {
            // Opaque signing (signed-data): the signed content sits inside the PKCS#7 object, so
            // verify writes the extracted MIME into src and that MIME is then parsed and walked
            // recursively.
            if ((contentType.contains("signed-data")) && (!checkAttachment(part))) {
                File tempSrc = File.createTempFile("eas_signed", "tmp", mContext.getCacheDir());
                FileOutputStream tmpMimeFile = new FileOutputStream(tempSrc);
                try {
                    part.writeTo(tmpMimeFile);
                } catch(IOException ioe) {
                    tmpMimeFile.close();
                    throw new IOException(ioe);
                }
                tmpMimeFile.close();
                File src = File.createTempFile("eas_verified", "tmp", mContext.getCacheDir());

                // Exceptions from verify propagate out of this method. In that case the temporary
                // files are not removed by this branch.
                X509Certificate[] certs = verify(tempSrc, src);
                if (certs != null && certs.length >= 1) {
                    message.mSigned = true;
                    message.mVerified = true;
                    message.mSignerCerts = certs;

                    /// Extract the signed content and handle it
                    FileInputStream srcStream = new FileInputStream(src);
                    // Parsing the extracted content fills body and attachments. Nested signed or
                    // encrypted layers are handled by the same recursion.
                    try {
                        MimeMessage res = new MimeMessage(srcStream);
                        handleBodyPart(res, message, key, certificate, alias, uid, appContext);
                    } finally {
                        srcStream.close();
                    }

                    if (src != null && src.exists()) {
                        src.delete();
                    }

                    if (tempSrc != null && tempSrc.exists()) {
                        tempSrc.delete();
                    }
                } else {
                    // The extracted content is still parsed and walked before the error is thrown,
                    // so the caller receives the message content marked as signed but not
                    // verified.
                    Log.i(TAG, "Opaque Siging Verification Failed.");
                    message.mSigned = true;
                    message.mVerified = false;
                    FileInputStream srcStream = null;
                    try {
                        srcStream = new FileInputStream(src);
                        MimeMessage res = new MimeMessage(srcStream);
                        handleBodyPart(res, message, key, certificate, alias, uid, appContext);
                    } finally {
                        if (srcStream != null) {
                            srcStream.close();
                        }
                        if (src != null && src.exists()) {
                            src.delete();
                        }

                        if (tempSrc != null && tempSrc.exists()) {
                            tempSrc.delete();
                        }
                    }
                    // Raised after cleanup so the caller sees a verification failure with the
                    // fixed type 9999 even though the content was filled in.
                    throw new SMIMEException(9999);

                }
            } else if ((contentType.contains("enveloped-data")) && (!checkAttachment(part))) {

                File tempUnencryptedFile = null, tempEncryptedFile = null;
                FileInputStream decryptedStream = null;
                FileOutputStream tmpMimeFile = null;

                try {
                    // Enveloped data: the part is serialized to one temporary file and the native
                    // decrypt writes the plaintext MIME into the other. Both files are deleted in
                    // finally.
                    tempUnencryptedFile = File.createTempFile("eas_", "tmp",
                            mContext.getCacheDir());
                    tempEncryptedFile = File.createTempFile("eas_", "tmp",
                            mContext.getCacheDir());

                    tmpMimeFile = new FileOutputStream(tempEncryptedFile);
                    part.writeTo(tmpMimeFile);

                    byte[] privateKeyEncoded = CertificateUtil.convertToPem(certificate);
                    // The false flag selects the non-ASN.1 decrypt mode, the opposite of tryAsn1.
                    // The certificate is passed as PEM next to the key, and a positive result
                    // means failure.
                    long r = NativeSMIMEHelper.openSSLPKCS7decrypt(tempEncryptedFile, tempUnencryptedFile,
                            key, privateKeyEncoded, false, alias, uid, appContext);
                    if (r > 0) {
                        Log.i(TAG, "JNI Decrypt failed: " + r);
                        throw new Exception("JNI Decrypt did not work!");
                    } else {
                        decryptedStream = new FileInputStream(tempUnencryptedFile);
                        MimeMessage res = new MimeMessage(decryptedStream);
                        handleBodyPart(res, message, key, certificate, alias, uid, appContext);
                    }
                } catch (SMIMEException e) {
                    // Only these two exception types reach the caller. Any other failure,
                    // including the native decrypt error, is printed and the part is left
                    // unprocessed.
                    throw e;
                } catch (RecipientIdNotFoundException e) {
                    throw e;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (tmpMimeFile != null) {
                        tmpMimeFile.close();
                    }
                    if (decryptedStream != null) {
                        decryptedStream.close();
                    }

                    if (tempEncryptedFile != null && tempEncryptedFile.exists()) {
                        tempEncryptedFile.delete();
                    }

                    if (tempUnencryptedFile != null && tempUnencryptedFile.exists()) {
                        tempUnencryptedFile.delete();
                    }

                }

            } else if (checkAttachment(part)) {

                // Other application types are kept only when they carry a file name other than
                // .p7m/.p7s; unnamed ones are dropped.
                handleAttachment(part, message);

            }

        } else if ((checkAttachment(part)) || contentType.contains("message/rfc822")) {
            // Catches named non-application parts and forwarded messages. A message/rfc822 part is
            // stored as an attachment even without a name.
            handleAttachment(part, message);
        }
    }

    /**
     * Variant used when the whole MIME message already exists as a file. For a signed multipart it
     * verifies that file directly instead of serializing the part again, and unlike handleBodyPart
     * it does not check mVerified first. Any non-multipart top level is handed to handleBodyPart.
     */
    private void handleBodyPartWithTempMimeMsg(
            Part part, File decrypted, final Message message, PrivateKey key, X509Certificate certificate,
            String alias, int uid, Context appContext)
            throws IOException, RecipientIdNotFoundException, MessagingException, SMIMEException {

        String contentType = part.getContentType();
        if (contentType != null) {
            contentType = contentType.toLowerCase();
        } else {
            Log.d("SMIMEHelper", "contentType is Null!!!");
            return;
        }

        if (contentType.contains("multipart")) {
            Multipart multiPart = (Multipart)part.getBody();

            if (contentType.contains("pkcs7-signature")) {
                message.mSigned = true;
                X509Certificate[] certs = null;
                try {
                    // decrypted must hold exactly the MIME that part was parsed from, because the
                    // signature is checked over that file's bytes.
                    certs = verify(decrypted, null);
                    if (certs != null && certs.length >= 1) {
                        message.mVerified = true;
                        message.mSignerCerts = certs;
                    }
                } catch (SMIMEException e) {
                    handleMultipart(multiPart, message, key, certificate, alias, uid,
                            appContext);
                    throw new SMIMEException(e.getType());
                } catch (Exception ex) {
                    Log.d(TAG, "Exception caught: " + ex.getMessage());
                    ex.printStackTrace();
                }
            } // end if "pkcs7-signature"

            // Children are walked after verification whether it succeeded or failed with a
            // non-SMIME error, so the content is filled in either way.
            handleMultipart(multiPart, message, key, certificate, alias, uid, appContext);
        } else {
            handleBodyPart(part, message, key, certificate, alias, uid, appContext);
        }
        
    }
    
    /**
     * True only for a part with a file name that contains neither "p7m" nor "p7s" anywhere. For
     * example, report.txt gives true, smime.p7m gives false, and an unnamed part gives false.
     */
    private boolean checkAttachment(Part part)
            throws MessagingException {
        boolean ret = false;
        String fileName = getFileName(part);
        if (fileName != null) {
            // filter .p7m and .p7s file extensions
            if (!(fileName.contains("p7m") || fileName.contains("p7s"))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Takes the filename parameter of Content-Disposition first and falls back to the name
     * parameter of Content-Type. Returns null when neither is present.
     */
    public String getFileName(Part part) throws MessagingException {
        String dispositionFilename = null;
        String contentType = null;

        String disposition = part.getDisposition();
        if (disposition != null) {
            // First, see if there is a "filename" attribute on the part
            dispositionFilename = MimeUtility.getHeaderParameter(disposition, "filename");
        }
        if (dispositionFilename == null) {
            // Try "name" instead
            contentType = part.getContentType();
            if (contentType != null) {
                 dispositionFilename = MimeUtility.getHeaderParameter(contentType, "name");
            }
        }

        return dispositionFilename;
    }

    /**
     * Records one attachment without reading its body. The file name comes from the path of the
     * X-MS-UrlCompName header when that header exists; otherwise it is the decoded header file
     * name, which can be null.
     */
    private void handleAttachment(Part part, final Message message) throws MessagingException {

        Attachment att = new Attachment();
        String UrlCompName = null;

        String[] values = part.getHeader("X-MS-UrlCompName");
        if (values != null && values.length != 0) {
            UrlCompName = values[0];
        }
        if (UrlCompName != null) {
            Uri url = Uri.parse(UrlCompName);
            att.mFileName = url.getPath();
        } else {
            att.mFileName = getFileName(part);
            att.mFileName = MimeUtility.decode(att.mFileName);
        }

        att.mSize = part.getSize();
        // Only the first Content-Transfer-Encoding value is used. Without the header the default
        // from the field stays in place.
        String[] headerValues = part.getHeader("Content-Transfer-Encoding");
        if (headerValues != null) {
            att.mEncoding = headerValues[0];
        }
        if (part.getHeader("Content-ID") != null) {
            String[] contentId = part.getHeader("Content-ID");
            if (contentId != null) {
                String cid = contentId[0];
                // Surrounding angle brackets are stripped, so <img1> becomes img1. The length
                // check keeps a lone "<" from being cut, while "<>" becomes an empty id.
                if (cid.length() >= 2 && cid.startsWith("<") && cid.endsWith(">")) {
                    cid = cid.substring(1, (cid.length() - 1));
                }
                att.mContentId = cid;
            }
        }
        /**
         * set mIsInline to 1, if the part headers contains Content-Disposition as inline
         */
        if (part.getHeader("Content-Disposition") != null) {
            String[] contentDispositionHeader = part.getHeader("Content-Disposition");
            if (contentDispositionHeader != null && contentDispositionHeader.length > 0) {
                // Tokens are compared exactly, without trimming or case folding. Only a token that
                // is exactly inline, usually the first before the first semicolon, sets the flag.
                String[] tokens = contentDispositionHeader[0].split(";");
                for (String val : tokens) {
                    if ("inline".equals(val)) {
                        att.mIsInline = 1;
                    }
                }
            }
        }
        /**
         * Set mIsInline to 1, if follwing conditions are satisfied.
         * 1) If the CID is not null.
         * 2) mIsInline() was not set to 1, from the previous step.
         */
        if ((att.mContentId != null) && (att.mIsInline != 1)) {
            // A part with any Content-ID is treated as inline even when its disposition did not
            // say so, since body HTML can refer to it by that id.
            att.mIsInline = 1;
        }
        /*
         * Here we don't want the mime body part to be streamed into memory, sincd we don't need it.
         * We just need to have a reference to the Part.
         */
        att.mAttachmentBody = part;
        // The Part reference is stored, so reading the attachment later depends on that part's
        // body remaining available.
        message.mAttachments.add(att);

    }

    /**
     * Visits the body parts in index order, each through handleBodyPart. An exception from one
     * child stops the loop, and the later children are not processed.
     */
    private void handleMultipart(Multipart part, final Message message, PrivateKey key,
            X509Certificate certificate, String alias, int uid, Context appContext)
            throws IOException, RecipientIdNotFoundException, MessagingException, SMIMEException {
        String contentType = part.getContentType();
        if (contentType != null) {
            contentType = contentType.toLowerCase();
        }

        int count = part.getCount();
        for (int i = 0; i < count; i++) {
            BodyPart bp = part.getBodyPart(i);
            handleBodyPart(bp, message, key, certificate, alias, uid, appContext);
        }
    }

    /**
     * Shared by verify and tryOpaqueSignFormat. Each clears it and refills it from the CA store on
     * a worker thread before the native call reads it.
     */
    List<byte[]> pemBytes = new ArrayList<byte[]>();

    /**
     * First decryptMessage attempt: decrypts the whole file as a PKCS#7 object. Returns true once
     * content has been processed and false on any non-SMIME failure, which lets decryptMessage
     * move on to the next layout. SMIME errors become a SignVerifyException that carries the
     * partly filled message.
     */
    private boolean tryAsn1(File InputFile, PrivateKey key, X509Certificate certificate,
            final Message message, String alias, int uid, Context appContext)
            throws RecipientIdNotFoundException, SignVerifyException {

        Log.d(TAG, "tryAsn1() start");
        boolean ret = false;
        FileInputStream fis = null;
        File mUnencryptedTempFile = null, mEncryptedTempFile = null;

        try {
            /// read tempFile and call decrypt
            mUnencryptedTempFile = File.createTempFile("eas_", "tmp", mContext.getCacheDir());
            byte[] privateKeyEncoded = CertificateUtil.convertToPem(certificate);
            long retFromJNI = NativeSMIMEHelper.openSSLPKCS7decrypt(InputFile, mUnencryptedTempFile,
                                        key, privateKeyEncoded, true, alias, uid, appContext);
            // A positive native result is thrown as a plain exception and lands in the generic
            // catch below, so the method returns false rather than failing.
            if (retFromJNI > 0) {
                throw ((new Exception("JNI Decrypt did not work!: " + retFromJNI)));
            }
            fis = new FileInputStream(mUnencryptedTempFile); 
            MimeMessage res = new MimeMessage(fis);
            // Some senders wrap a signed object as base64 inside the decrypted MIME. That wrapped
            // body is decoded to a second file and checked as an opaque signature.
            if (isBBEncryptedMail(res) == true) {
                mEncryptedTempFile =  File.createTempFile("eas_", "tmp", mContext.getCacheDir());
                doSpecialHandlingforBB(res, mEncryptedTempFile);
                ret = tryOpaqueSignFormat(mEncryptedTempFile, key, certificate, message, alias, uid, appContext);
                // Returning from inside try still runs finally, so both temporary files are
                // removed after tryOpaqueSignFormat has finished reading them.
                return ret;
            } else {
                // The decrypted file is passed along so a multipart/signed payload can be verified
                // over its exact bytes.
                handleBodyPartWithTempMimeMsg(res, mUnencryptedTempFile, message, key,
                        certificate, alias, uid, appContext);
                ret = true;
            }
        } catch (SMIMEException e) {
            e.printStackTrace();
            throw new SignVerifyException(e.getType(), message);
        } catch (Exception ex) {
            // The log text says the message is not ASN.1, but this catch also receives parse and
            // recursion failures from after a successful decrypt.
            Log.d(TAG, "Message is not ASN.1 formatted");
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.dumpException(TAG, e);
                }
            }
            if (mUnencryptedTempFile != null && mUnencryptedTempFile.exists()) {
                mUnencryptedTempFile.delete();
            }

            if (mEncryptedTempFile != null && mEncryptedTempFile.exists()) {
                mEncryptedTempFile.delete();
            }
        }

        Log.d(TAG, "tryAsn1() end");
        return ret;
    }

    /**
     * Verifies InputFile as an opaque signature, using the device CA certificates as PEM. The
     * native call extracts the signed content into a temporary file, which is parsed and walked
     * like any other message. Returns false when no signer certificate comes back or on a
     * non-SMIME error.
     */
    private boolean tryOpaqueSignFormat(File InputFile, PrivateKey key, X509Certificate certificate,
            final Message message, String alias, int uid, Context appContext)
                    throws RecipientIdNotFoundException, SignVerifyException {

        boolean ret = false;
        Log.d(TAG, "tryOpaqueSignFormat() start");

        // Cleared for the same reason as in verify: the CA list is rebuilt for every attempt.
        pemBytes.clear();

        final Thread certFetchThread = new Thread() {
            @Override
            public void run() {
                try {
                    KeyStore ks = KeyStore.getInstance("AndroidCAStore");
                    ks.load(null, null);
                    Enumeration<String> list = ks.aliases();

                    while (list.hasMoreElements()) {
                        String alias = list.nextElement();
                        Log.e(TAG, "CA Cert Alias: " + alias);
                        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                        try {
                            byte[] pem = CertificateUtil.convertToPem(cert);
                            pemBytes.add(pem);
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        certFetchThread.start();
        try {
            // The thread is joined immediately, so the native call below always sees the finished
            // list, or a partial one if the wait was interrupted.
            certFetchThread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        File unEncryptedFile = null;
        FileInputStream fis = null;
        try {
            unEncryptedFile = File.createTempFile("eas_signed", "_tmp",
                    mContext.getCacheDir());
            boolean opaqueSignAttempt = true;
            // The true flag asks for opaque verification, which writes the extracted content into
            // unEncryptedFile.
            X509Certificate[] certs = NativeSMIMEHelper.openSSLPKCS7verify(InputFile, unEncryptedFile,
                    pemBytes, opaqueSignAttempt);
            // An empty or null result returns false without touching the message flags. finally
            // still deletes the temporary file.
            if (certs == null || certs.length < 1) {
                Log.d(TAG, "tryOpaqueSignFormat(): certs are empty");
                return false;
            }

            // Flags are set before the content is parsed, so they stay in the message even if the
            // walk below fails later.
            message.mVerified = true;
            message.mSignerCerts = certs;
            message.mSigned = true;
            message.mEncrypted = false;
            message.mOpaqueSigned = true;

            fis = new FileInputStream(unEncryptedFile);
            MimeMessage res = new MimeMessage(fis);
            // Passing unEncryptedFile lets a nested multipart/signed part be verified against the
            // extracted bytes.
            handleBodyPartWithTempMimeMsg(res, unEncryptedFile, message, key,
                    certificate, alias, uid, appContext); // Attachments and body content
            ret = true;
        } catch (SMIMEException e) {
            e.printStackTrace();
            throw new SignVerifyException(e.getType(), message);
        } catch (RecipientIdNotFoundException e) {
            Log.e(TAG, "Exception caught: certificate is not installed [RecipientIdNotFoundException]");
            throw new RecipientIdNotFoundException();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.dumpException(TAG, e);
                }
            }
            if (unEncryptedFile != null && unEncryptedFile.exists()) {
                unEncryptedFile.delete();
            }
        }

        Log.d(TAG, "tryOpaqueSignFormat() end");
        return ret;
    }

    /**
     * Second decryptMessage attempt: reads InputFile as plain MIME with no decrypt step. It
     * accepts it only when the top-level content type contains multipart, which covers mail that
     * is clear-signed but not encrypted.
     */
    private boolean tryOtherFormat(File InputFile, PrivateKey key, X509Certificate certificate,
            final Message message, String alias, int uid, Context appContext)
                    throws RecipientIdNotFoundException, SignVerifyException {

        Log.d(TAG, "tryOtherFormat() start");
        boolean ret = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(InputFile);
            MimeMessage res = new MimeMessage(fis);
            String contentType = res.getContentType();

            /**
             * Other format - contentType is always multipart/*
             */
            if (contentType != null) {
                contentType = contentType.toLowerCase();
                // Matching by contains accepts any multipart subtype, not only multipart/signed.
                if (contentType.contains("multipart")) {
                    handleBodyPartWithTempMimeMsg(res, InputFile, message, key,
                            certificate, alias, uid, appContext);
                    ret = true;
                } else {
                    // if contentType is undefined, we can't get multipart/signature
                    return false;
                }
            } else {
                // A missing content type also returns false, which sends decryptMessage on to the
                // opaque-signature attempt.
                return false;
            }
        } catch (RecipientIdNotFoundException e) {
            ret = false;
            Log.e(TAG, "Exception caught: certificate is not installed [RecipientIdNotFoundException]");
            throw new RecipientIdNotFoundException();
        } catch (SMIMEException e) {
            ret = false;
            e.printStackTrace();
            throw new SignVerifyException(e.getType(), message);
        } catch (Exception ex) {
            // Parse and I/O failures return false so the next layout is tried. Only the two S/MIME
            // exception types reach the caller.
            ret = false;
            Log.dumpException(TAG, ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(TAG, "tryOtherFormat() end ret = " + ret);
        return ret;
    }


    /**
     * Parses a message that is signed but not encrypted. The key, certificate, alias, uid and
     * context are passed as null or zero, so only verification and plain parsing are meant to
     * happen. Returns null on any failure other than SMIMEException, which becomes a
     * SignVerifyException carrying the partly filled message.
     */
    public Message parseSignedMessage(File inputFile) throws SignVerifyException {

        Message ret = null;
        Message tmp = null;
        FileInputStream fis = null;
        try {
            tmp = new Message();
            // mSigned is set up front, so the result reads as signed even when no signature part
            // is found.
            tmp.mSigned = true;
            fis = new FileInputStream(inputFile);
            MimeMessage bodyPart = new MimeMessage(fis);
            // The input file doubles as the exact-bytes source for verifying a top-level
            // multipart/signed message.
            handleBodyPartWithTempMimeMsg(bodyPart, inputFile, tmp, null, null, null, 0, null);
            ret = tmp;
        } catch (SMIMEException e) {
            ret = tmp;
            throw new SignVerifyException(e.getType(),ret);
        } catch (Exception ex) {
            // Any other exception leaves ret null, so callers must handle a null result.
            Log.e(TAG, "Exception caught: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                 } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Tries three layouts in a fixed order on the same file and the same Message: ASN.1 decrypt,
     * plain multipart, then opaque signature. The first that returns true supplies the result. The
     * order matters because tryAsn1 returns false rather than throwing when decryption fails.
     */
    public Message decryptMessage(File inputFile, PrivateKey key, X509Certificate certificate,
            String alias, Context appContext) throws RecipientIdNotFoundException, SignVerifyException{
        
        Message ret = null;
        Message tmp = new Message();
        try
        {

            PackageManager pm = mContext.getPackageManager();
            // The uid of the mail package is fetched once here and passed to every attempt. A
            // lookup failure falls into the generic catch and the method returns null.
            int uid = pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).uid;

            // Try parsing as ASN1.
            if (tryAsn1(inputFile, key, certificate, tmp, alias, uid, appContext))
            {
                // Successful decoded as ANS1
                Log.d(TAG, "IMF message - decrypted");
                ret = tmp;
            }
            else if (tryOtherFormat(inputFile, key, certificate, tmp, alias, uid, appContext))
            {
                // Message decrypted.
                ret = tmp;
                Log.d(TAG, "Other format - decrypted");
            }
            // Opaque sign is tried after the other formats
            else if (tryOpaqueSignFormat(inputFile, key, certificate, tmp, alias, uid, appContext))
            {
                ret = tmp;
                Log.d(TAG, "Opaque signed message - verified");
            } else {
                Log.d(TAG, "decryptMessage - failed");
                // No layout matched, which is reported as a missing recipient certificate.
                throw new RecipientIdNotFoundException();
            }
         } catch (SignVerifyException e) {
             // The exception is rebuilt with this method's message object attached, so callers
             // receive whatever content was filled in before verification failed.
             ret = tmp;
             throw new SignVerifyException(e.getType(),ret);
         } catch (RecipientIdNotFoundException e) {
            Log.e(TAG, "Exception caught in decryptMessage(): certificate is not installed [RecipientIdNotFoundException]");
            Log.dumpException(TAG, e);
            throw new RecipientIdNotFoundException();
        } catch (Exception ex) {
            // Other failures are only logged, and the method returns null.
            Log.e(TAG, "Exception caught: " + ex.getMessage());
            Log.dumpException(TAG, ex);
        }
        return ret;
    }

    /**
     * Writes the outgoing header block one CRLF-terminated line at a time. Each helper skips a
     * null or empty value, so absent fields produce no line. It does nothing if either argument is
     * null.
     */
    private void writeMessageHeader(Writer writer, Message message) throws IOException {
        
        if((writer == null) || (message == null)) return;
        
        // Address.pack turns each array into a packed string, which writeAddressHeader converts
        // back into header form and folds.
        writeAddressHeader(writer, "To", Address.pack(message.mTo));
        writeAddressHeader(writer, "From", Address.pack(new Address[] {
                    message.mFrom}));
        writeAddressHeader(writer, "Cc", Address.pack(message.mCC));
        writeAddressHeader(writer, "Bcc", Address.pack(message.mBCC));
        writeAddressHeader(writer, "Reply-To", Address.pack(message.mReplyTo));
        writeEncodedHeader2(writer, "Subject", message.mSubject);
        writeHeader(writer, "Message-ID", message.mMessageID);
        // Gives the usual mail header date form in US English: day name, day, month, year, time
        // and numeric zone offset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
                Locale.US);
        // Uses the deprecated Date(String) parser. An mDate it cannot parse, including null,
        // throws out of this method, and signMessage and encryptMessage then catch it.
        String date = dateFormat.format(new Date(message.mDate));

        writeHeader(writer, "Date", date);
        // Return-Receipt-To and Disposition-Notification-To both use the sender's own address,
        // requesting delivery and read receipts respectively.
        if (message.mDelivery)
        {
            writeAddressHeader(writer, "Return-Receipt-To", Address.pack(new Address[] {
                        message.mFrom}));
        }

        if (message.mRead)
        {
            writeAddressHeader(writer, "Disposition-Notification-To", Address.pack(new Address[] {
                        message.mFrom}));
        }

        writeHeader(writer, "Importance", message.mImportance);
    }

    /**
     * Writes one address header, skipping empty values. A packed string that packedToHeader turns
     * into null still yields a header line, with an empty value.
     */
    private static void writeAddressHeader(Writer writer, String name, String value)
            throws IOException
    {
        if ((value == null) || (value.length() <= 0))
        {
            return;
        }
        writer.append(name);
        writer.append(": ");
        value = Address.packedToHeader(value);
        if (value == null)
        {
            value = "";
        }
        // Folding starts after the header name plus ": ", so the first line length accounts for
        // the name. For To that offset is 4.
        writer.append(MimeUtility.fold(value, name.length() + 2));
        writer.append("\r\n");
    }

    /**
     * Writes the value as is, with no encoding or folding. Values are wrapped in angle brackets
     * only for a header named Content-ID.
     */
    private static void writeHeader(Writer writer, String name, String value) throws IOException {
        if ((value == null) || (value.length() <= 0))
        {
            return;
        }
        writer.append(name);
        writer.append(": ");
        if(name.equals("Content-ID"))
        {
            writer.append("<");
        }
        writer.append(value);
        if(name.equals("Content-ID"))
        {
            writer.append(">");
        }
        writer.append("\r\n");
    }

    /**
     * Encodes non-ASCII text and folds it, then removes every CRLF, so the value always stays on
     * one physical line. For Subject the fold offset is 9 (seven letters plus ": ").
     */
    private static void writeEncodedHeader2(Writer writer, String name, String value)
            throws IOException {
        if ((value == null) || (value.length() <= 0))
        {
            return;
        }
        writer.append(name);
        writer.append(": ");
        value = MimeUtility.foldAndEncode2(value, name.length() + 2).replaceAll("\r\n", "");
        writer.append(value);
        writer.append("\r\n");
    }

    /**
     * Reads the whole body of part into memory, base64-decodes it and writes the raw bytes to
     * outputMessageFile. On any failure, including invalid base64, the error is logged and the
     * file keeps whatever was written so far, often nothing.
     */
    private void doSpecialHandlingforBB(Part part,File outputMessageFile)
    {
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        if (part == null) {
            return;
        }
        try {
            Body body = part.getBody();
            if (body == null) {
                return;
            }
            baos = new ByteArrayOutputStream();
            body.writeTo(baos);
            // The decoded bytes are expected to be a complete PKCS#7 object for
            // tryOpaqueSignFormat to verify.
            byte[] decodedBytes = Base64.decode(baos.toByteArray(), Base64.DEFAULT);
            bos = new BufferedOutputStream(new FileOutputStream(outputMessageFile));
            bos.write(decodedBytes);
            bos.flush();
        } catch(Exception ex) {
            Log.dumpException(TAG, ex);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch(Exception e) {
                    Log.dumpException(TAG, e);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch(Exception e) {
                    Log.dumpException(TAG, e);
                }
            }
        }
    }

    /**
     * Returns true when the decrypted message itself carries a PKCS#7 object in a transfer
     * encoding, which tryAsn1 then unwraps. A null message or any header error gives false.
     */
    private boolean isBBEncryptedMail(MimeMessage res) {
        if (res != null) {
            try {
                boolean isBBCase = false;
                String contentTypeStr = res.getContentType();
                String contentEncodingType = null;
                // The Content-Transfer-Encoding header must be present in both accepted cases, and
                // only its first value is used.
                if(res.getHeader("Content-Transfer-Encoding") != null) {
                    contentEncodingType = res.getHeader("Content-Transfer-Encoding")[0];
                }
                if (contentTypeStr != null && contentEncodingType != null) {
                    // Both comparisons test the whole content-type string, ignoring case.
                    // application/x-pkcs7-mime is accepted with any encoding, while
                    // application/pkcs7-mime needs base64.
                    if (contentTypeStr.toLowerCase().equals("application/x-pkcs7-mime")) {
                        isBBCase = true;
                    } else if (contentTypeStr.toLowerCase().equals("application/pkcs7-mime") &&
                            contentEncodingType.toLowerCase().equals("base64")) {
                        isBBCase = true;
                    }
                }
                return isBBCase;
            } catch (Exception e) {
                Log.dumpException(TAG, e);
            }
        }
        return false;
    }
}
