/*
 * Signs and verifies S/MIME (CMS) data with Bouncy Castle, running each job on an AsyncTask and
 * reporting the result to an IOutputTask listener on the main thread. toSign maps the algorithm
 * enum to a JCA signature name. SignWorker then fetches the signer's chain and private key from
 * KeyChain by alias and streams the source through a CMS signed-data generator into a Base64 CRLF
 * wrapper around the output. toVerify starts a VerifyWorker, which parses detached (data plus
 * signature) or encapsulated input, matches each signer to a certificate from the message or from
 * the account's stored chain, checks the signature, then tries to link the signer to a trusted
 * root and reports a bit status. Chain storage goes to a new SmimeKeyStore on each call, and an
 * optional cancellable set on the outer instance lets verification stop between steps.
 */
package com.android.smime;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.CMSVerifierCertificateNotValidException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

public class SmimeSignature implements ISignature
{
    private static final String TAG = "SmimeSignature";
    /**
     * Replaced by the second constructor; VerifyWorker reads it only for the self-signed
     * certificate setting.
     */
    private SmimeSignatureConfig cfg = new SmimeSignatureConfig();

    /**
     * Runs once when the class loads, registering the provider that every later setProvider("BC")
     * call looks up by name.
     */
    static
    {
        try
        {
            Security.addProvider(new BouncyCastleProvider());
        }
        catch (NoClassDefFoundError e)
        {
            LogUtils.e(TAG, "NoClassDefFoundError", e.toString());
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "Exception", e.toString());
        }
    }

    public SmimeSignature()
    {
    }

    public SmimeSignature(SmimeSignatureConfig cfg)
    {
        this.cfg = cfg;
    }

    /**
     * Encapsulated form: the signature stream holds both content and signature, and the recovered
     * content is copied to output. Construction and launch errors become SecurityException; the
     * outcome arrives later through onVerTaskCompleted. With a null message the worker returns at
     * once, so the listener gets a null error and status 0.
     */
    public void toVerify(InputStream signature, final String email, final OutputStream output, final IOutputTask listener, final Context context, final EmailContent.Message message) throws IllegalArgumentException, SecurityException
    {
        if ((signature == null) || (email == null) || (output == null) || (listener == null) || (context == null))
        {
            throw new IllegalArgumentException("invalid param");
        }

        try
        {
            VerifyWorker verTask = new VerifyWorker(null, signature, email, output, listener, context, message);
            // AsyncTask requires execute() to be called on the main thread, and each worker
            // instance can run only once.
            verTask.execute();
        }
        catch (Exception e)
        {
           throw new SecurityException("security exception");
        }
    }

    /**
     * Detached form: data is the signed content and signature the separate CMS blob; no output
     * stream is passed, so the listener receives null as output.
     */
    public void toVerify(InputStream data, InputStream signature, final String email, final IOutputTask listener, final Context context, EmailContent.Message message) throws IllegalArgumentException, SecurityException
    {
        if ((data == null) || (signature == null) || (email == null) || (listener == null) || (context == null))
        {
            throw new IllegalArgumentException("invalid param");
        }

        try
        {
            VerifyWorker verTask = new VerifyWorker(data, signature, email, null, listener, context, message);
            verTask.execute();
        }
        catch (Exception e)
        {
           throw new SecurityException("security exception");
        }
    }

    /**
     * Returns lowercase digest names, so several algorithms share one result, e.g.
     * RSASSA_PSS_SHA256 and DSA_SHA256 both give "sha256"; any other enum value yields "unknown"
     * rather than an exception.
     */
    public String getDigitalSignatureName(SignatureAlgorithm alg)
    {
        switch (alg)
        {
            case RSA_SHA1:
            case DSA_SHA1:
                return "sha1";
            case DSA_SHA256:
            case RSA_SHA256:
            case RSASSA_PSS_SHA256:
                return "sha256";
            case RSA_SHA384:
                return "sha384";
            case RSA_SHA512:
                return "sha512";
            default:
                return "unknown";
        }
    }

    public void toSign(InputStream source, SignatureAlgorithm algorithm, String privKeyAlias, boolean encapsulateData,
                       OutputStream output, IOutputTask listener, Context context) throws IllegalArgumentException, InvalidAlgorithmParameterException, SecurityException
    {
        if ((source == null) || (algorithm == null) || (privKeyAlias == null) || (output == null) || (listener == null) || (context == null))
        {
            throw new IllegalArgumentException("invalid param");
        }

        String algorithmString = null;

        // Only the four RSA variants are accepted; DSA and PSS values are rejected before any
        // background work starts. Example: RSA_SHA256 becomes "SHA256withRSA", the name the signer
        // builder expects.
        switch (algorithm)
        {
            case RSA_SHA1:
                algorithmString = "SHA1withRSA";
                break;
            case RSA_SHA256:
                algorithmString = "SHA256withRSA";
                break;
            case RSA_SHA384:
                algorithmString = "SHA384withRSA";
                break;
            case RSA_SHA512:
                algorithmString = "SHA512withRSA";
                break;
            default:
                throw new InvalidAlgorithmParameterException("unsupported algorithm");
        }

        LogUtils.i(TAG, "algorithmString: " + algorithmString);

        try
        {
            SignWorker sigTask = new SignWorker(source, algorithmString, privKeyAlias, encapsulateData, output, listener, context);
            sigTask.execute();
        }
        catch (Exception e)
        {
           throw new SecurityException("security exception");
        }
    }

    /**
     * A new store object per call, so no keystore state is held by this class between calls.
     */
    SmimeKeyStore getSmimeKeyStore() {
        return new SmimeKeyStore();
    }

    public void removeCertificateChain(String emailAddress, Context context, long accountId)
            throws CertificateException {
        getSmimeKeyStore().removeCertificateChain(emailAddress, context, accountId);
    }

    /** {@inheritDoc} */
    @Override
    public void saveCertificateChain(X509Certificate[] certificateChain, String emailAddress, Context context, long accountId)
            throws CertificateException {
        getSmimeKeyStore().saveCertificateChain(certificateChain, emailAddress, context, accountId);
    }

    /** {@inheritDoc} */
    @Override
    public X509Certificate[] getCertificateChain(String account, Context context, long accountId) throws CertificateException {
        return getSmimeKeyStore().getCertificateChain(account, context, accountId);
    }

    /**
     * Shared by every worker of this instance through checkIfVerifyThreadCancelled; null means
     * verification cannot be cancelled.
     */
    private SmimeController.Cancellable verifyCancellable;

    public void setSignatureCancelable(SmimeController.Cancellable cancellable) {
        verifyCancellable = cancellable;
    }

    /**
     * Throws InterruptedException when the cancellable reports cancellation; VerifyWorker calls it
     * before parsing and before each signer check, and turns it into GENERIC_ERROR.
     */
    public void checkIfVerifyThreadCancelled() throws InterruptedException {
        if (verifyCancellable != null) {
            verifyCancellable.checkIfThreadCancelled();
        }
    }

    /**
     * One-shot signing task; taskError stays null on success and holds the first matching category
     * on failure, possibly overwritten by a close error.
     */
    private class SignWorker extends AsyncTask<Void, Void, Void>
    {
        private InputStream source;
        private String algorithm;
        private String alias;
        private boolean encapsulateData;
        private OutputStream output;
        private IOutputTask listener;
        private TaskError taskError;
        private Context context;

        public SignWorker(InputStream source, String algorithm, String alias, boolean encapsulateData,
                          OutputStream output, IOutputTask listener, Context context)
        {
            this.source = source;
            this.algorithm = algorithm;
            this.alias = alias;
            this.encapsulateData = encapsulateData;
            this.output = output;
            this.listener = listener;
            this.taskError = null;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... arg)
        {
            Base64OutputStream boutput = null;
            OutputStream signatureOutputStream = null;
            X509Certificate signerCert = null;
            PrivateKey privateKey;
            List<X509Certificate> certList;

            try
            {
                // NO_CLOSE keeps the caller's output open after boutput is closed, so the listener
                // can still use it; CRLF gives the line endings MIME bodies use.
                boutput = new Base64OutputStream(output, Base64.NO_CLOSE | Base64.CRLF);
                // KeyChain lookups block and may not run on the main thread, which is one reason
                // this work sits in doInBackground.
                X509Certificate[] signerChain  = KeyChain.getCertificateChain(context, alias);
                if ( signerChain == null ) {
                  throw new CertificateException("chain is null");
                }

                certList = new ArrayList<X509Certificate>();
                Collections.addAll(certList, signerChain);
                // The first chain entry is taken as the signing certificate that matches the
                // alias's private key.
                signerCert = signerChain[0];
                if (signerCert == null) {
                    LogUtils.w(TAG, "certificate is null");
                    throw new CertificateException("certificate is null");
                }

                privateKey = KeyChain.getPrivateKey(context, alias);
                if (privateKey == null) {
                    LogUtils.w(TAG, "private is null");
                    throw new CertificateException("private key is null");
                }

                /// in case of multiple certificates
                Store certs = new JcaCertStore(certList);

                SmimeSignedGenerator gen = new SmimeSignedGenerator();
                // The signer info ties the JCA algorithm name, the private key and the certificate
                // together, using the provider registered in the static block.
                gen.addSignerInfo2Generator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").
                        build(algorithm, privateKey, signerCert));
                // The whole chain is embedded so a recipient can build the path to a root without
                // holding the intermediates.
                gen.addCertificates2Generator(certs);

                CMSSignedDataStreamGenerator genTmp = gen.getGenerator();

                // With encapsulateData true the content is written inside the CMS structure; with
                // false only a detached signature is produced. The signer info is written when
                // this stream is closed.
                signatureOutputStream = genTmp.open(boutput, encapsulateData);
                SmimeUtilities.copyStream(source, signatureOutputStream);
            }
            catch (SecurityException e)
            {
                taskError = TaskError.SIGN_ERROR;
            }
            catch (CertificateExpiredException e)
            {
                taskError = TaskError.PUB_KEY_EXPIRED;
            }
            catch (CertificateNotYetValidException e)
            {
                taskError = TaskError.PUB_KEY_NOTVALID_YET;
            }
            catch (CertificateException e)
            {
                taskError = TaskError.PUB_KEY_ERROR;
            }
            catch (CMSException e)
            {
                taskError = TaskError.CMS_ERROR;
            }
            catch (KeyChainException e)
            {
                taskError = TaskError.GENERIC_ERROR;
            }
            catch (InterruptedException e)
            {
                taskError = TaskError.GENERIC_ERROR;
            }
            catch (OperatorCreationException e)
            {
                taskError = TaskError.GENERIC_ERROR;
            }
            catch (IOException e)
            {
                taskError = TaskError.GENERIC_ERROR;
            }
            finally
            {
                // Closing the CMS stream first makes it write the signer info into boutput; only
                // then may boutput be closed to flush the final Base64 block, otherwise the
                // signature would be cut off.
                if (signatureOutputStream != null)
                {
                    try
                    {
                        signatureOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        taskError = TaskError.GENERIC_ERROR;
                    }
                }

                if (boutput != null)
                {
                    try
                    {
                        boutput.close();
                    }
                    catch (IOException e)
                    {
                        taskError = TaskError.GENERIC_ERROR;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the main thread; output is passed back even on error and may then hold
            // partial data.
            if (listener != null)
            {
                listener.onSigTaskCompleted(output, taskError);
            }
        }
    }

    /**
     * Here alias holds the expected sender email, not a KeyChain alias.
     */
    private class VerifyWorker extends AsyncTask<Void, Void, Void>
    {
        private InputStream data;
        private InputStream source;
        private String alias;
        private OutputStream output;
        private IOutputTask listener;
        private TaskError taskError;
        private Context context;
        private EmailContent.Message message = null;
        // 0: failed, bit 1: signature verified, bit 2: chain trusted
        private int mVerifyStatus = 0;

        public VerifyWorker(InputStream data, InputStream source, String alias, OutputStream output, IOutputTask listener, Context context, EmailContent.Message message)
        {
            this.data = data;
            this.source = source;
            this.alias = alias;
            this.output = output;
            this.listener = listener;
            this.taskError = null;
            this.context = context;
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... arg)
        {
            InputStream contentInputStream = null;
            CMSSignedDataParser signatureParser = null;
            X509Certificate signerX509Certificate = null;
            Collection chain;
            String chainAlg;
            X509Certificate[] chainList;
            // Reset at the start of each run; bits are only ever added afterwards, so the listener
            // sees 0, 1 (signature valid, chain not trusted) or 3 (valid and trusted).
            mVerifyStatus = 0;

            // An account key of -1 means no account owns the message, so nothing is checked and
            // the listener gets status 0 with no error.
            if (message == null || message.mAccountKey == -1) {
                return null;
            }
            long accountId = message.mAccountKey;
            LogUtils.i(TAG, "VerifyWorker start");

            try
            {
                checkIfVerifyThreadCancelled();
                X509CertificateHolder cert;

                // Normalized once so the case-insensitive compare with the certificate address and
                // the stored-chain lookup use the same form.
                alias = SmimeUtilities.formatAndCheckEmail(alias);
               // Bouncy Castle's streaming parser computes digests while the content is read, so
               // the content must be drained before signer infos can be checked.
               if (data != null)
                {
                    CMSTypedStream contentStream = new CMSTypedStream(data);
                    signatureParser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(), contentStream, source);
                    CMSTypedStream as = signatureParser.getSignedContent();

                    if (as != null)
                    {
                        as.drain();
                    }
                }
                else
                {
                    // The content is copied to output while it is digested; drain consumes
                    // whatever the copy left unread.
                    signatureParser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(), source);
                    CMSTypedStream typedStream = signatureParser.getSignedContent();

                    if (typedStream != null)
                    {
                        contentInputStream = typedStream.getContentStream();
                        if (contentInputStream != null)
                        {
                            SmimeUtilities.copyStream(contentInputStream, output);
                            typedStream.drain();
                        }
                    }
                }
                // Certificates embedded in the message, searched by signer id below.
                Store certStore = signatureParser.getCertificates();
                signatureParser.getCRLs();
                // Signer infos are read only after the content has been fully consumed above.
                SignerInformationStore  signers = signatureParser.getSignerInfos();
                Iterator   it = signers.getSigners().iterator();
                SignerInformation   signer;

                while (it.hasNext())
                {
                   signer = (SignerInformation)it.next();
                   LogUtils.i(TAG, "get signers");
                   // The SID is the signer's issuer and serial or key identifier, so this yields
                   // the signer's own certificate if the message carries it.
                   Collection  certCollection = certStore.getMatches(signer.getSID());
                   X509Certificate[] existChainCerts = null;
                   try {
                       // The stored chain for this address and account is the fallback when the
                       // message has no matching certificate; a lookup failure only leaves it
                       // null.
                       existChainCerts = getCertificateChain(alias, context, message.mAccountKey);
                   } catch (CertificateException e) {
                       LogUtils.w(TAG, "Failed to get chain from storage, will save chain from message later");
                   }

                   Iterator certIt = certCollection.iterator();

                   if (certIt.hasNext())
                   {
                       cert = (X509CertificateHolder) certIt.next();
                       signerX509Certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(cert);

                       // When the certificate names an address it must equal the expected sender
                       // ignoring case; the SecurityException is caught by the outer handler as
                       // VERIFY_ERROR and ends the loop.
                       String addrFromCert = SmimeUtilities.getEmailAddressFromCertificate(signerX509Certificate);
                       if (addrFromCert != null) {
                            if (!alias.equalsIgnoreCase(addrFromCert)) {
                                LogUtils.w(TAG, "alias does not match address from certificate");
                                mVerifyStatus = 0;
                                throw new SecurityException("security exception");
                            }
                       }

                       // A null selector matches every entry, so the chain is all certificates in
                       // the message, the signer's included.
                       chain = certStore.getMatches(null);
                   } else if (existChainCerts != null) {
                       // Try to get existing chains from account
                       signerX509Certificate = existChainCerts[0];
                       // A stored chain is used as the signer's chain, with its first entry as the
                       // signer.
                       chain = Arrays.asList(existChainCerts);

                   } else {
                      LogUtils.w(TAG, "No Cert included: Unable to find matching certificate");
                      throw new SecurityException("security exception");
                   }

                   if ((signerX509Certificate == null) || (chain == null))
                   {
                     throw new CertificateException("Certificate is null");
                   }

                   // to save the certificate
                   saveCertificate(context, signerX509Certificate, accountId, message.mId);

                   try
                   {
                       checkIfVerifyThreadCancelled();

                       // A false result leaves the status at 0, which sends the loop to the early
                       // return below.
                       if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerX509Certificate)))
                       {
                           mVerifyStatus = 1;
                       }
                   }
                   catch (CMSVerifierCertificateNotValidException e)
                   {
                      taskError = TaskError.VERIFY_ERROR;
                      mVerifyStatus = 0;
                      LogUtils.e(TAG, "SecurityException", e);
                   }
                   catch (CMSException e)
                   {
                      taskError = TaskError.CMS_ERROR;
                      mVerifyStatus = 0;
                      LogUtils.e(TAG, "CMSException", e);
                   }
                   catch (SecurityException e)
                   {
                      taskError = TaskError.VERIFY_ERROR;
                      mVerifyStatus = 0;
                      LogUtils.e(TAG, "SecurityException", e);
                   }
                   catch (Exception e)
                   {
                      mVerifyStatus = 0;
                      taskError = TaskError.GENERIC_ERROR;
                      LogUtils.e(TAG, "Exception", e);
                   }
                   if (mVerifyStatus == 1) {
                       // Equal issuer and subject mark a self-signed signer; this branch never
                       // sets trust bit 2.
                       if (signerX509Certificate.getIssuerX500Principal().equals(
                                        signerX509Certificate.getSubjectX500Principal())) {
                           //self signed certificate
                           if (cfg.getEnableSelfSignedCerts() == false) {
                               LogUtils.e(TAG, "Self signed certificate not allowed: Verification failed");
                           }
                           // check if the cert is really OK
                           signerX509Certificate.verify(signerX509Certificate.getPublicKey());
                           chainList = new X509Certificate[1];
                           chainList[0] = signerX509Certificate;
                       } else {
                           // lets build chain from message and verify
                           X500Principal issuer = signerX509Certificate.getIssuerX500Principal();
                           int index = 0;
                           // One slot for the signer plus one per chain certificate, the most the
                           // walk can add. Example: message chain of leaf, intermediate and root
                           // gives 4 slots; the leaf goes first, the intermediate matches the
                           // leaf's issuer, the root matches next and ends the walk as
                           // self-signed, so index is 3.
                           X509Certificate certBuff[] = new X509Certificate[chain.size() + 1];
                           certBuff[index++] = signerX509Certificate;

                           boolean verificationComplete = false;
                           do {
                               boolean parentFound = false;
                               //use the chain for 2nd stage verification
                               Iterator tmpIt = chain.iterator();
                               while (tmpIt.hasNext()) {
                                   Object tmpCerth = tmpIt.next();
                                   // Message certificates are X509CertificateHolder objects while
                                   // a stored chain holds X509Certificate objects, so both forms
                                   // are accepted.
                                   X509Certificate tmpCert = (tmpCerth instanceof X509Certificate) ? (X509Certificate) tmpCerth : new  JcaX509CertificateConverter().setProvider("BC").getCertificate((X509CertificateHolder) tmpCerth);
                                   // The first certificate whose subject equals the current issuer
                                   // becomes the next link, and its issuer becomes the name to
                                   // look for.
                                   if (tmpCert.getSubjectX500Principal().equals(issuer)) {
                                       issuer = tmpCert.getIssuerX500Principal();
                                       certBuff[index++] = tmpCert;
                                       parentFound = true;
                                       // check if the CA's certificate is self signed
                                       if (tmpCert.getSubjectX500Principal().equals(tmpCert.getIssuerX500Principal())) {
                                          // The root has been reached. No more children
                                          if (cfg.getEnableSelfSignedCerts() == false) {
                                             verificationComplete = true;
                                             parentFound = false;
                                          } else {
                                             verificationComplete = true;
                                             parentFound = false;
                                          }
                                       }
                                       break;
                                   }
                               }
                               // No parent for the current issuer ends the walk with a partial
                               // chain.
                               if (parentFound == false) {
                                  verificationComplete = true;
                               }
                           } while (verificationComplete == false && index < certBuff.length);

                           chainList = new X509Certificate[index];
                           System.arraycopy(certBuff, 0, chainList, 0, index);
                           // The key algorithm, e.g. "RSA", is passed to the trust manager as its
                           // auth type.
                           chainAlg = signerX509Certificate.getPublicKey().getAlgorithm();

                           //check against system trusted certs
                           try {
                               // Checks the built chain against the platform's default trust
                               // store; success gives status 3. A KeyManagementException from the
                               // helper is not a CertificateException, so it skips the fallback
                               // and becomes GENERIC_ERROR.
                               SmimeSignature.createDefaultTrustManager().checkClientTrusted(chainList, chainAlg);
                               mVerifyStatus |= 2;
                           } catch (CertificateException exTmp) {
                               LogUtils.e(TAG, "the certificate is not trusted: " + exTmp.getMessage());
                               // Checks each link's signature with the next link's key; with index
                               // 3 that is leaf by intermediate and intermediate by root. A
                               // mismatch throws and ends verification with GENERIC_ERROR.
                               for (int i = 0; i < index -1; i++) {
                                   certBuff[i].verify(certBuff[i+1].getPublicKey());
                               }
                               //now check the topmost certificate of the chain alone
                               try {
                                  // Tests only the topmost certificate built, which is the root in
                                  // the three-certificate example.
                                  SmimeSignature.createDefaultTrustManager().checkClientTrusted(new X509Certificate[] { certBuff[index - 1] }, chainAlg);
                                  //trusted certificate is found
                                  mVerifyStatus |= 2;
                               } catch (CertificateException eTmp) {
                                  LogUtils.i(TAG, "checkClientTrusted all failed: ", eTmp);
                                  // AndroidCAStore lists system and user-installed CA certificates
                                  // and must be loaded with null arguments before it can be read.
                                  KeyStore ca = KeyStore.getInstance("AndroidCAStore");
                                  ca.load(null, null);
                                  Enumeration<String> aliases = ca.aliases();
                                  boolean flagRootKey = false;
                                  // This local alias hides the field of the same name only inside
                                  // this block.
                                  String alias;
                                  X509Certificate tmpCert;
                                  while (aliases.hasMoreElements()) {
                                      alias = aliases.nextElement();
                                      tmpCert = (X509Certificate) ca.getCertificate(alias);
                                      // A store CA whose subject equals the top certificate's
                                      // issuer must also have signed it, or verify throws and the
                                      // outer handler reports GENERIC_ERROR.
                                      if (certBuff[index - 1].getIssuerX500Principal().equals(tmpCert.getSubjectX500Principal())) {
                                          //issued by a CA root of the store
                                          certBuff[index - 1].verify(tmpCert.getPublicKey());
                                          flagRootKey = true;
                                          mVerifyStatus |= 2;
                                          break;
                                      }
                                  }
                                  // No issuing CA found: the signature stays valid with status 1,
                                  // but the error reports the public key as untrusted.
                                  if (flagRootKey == false) {
                                      LogUtils.i(TAG, "Certificate is not trusted and has no CA root");
                                      taskError = TaskError.PUB_KEY_ERROR;
                                  }
                               }
                           }
                     }
                  } else {
                      // signature not verified: stop checking further signers
                      return null;
                  }
                  LogUtils.i(TAG, "verify end");
               }}catch (SecurityException e)
               {
                  // Any exception reaching these handlers ends the signer loop; signers after it
                  // are not checked and the status keeps the bits already set.
                  taskError = TaskError.VERIFY_ERROR;
               }
               catch (CertificateExpiredException e)
               {
                  taskError = TaskError.PUB_KEY_EXPIRED;
               }
               catch (CertificateNotYetValidException e)
               {
                  taskError = TaskError.PUB_KEY_NOTVALID_YET;
               }
               catch (CertificateException e)
               {
                  taskError = TaskError.PUB_KEY_ERROR;
               }
               catch (CMSException e)
               {
                  taskError = TaskError.CMS_ERROR;
               }
               catch (IOException e)
               {
                  taskError = TaskError.GENERIC_ERROR;
               }
               catch (GeneralSecurityException e)
               {
                  taskError = TaskError.GENERIC_ERROR;
               }
               catch (OperatorException e)
               {
                  taskError = TaskError.GENERIC_ERROR;
               }
               catch (MessagingException e)
               {
                  taskError = TaskError.GENERIC_ERROR;
               }
               catch (NullPointerException e)
               {
                  taskError = TaskError.GENERIC_ERROR;
               }
               catch (InterruptedException e)
               {
                   LogUtils.e(TAG, "VerifyWorker is canceled");
                   taskError = TaskError.GENERIC_ERROR;
               }
               finally
               {
                  // Only the content stream opened here is closed; the data, signature and output
                  // streams stay owned by the caller.
                  if (contentInputStream != null)
                  {
                     try
                     {
                        contentInputStream.close();
                     }
                     catch (IOException e)
                     {
                        LogUtils.e(TAG, "failed to close contentinputstream");
                     }
                  }
               }
               return null;
         }

         @Override
         protected void onPostExecute(Void result)
         {
            if (listener != null)
            {
               // Receives the error, if any, and the bit status described at mVerifyStatus.
               listener.onVerTaskCompleted(output, taskError, mVerifyStatus);
            }
         }
     }

    /**
     * A null KeyStore makes the factory use the platform's default trust store; any failure is
     * wrapped as KeyManagementException.
     */
    private static X509TrustManager createDefaultTrustManager()
            throws KeyManagementException {
        try {
            final String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init((KeyStore) null);
            final TrustManager[] tms = tmf.getTrustManagers();
            return findX509TrustManager(tms);
        } catch (Exception e) {
            throw new KeyManagementException(e);
        }
    }

    /**
     * Returns the first X509TrustManager in the array; a null array or one without such a manager
     * throws.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] tms)
            throws KeyManagementException {
        if (tms == null) {
            throw new KeyManagementException("trust manager list is null");
        }
        for (TrustManager tm : tms) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyManagementException("Failed to find an X509TrustManager in "
            + Arrays.toString(tms));
    }

    /**
     * @param accountId Account the certificate file belongs to
     */
    public static File getCertFileName(Context context, long accountId, long messageId) {
        // One file per message under the account's S/MIME directory, e.g. message id 42 gives
        // "cert_42".
        return new File(com.android.emailcommon.security.SmimeUtilities.getSmimeDirectory(context, accountId),
                "cert_" + Long.toString(messageId));
    }

    /**
     * Errors are only logged, so a failed save never stops verification. Several signers on one
     * message write the same file, and the last one written remains.
     */
    private void saveCertificate(Context context,
            X509Certificate certificate, long accountId, long messageId) {
        File file = getCertFileName(context, accountId, messageId);
        OutputStream out = null;
        try {
            // Opening the stream replaces any earlier file for the same message.
            out = new FileOutputStream(file);
            // Writes the DER encoding of the certificate.
            out.write(certificate.getEncoded());
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "FileNotFoundException, ", e);
        } catch (CertificateEncodingException e) {
            LogUtils.e(TAG, "CertificateEncodingException, ", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException, ", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * @param accountId Account the certificate file belongs to
     */
    public static boolean delCertFileName(Context context, long accountId, long messageId) {
        // Returns false both when no file exists and when deletion fails.
        File cerFile = getCertFileName(context, accountId, messageId);
        if (cerFile.exists()) {
            return cerFile.delete();
        }
        return false;
    }
}
