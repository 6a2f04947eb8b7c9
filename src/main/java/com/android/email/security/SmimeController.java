package com.android.email.security;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.BinaryTempFileBody;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.smime.IContact;
import com.android.smime.ICrypto;
import com.android.smime.IOutputTask;
import com.android.smime.ISignature;
import com.android.smime.SmimeContact;
import com.android.smime.SmimeCryptoImpl;
import com.android.smime.SmimeKeyStore;
import com.android.smime.SmimeSignature;
import com.android.smime.TaskError;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.SettableFuture;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

/**
 * SmimeController is a class to encrypt/decrypt email message. It will be used
 * in two case. One is for message view,  it will do decryption and verification.
 * Another is for message compose/reply/forward, it will do encryption and signature.
 */
public class SmimeController {
    private static final String TAG = "SmimeController";

    // Bodies smaller than this (5 MB) are processed in memory, larger ones through a cache file
    private static final long SMIME_MAX_INPUT_DATA_SIZE = 5242880L;

    // Bit set in the verification status when the signer certificate is trusted
    private static final int SIGN_TRUST_OK = 2;

    private static final int SMIME_ENCRYPTION_ERROR = 21;
    private static final int SMIME_SIGN_ERROR = 22;

    public interface Cancellable {
        public void checkIfThreadCancelled() throws InterruptedException;
    }

    /**
     * SmimeCallback is an interface for operations that may need to be stopped in the middle, and
     * also needs to respond to the events occurred in different steps.
     */
    public interface SmimeCallback extends Cancellable {

        //These callbacks are called when decryption starts, succeeds and fails.
        public void onDecryptStart();
        public void onDecryptOk();
        public void onDecryptFailed();

        //These callbacks are called when verification starts, fails, succeeds, or succeeds
        // with an untrusted signer.
        public void onVerifyStart();
        public void onVerifyError();
        public void onVerifyOk();
        public void onVerifyOkButNotTrust();
    }

    protected SmimeSignature mSignature;
    protected SmimeCryptoImpl mCrypto;
    protected SmimeKeyStore mKeyStore;

    SmimeController(SmimeSignature signatureImp, SmimeCryptoImpl cryptImp,
            SmimeKeyStore keystoreImp) {
        mSignature = signatureImp;
        mCrypto = cryptImp;
        mKeyStore = keystoreImp;
    }

    /**
     * Get the signature algorithm. There are possibly two sources, one is the account setting, the
     * other is from Exchange policy. 
     *
     * @param context the context
     * @param account the current account
     * @return The signature algorithm used in sign/verify
     */
    @VisibleForTesting
    ISignature.SignatureAlgorithm getSignatureAlgorithm(Context context, Account account) {
        SmimePolicies mSmimePolicies = SmimePolicies.instance(context, account);
        ISignature.SignatureAlgorithm algorithm = mSmimePolicies.getRequireSignedSmimeAlgorithm();
        if (algorithm == null ) {
            try {
                algorithm = ISignature.SignatureAlgorithm.valueOf(account.getSigningAlgorithm());
            } catch (IllegalArgumentException iaex) {
                LogUtils.e(TAG,
                        "getSignatureAlgorithm: " + account.getSigningAlgorithm() +
                                " algorithm not found");
            }
        }

        return algorithm;
    }

    /**
     * Get the encryption algorithm. There are possibly two sources, one is the account setting, the
     * other is from Exchange policy. 
     *
     * @param context the context
     * @param account the current account
     * @return The encryption algorithm used in encrypt/decrypt
     */
    @VisibleForTesting
    ICrypto.CryptoAlgorithm getCryptoAlgorithm(Context context, Account account) {
        SmimePolicies mSmimePolicies = SmimePolicies.instance(context, account);
        ICrypto.CryptoAlgorithm algorithm = mSmimePolicies.getRequireEncryptionSmimeAlgorithm();
        if (algorithm == null ) {
            try {
                algorithm = ICrypto.CryptoAlgorithm.valueOf(account.getEncryptionAlgorithm());
            } catch (IllegalArgumentException iaex) {
                LogUtils.e(TAG, "getCryptoAlgorithm: " + account.getEncryptionAlgorithm() +
                        " algorithm not found");
            }
        }

        return algorithm;
    }

    @VisibleForTesting
    MimeMessage decodeMessage(Context context, MimeMessage message,
            EmailContent.Message localMessage, SmimeController.SmimeCallback callback)
            throws MessagingException {
        String sender = getFromAddressFromMimeMessage(message);
        if (SmimeUtilities.isEnvelopedData(message)) {
            message = decryptMessage(context, message, localMessage, callback);
        }

        if (SmimeUtilities.isSigned(message)) {
            message = verifyMessage(context, message, localMessage, sender, callback);
        }

        return message;
    }

    /*
     * Reads the stored S/MIME file of the message and, when S/MIME is enabled, decrypts it if it
     * is encrypted and verifies it if it is signed. The returned message holds the decoded body;
     * it is null if the stored file can't be read.
     *
     * @param localMessage: local message whose stored S/MIME file is decoded
     */
    public MimeMessage getDecodedMimeMessage(Context context, EmailContent.Message localMessage,
            SmimeController.SmimeCallback callback) throws MessagingException, InterruptedException {

        MimeMessage decodedMimeMessage = null;
        Uri smimeFileUri = Uri.fromFile(SmimeUtilities.getSmimeFilename(context, localMessage.mAccountKey, localMessage.mId));
        InputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            File smimefile = new File(smimeFileUri.getPath());
            if (smimefile.canRead()) {
                fis = new BufferedInputStream(new FileInputStream(smimeFileUri.getPath()));
                decodedMimeMessage = new MimeMessage(fis);
                if (callback != null) {
                    callback.checkIfThreadCancelled();
                }
                if (SmimeUtilities.isSmimeEnabled()) {
                    decodedMimeMessage = decodeMessage(context, decodedMimeMessage,
                            localMessage, callback);
                }
            }
        } catch (IOException e) {
            // TODO: better error handling
            throw new MessagingException("Failed to decode smime message", e);
        } catch (OutOfMemoryError oe) {
            // Large messages may not fit in memory; report it as a decode failure.
            LogUtils.w(TAG, "Smime: Failed to decode large message.", oe);
            throw new MessagingException("Failed to decode smime message", oe);
        } finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(fis);
        }
        return decodedMimeMessage;
    }

    /**
     * Get the default signature algorithm
     */
    public ISignature.SignatureAlgorithm getDefaultSignatureAlgorithm(){
        return ISignature.SignatureAlgorithm.RSA_SHA1;
    }

    /**
     * Get the default crypt algorithm
     */
    public ICrypto.CryptoAlgorithm getDefaultCryptoAlgorithm(){
        return ICrypto.CryptoAlgorithm.TRIPLE_DES;
    }

    /**
     * Get the message digest algorithm name
     * @param context the application context
     * @param account the account information
     * @return return the name of the algorithm
     */
    public String getMessageDigestAlgorithm(Context context, Account account){
        String digestAlg = "unknown";
        ISignature.SignatureAlgorithm algorithm = getSignatureAlgorithm(context, account);
        if (algorithm != null) {
            digestAlg = mSignature.getDigitalSignatureName(algorithm);
        }
        return digestAlg;
    }

    /**
     * Check if the address has the S/MIME cert associated
     *
     * @param context the application context
     * @param address the address string which is used to check the cert associated
     * @param accountId the account that the address belonged
     * @return boolean
     */
    public boolean checkIfHasCertificates(Context context, String address, long accountId) {
        return checkIfHasCertificates(context, address, accountId, null);
    }

    /**
     * Check if the address has the S/MIME cert associated
     *
     * @param context the application context
     * @param address the address string which is used to check the cert associated
     * @param accountId the account that the address belonged
     * @param account: if not null,it will be used to get account's SMIME cert
     * @return boolean
     */
    public boolean checkIfHasCertificates(Context context, String address, long accountId,
            Account account) {
        boolean hasCerts = false;
        Certificate cert = null;
        //parse the address string
        Address[] parsedAddresses = Address.parse(address);
        if (parsedAddresses == null || parsedAddresses.length == 0) {
            return hasCerts;
        }
        try {
            //this performs a keystore lookup of the cert
            String email =  parsedAddresses[0].getAddress();
            if (email != null) {
                if (account != null && account.getEmailAddress().equalsIgnoreCase(email)) {
                    cert = mKeyStore.getAccountCertificate(context, account.getPrivateKeyAlias());
                } else {
                    cert = mKeyStore.getCertificate(email, context, accountId);
                }
                if (cert != null) {
                    hasCerts = true;
                }
            }
        } catch (CertificateException ce) {
            LogUtils.e(TAG, "MessagingException.SMIME_ENCRYPTION_ERROR: " + ce.getMessage());
        } catch (IllegalArgumentException iae) {
            LogUtils.e(TAG, "SMIME, bad email address : " + iae.getMessage());
        }
        return hasCerts;
    }

    private int verifyClearTextMessage(Context context, String sender,
            InputStream dataInputStream, InputStream signatureInputStream,
            EmailContent.Message localMessage) {
        try {
            final SettableFuture<Integer> future = SettableFuture.create();
            mSignature.toVerify(dataInputStream, signatureInputStream, sender,
                          new SmimeTaskOutput() {
                              @Override
                              public void onVerTaskCompleted(OutputStream os, TaskError error,
                                                             int verified) {
                                  super.onVerTaskCompleted(os, error, verified);
                                  future.set(verified);
                              }
                          },
                          context, localMessage);
            return future.get();
        } catch (SecurityException e) {
            LogUtils.e(TAG, e.toString());
        } catch (ExecutionException e) {
            LogUtils.e(TAG, e.toString());
        } catch (InterruptedException e) {
            LogUtils.e(TAG, e.toString());
        } finally {
            IOUtils.closeQuietly(dataInputStream);
            IOUtils.closeQuietly(signatureInputStream);
        }
        return 0;
    }

    /*
     * Return: >0 signature verified <=0 signature is not verified, or some error happen
     */
    private int verifyOpaqueMessage(Context context, String sender, InputStream inputStream,
            OutputStream outputStream, final EmailContent.Message localMessage) {
        try {
            final SettableFuture<Integer> future = SettableFuture.create();
            mSignature.toVerify(inputStream, sender, outputStream,
                          new SmimeTaskOutput() {
                              @Override
                              public void onVerTaskCompleted(OutputStream os, TaskError error,
                                                             int verified) {
                                  super.onVerTaskCompleted(os, error, verified);
                                  future.set(verified);
                              }
                          },
                          context, localMessage);
            return future.get();
        } catch (SecurityException e) {
            LogUtils.w(TAG, e.toString());
        } catch (ExecutionException e) {
            LogUtils.w(TAG, e.toString());
        } catch (InterruptedException e) {
            LogUtils.w(TAG, e.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return 0;
    }

    private boolean tryDecryptMessage(Context context, InputStream inputStream,
            OutputStream outputStream, String alias) {
        try {
            final SettableFuture<Boolean> future = SettableFuture.create();
            mCrypto.decrypt(inputStream, alias, outputStream,
                      new SmimeTaskOutput() {
                          @Override
                          public void onDecTaskCompleted(OutputStream os, TaskError error) {
                              super.onDecTaskCompleted(os, error);
                              future.set(error == null);
                          }
                      }, context);
            return future.get();
        } catch (SecurityException e) {
            LogUtils.e(TAG, e.toString());
        } catch (ExecutionException e) {
            LogUtils.e(TAG, e.toString());
        } catch (InterruptedException e) {
            LogUtils.e(TAG, e.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, e.toString());
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return false;
    }

    private byte[] getByteDataFromPart(Part inputPart) throws MessagingException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byteData;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            inputPart.writeTo(byteArrayOutputStream);
            byteArrayOutputStream.flush();
            byteData = byteArrayOutputStream.toByteArray();
        } catch (IOException ioException) {
            throw new MessagingException(ioException.getMessage(), ioException);
        } finally {
            IOUtils.closeQuietly(byteArrayOutputStream);
        }

        return byteData;
    }

    private MimeMessage verifyMessage(Context context, MimeMessage message,
            EmailContent.Message localMessage, String sender, SmimeController.SmimeCallback callback) {
        LogUtils.i(TAG, "verifyMessage");
        int verified = 0;
        InputStream sigInputStream = null;
        InputStream dataInputStream = null;
        OutputStream outputStream = null;
        try {
            if (callback != null) {
                callback.checkIfThreadCancelled();
            }
            Body body = message.getBody();
            if (body == null) {
                LogUtils.e(TAG, "Mime message body null");
                throw new MessagingException("Body null");
            }
            mSignature.setSignatureCancelable(callback);
            if (SmimeUtilities.isClearTextSigned(message)) {
                //Clear-text signed: get signature and data part
                Part signatureMultipartPart = getPartFromMultipart((Multipart)body, true);
                if (signatureMultipartPart == null) {
                     LogUtils.e(TAG, "No signature part");
                     throw new MessagingException("No signature part");
                }
                Body sigBody = signatureMultipartPart.getBody();
                if (sigBody == null) {
                    LogUtils.e(TAG, "No signatureBody part");
                    throw new MessagingException("No signatureBody part");
                }
                if (sigBody instanceof BinaryTempFileBody) {
                    BinaryTempFileBody signedBinaryTempFileBody = (BinaryTempFileBody)sigBody;
                    long sigBodySize = signedBinaryTempFileBody.getSize();
                    if (sigBodySize < SMIME_MAX_INPUT_DATA_SIZE) {
                        byte[] sigBytes = getByteDataFromBody(sigBody);
                        ByteArrayInputStream bais = new ByteArrayInputStream(sigBytes);
                        sigInputStream = new Base64InputStream(bais, Base64.DEFAULT);
                    } else {
                        sigInputStream = signedBinaryTempFileBody.getRawInputStream();
                    }
                } else {
                    LogUtils.e(TAG, "SigBody not a BinaryTempFileBody instance");
                    throw new MessagingException("SigBody not a BinaryTempFileBody instance");
                }

                if (sigInputStream != null) {
                    Part dataPart = getPartFromMultipart((Multipart)body, false);
                    if (dataPart == null) {
                        LogUtils.e(TAG, "No data part");
                        throw new MessagingException("No data part");
                    }
                    byte[] dataBytes = getByteDataFromPart(dataPart);
                    dataInputStream = new ByteArrayInputStream(dataBytes);
                    if (callback != null) {
                        callback.onVerifyStart();
                        callback.checkIfThreadCancelled();
                    }
                    verified = verifyClearTextMessage(context, sender, dataInputStream, sigInputStream,
                            localMessage);
                    LogUtils.i(TAG, "verified result: " + verified);
                }
            } else if (SmimeUtilities.isOpaqueSigned(message)) {
                //Opaque signed: the signed data wraps the content
                long sigBodySize;
                if (body instanceof BinaryTempFileBody) {
                    BinaryTempFileBody signedBinaryTempFileBody = (BinaryTempFileBody)body;
                    sigBodySize = signedBinaryTempFileBody.getSize();
                    if (sigBodySize < SMIME_MAX_INPUT_DATA_SIZE) {
                        byte[] sigBytes = getByteDataFromBody(body);
                        if (null == sigBytes) {
                            LogUtils.e(TAG, "Signature null");
                            throw new MessagingException("Signature null");
                        }
                        ByteArrayInputStream bais = new ByteArrayInputStream(sigBytes);
                        sigInputStream = new Base64InputStream(bais, Base64.DEFAULT);
                        outputStream = new ByteArrayOutputStream(1024);
                    } else {
                        sigInputStream = signedBinaryTempFileBody.getRawInputStream();
                        File outputFile = getCacheFile(context, localMessage.mId);
                        outputStream = new FileOutputStream(outputFile);
                    }
                } else {
                    LogUtils.e(TAG, "Body not a BinaryTempFileBody instance");
                    throw new MessagingException("Body not a BinaryTempFileBody instance");
                }
                if (callback != null) {
                    callback.onVerifyStart();
                    callback.checkIfThreadCancelled();
                }
                verified = verifyOpaqueMessage(context, sender, sigInputStream,
                        outputStream, localMessage);
                outputStream.close();
                if (verified > 0) {
                    InputStream bin = null;
                    try {
                        if (sigBodySize < SMIME_MAX_INPUT_DATA_SIZE){
                            bin = new ByteArrayInputStream(((ByteArrayOutputStream)outputStream).toByteArray());
                        } else {
                            File outputFile = getCacheFile(context, localMessage.mId);
                            FileInputStream fileInputStream = new FileInputStream(outputFile);
                            bin = new BufferedInputStream(fileInputStream);
                        }
                        if (callback != null){
                            callback.checkIfThreadCancelled();
                        }
                        message = new MimeMessage(bin);
                    } finally {
                        if (bin != null){
                            bin.close();
                        }
                    }
                }
            }
            if (verified > 0) {
                localMessage.setSignatureVerifySuccess();
                if ((verified & SIGN_TRUST_OK) == 0) {
                    if (callback != null) {
                        callback.onVerifyOkButNotTrust();
                    }
                } else if (callback != null) {
                    callback.onVerifyOk();
                }
            } else {
                localMessage.setSignatureVerifyFailure();
                if (callback != null) {
                    callback.onVerifyError();
                }
            }
        } catch (MessagingException mex) {
            localMessage.setSignatureVerifyFailure();
            if (callback != null) {
                callback.onVerifyError();
            }
        } catch (IOException ie) {
            localMessage.setSignatureVerifyFailure();
            if (callback != null) {
                callback.onVerifyError();
            }
        } catch (InterruptedException ie) {
            LogUtils.e(TAG, "verifyMessage is canceled");
            localMessage.setSignatureVerifyFailure();
            if (callback != null) {
                callback.onVerifyError();
            }
        } finally {
            IOUtils.closeQuietly(sigInputStream);
            IOUtils.closeQuietly(dataInputStream);
            IOUtils.closeQuietly(outputStream);

            //delete the cache file
            File outputFile = getCacheFile(context, localMessage.mId);
            if (outputFile.exists() && !outputFile.delete()) {
                LogUtils.e(TAG, "delete cached file failed!");
            }
        }
        return message;
    }

    private MimeMessage decryptMessage(Context context, MimeMessage encryptedMessage,
            EmailContent.Message localMessage, SmimeController.SmimeCallback callback) {
        LogUtils.i(TAG, "DecryptMessage start");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (callback != null){
                callback.checkIfThreadCancelled();
            }

            Account account = Account.getAccountForMessageId(context, localMessage.mId);
            if (null == account) {
                LogUtils.e(TAG, "No account for messageId " + localMessage.mId);
                throw new MessagingException("No account for messageId " + localMessage.mId);
            }

            Body body = encryptedMessage.getBody();
            if (null == body) {
                LogUtils.e(TAG, "MimeBody null");
                throw new MessagingException("MimeBody null");
            }

            long BodySize;
            if (body instanceof BinaryTempFileBody){
                BinaryTempFileBody binaryBody = (BinaryTempFileBody)body;
                BodySize = binaryBody.getSize();
                if (BodySize < SMIME_MAX_INPUT_DATA_SIZE) {
                    byte[] envBytes = getByteDataFromBody(body);
                    ByteArrayInputStream bais = new ByteArrayInputStream(envBytes);
                    inputStream = new Base64InputStream(bais, Base64.DEFAULT);
                    outputStream = new ByteArrayOutputStream(1024);
                } else {
                    inputStream = binaryBody.getRawInputStream();
                    File outputFile = getCacheFile(context, localMessage.mId);
                    outputStream = new FileOutputStream(outputFile);
                }
            } else {
                LogUtils.e(TAG, "BinaryTempFileBody cast exception");
                throw new MessagingException("BinaryTempFileBody cast exception");
            }

            if (callback != null) {
                callback.onDecryptStart();
            }
            mCrypto.setDecryptCancelable(callback);
            boolean decryptResult = tryDecryptMessage(context, inputStream, outputStream,
                    account.getPrivateKeyAlias());
            outputStream.close();
            if (!decryptResult) {
                localMessage.setDecryptedFailure();
                if (callback != null) {
                    callback.onDecryptFailed();
                }
            } else {
                InputStream bin = null;
                try {
                    if (BodySize < SMIME_MAX_INPUT_DATA_SIZE) {
                        bin = new ByteArrayInputStream(((ByteArrayOutputStream) outputStream).toByteArray());
                    } else {
                        try {
                            File outputFile = getCacheFile(context, localMessage.mId);
                            FileInputStream fileInputStream = new FileInputStream(outputFile);
                            bin = new BufferedInputStream(fileInputStream);
                        } catch (OutOfMemoryError e) {
                            //Fall back to an unbuffered stream if the buffer can't be allocated
                            bin = new FileInputStream(getCacheFile(context, localMessage.mId));
                        }
                    }
                    if (callback != null) {
                        callback.checkIfThreadCancelled();
                    }
                    encryptedMessage = new MimeMessage(bin);
                } finally {
                    if (bin != null) {
                        bin.close();
                    }
                }
                localMessage.setDecryptedSuccess();
                if (callback != null) {
                    callback.onDecryptOk();
                }
            }
        } catch (MessagingException mex) {
            localMessage.setDecryptedFailure();
            if (callback != null) {
                callback.onDecryptFailed();
            }
        } catch (FileNotFoundException fne) {
            LogUtils.e(TAG, "FileNotFoundException: ", fne);
            localMessage.setDecryptedFailure();
            if (callback != null) {
                callback.onDecryptFailed();
            }
        } catch (IOException ie) {
            LogUtils.e(TAG, "IOException: ", ie);
            localMessage.setDecryptedFailure();
            if (callback != null) {
                callback.onDecryptFailed();
            }
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "decryptMessage was canceled");
            localMessage.setDecryptedFailure();
            if (callback != null) {
                callback.onDecryptFailed();
            }
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);

            //delete the cache file
            File outputFile = getCacheFile(context, localMessage.mId);
            if (outputFile.exists() && !outputFile.delete()) {
                LogUtils.e(TAG, "delete cached file failed!");
            }
        }
        return encryptedMessage;
    }

    private File getCacheFile(Context context, long messageId){
        return new File(context.getCacheDir(), messageId + "_decrypt_output.tmp");
    }

    private IContact[] createContact(Context context, Address[] toAddresses, Account account) {
        SmimeContact[] contacts = new SmimeContact[toAddresses.length + 1];

        // The account itself is always the first contact, using its encryption key alias.
        contacts[0] = new SmimeContact();
        contacts[0].email = account.getEncryptKeyAlias();
        contacts[0].isAccountAddress = true;

        // Create message receiver contact. 
        for (int i = 0; i < toAddresses.length ; i++){
            SmimeContact contact = new SmimeContact();
            String toAddr = toAddresses[i].getAddress();
            if (account.getEmailAddress().equalsIgnoreCase(toAddr)
                    && !checkIfHasCertificates(context, toAddr, account.getId())) {
                // If the to address is the same as the account address
                // and the cert associated with the to address does NOT
                // exist in keystore, we use the account private key alias.
                contact.email = account.getPrivateKeyAlias();
                contact.isAccountAddress = true;
            } else {
                //otherwise, we use theirs
                contact.email = toAddr;
            }
            contacts[i+1] = contact;
        }
        return contacts;
    }

    private byte[] getByteDataFromBody(Body inputBody) throws MessagingException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byteData = null;

        if (null == inputBody) {
            return null;
        }

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            inputBody.writeTo(byteArrayOutputStream);
            byteArrayOutputStream.flush();
            byteData = byteArrayOutputStream.toByteArray();
        } catch (IOException ioException) {
            throw new MessagingException(ioException.getMessage(), ioException);
        } finally {
            IOUtils.closeQuietly(byteArrayOutputStream);
        }

        return byteData;
    }

    private Part getPartFromMultipart(Multipart bodyMultipart, boolean getSignatureBodyPart)
            throws MessagingException {
        Part returnPart = null;
        int count = bodyMultipart.getCount();

        for (int idx = 0; idx < count; ++idx) {
            BodyPart bodyPart = bodyMultipart.getBodyPart(idx);
            if (getSignatureBodyPart && SmimeUtilities.isClearTextSigned(bodyPart)) {
                returnPart = bodyPart;
                break;
            } else if (!getSignatureBodyPart && !SmimeUtilities.isClearTextSigned(bodyPart)) {
                returnPart = bodyPart;
                break;
            }
        }

        return returnPart;
    }

    private String getFromAddressFromMimeMessage(MimeMessage mimeMessage) throws MessagingException{
        String senderAddress = null;
        Address[] from = mimeMessage.getFrom();
        if (from != null && from.length > 0) {
            senderAddress = from[0].getAddress();
        }
        return senderAddress;
    }

    /**
     * Digitally sign the input stream and copy the result to the writer
     *
     * @param context the current application context
     * @param input input stream of the message content
     * @param fromAccount account to sign the message with
     * @param output writer object to write the result
     */
    public void signMessage(Context context, InputStream input, Account fromAccount, Writer output)
            throws MessagingException {
        OutputStream outputStream = null;
        try {
            outputStream = new org.apache.commons.io.output.ByteArrayOutputStream();
            final SettableFuture<Boolean> future = SettableFuture.create();
            mSignature.toSign(input, getSignatureAlgorithm(context, fromAccount),
                    fromAccount.getPrivateKeyAlias(), false, outputStream,
                          new SmimeTaskOutput() {
                              @Override
                              public void onSigTaskCompleted(OutputStream os, TaskError e) {
                                  if (e != null) {
                                      String message = "Unable to sign message: " + e.getDescription();
                                      future.setException(new Exception(message));
                                  }
                                  future.set(true);
                              }
                          },
                          context);
            future.get();
            String signedMessage = outputStream.toString();
            output.write(signedMessage);
        } catch (InvalidAlgorithmParameterException e) {
            throw new MessagingException(SMIME_SIGN_ERROR, e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new MessagingException(SMIME_SIGN_ERROR, e.getMessage(), e);
        } catch (ExecutionException e) {
            throw new MessagingException(SMIME_SIGN_ERROR, e.getMessage(), e);
        } catch (IOException e) {
            throw new MessagingException(SMIME_SIGN_ERROR, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new MessagingException(SMIME_SIGN_ERROR, e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Encrypt the input stream and write the Base64 encoded result to the output stream
     *
     * @param context the current application context
     * @param input input stream of the message content
     * @param fromAccount account whose settings and keys are used
     * @param output writer object, not used
     * @param toAddresses the email address of the message recipients
     * @param accountId the account Id
     * @param encryptedOutputStream stream receiving the encrypted result
     */
    public void encryptMessage(Context context, InputStream input, Account fromAccount,
                Writer output, Address[] toAddresses, long accountId, OutputStream encryptedOutputStream)
                    throws MessagingException {
        Base64OutputStream mBase64OS = null;
        try {
            final SettableFuture<Boolean> future = SettableFuture.create();
            IContact[] contacts = createContact(context, toAddresses, fromAccount);
            mBase64OS = new Base64OutputStream(encryptedOutputStream, Base64.NO_CLOSE);
            mCrypto.encrypt(input, getCryptoAlgorithm(context, fromAccount), contacts, mBase64OS,
                            new SmimeTaskOutput() {
                                @Override
                                public void onEncTaskCompleted(OutputStream os, TaskError e) {
                                    if (e != null) {
                                        future.setException(new Exception(e.getDescription()));
                                    }
                                    future.set(true);
                                }
                            },
                            context, accountId);
            future.get();
            mBase64OS.close();
        } catch (NoSuchAlgorithmException e) {
            throw new MessagingException(SMIME_ENCRYPTION_ERROR, e.getMessage(), e);
        } catch (SecurityException e) {
            throw new MessagingException(SMIME_ENCRYPTION_ERROR, e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new MessagingException(SMIME_ENCRYPTION_ERROR, e.getMessage(), e);
        } catch (ExecutionException e) {
            throw new MessagingException(SMIME_ENCRYPTION_ERROR, e.getMessage(), e);
        } catch (IOException e) {
            throw new MessagingException(SMIME_ENCRYPTION_ERROR, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new MessagingException(SMIME_ENCRYPTION_ERROR, e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(mBase64OS);
            IOUtils.closeQuietly(encryptedOutputStream);
        }
    }

    /**
     * Saves a certificate chain to keystore
     * @param cChain the certificate chain to save
     * @param emailAddress the email address associated with the chain
     * @param context the current application context
     * @param accountId the account Id
     */
    public void saveCertificateChain(X509Certificate[] cChain, String emailAddress,
            Context context, long accountId ) throws CertificateException {
        mSignature.saveCertificateChain( cChain, emailAddress, context, accountId );
    }

    /**
     * Remove the certificate from keystore
     *
     * @param emailAddress the email address associated with the chain
     * @param context the current application context
     * @param accountId the account Id
     */
    public void removeCertificateChain(String emailAddress,
            Context context, long accountId ) throws CertificateException {
        mSignature.removeCertificateChain( emailAddress, context, accountId );
    }

    /**
     * Retrieves a certificate chain from the keystore
     * @param emailAddress the email address associated with the chain
     * @param context the current application context
     * @param accountId the account Id
     * @return returns the certificate chain associated with 'emailAddress'
     */
    public X509Certificate[] getCertificateChain(String emailAddress, Context context, long accountId ) 
            throws CertificateException {
        return mSignature.getCertificateChain(emailAddress,context, accountId);
    }

    /**
     * Delete the keystore file of the account
     * @param accountId the account Id
     */
     public static void deleteKeystoreFile(Context context, long accountId){
        File keyStorePath = SmimeKeyStore.getKeyStoreFile(context, accountId);
        if(keyStorePath != null && keyStorePath.exists()){
            if(keyStorePath.delete()){
                LogUtils.w(TAG,"File delete success ");
            }
        }
    }
     
     public static X509Certificate getCertByMessageId(Context context, long accountId, long messageId) {
         X509Certificate cert = null;
         File file = SmimeSignature.getCertFileName(context, accountId, messageId);
         InputStream is = null;
         try {
             CertificateFactory cf = CertificateFactory.getInstance("X.509");
             is = new FileInputStream(file);
             cert =  (X509Certificate)cf.generateCertificate(is);
         } catch (FileNotFoundException fne) {
             LogUtils.e(TAG, "FileNotFoundException: ", fne);
         } catch (CertificateException ce) {
             LogUtils.e(TAG, "CertificateException: ", ce);
         } finally {
             IOUtils.closeQuietly(is);
         }
         return cert;
     }
     
     private static class SmimeTaskOutput implements IOutputTask {
          /**
           * Logs the verification error, if any
           * @param output output stream of the message content
           * @param error TaskError object on error occurred
           * @param result the verification status
           */
          public void onVerTaskCompleted(OutputStream output, TaskError error, int result) {
              if (error != null) {
                  LogUtils.d(TAG, "onVerTaskCompleted: " + error.toString());
              }
              //TODO:Save result status to new column of message table in database
              //TODO:Display status to the user after showing message
          }

          public void onSigTaskCompleted(OutputStream output, TaskError error) {
              if (error != null) {
                  LogUtils.d(TAG, "onSigTaskCompleted: " + error.toString());
              }
          }

          public void onDecTaskCompleted(OutputStream output, TaskError error) {
              if (error != null) {
                  LogUtils.d(TAG, "onDecTaskCompleted: " + error.toString());
              }
          }
          
          public void onEncTaskCompleted(OutputStream output, TaskError error) {
              if (error != null) {
                  LogUtils.d(TAG, "onEncTaskCompleted: " + error.toString());
              }
          }
     }
}
