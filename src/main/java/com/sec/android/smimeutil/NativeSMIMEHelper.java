package com.sec.android.smimeutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.security.IKeyChainService;
import android.security.keystore.AndroidKeyStorePrivateKey;

import com.android.org.conscrypt.NativeCrypto;
import com.android.org.conscrypt.NativeRef;
import com.android.org.conscrypt.OpenSSLBIOInputStream;
import com.android.org.conscrypt.OpenSSLKey;
import com.android.org.conscrypt.OpenSSLX509Certificate;
import com.android.org.conscrypt.TrustedCertificateStore;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class is responsible for making the native calls to the library that
 * implements the S/MIME functionality. Input files and certificates are
 * checked and converted on the Java side before they are handed to the
 * native functions.
 */
public class NativeSMIMEHelper {

	/**
	 * Calls the native library to verify PKCS7 signed content.
	 * 
	 * @param inputData
	 *            the file containing the content/or contentSignerInfo.
	 * @param outputData
	 *            the file where the output needs to be stored.
	 * @param PEMsignCertificateBytes
	 *            the byte encoded certificates that need to be passed as
	 *            certificate chain for verifying purpose.
	 * @param isDER
	 *            true if the input is in DER format, else false.
	 * @return the array of X509Certificates with the certificates on the
	 *         signerinfo, or null in case of an error.
	 * @throws SMIMEException
	 *             in case the native layer reports a configuration error.
	 */
	public static X509Certificate[] openSSLPKCS7verify(File inputData,
			File outputData, List<byte[]> PEMsignCertificateBytes,
			boolean isDER)
			throws FileNotFoundException, NullPointerException,
			CertificateEncodingException, Exception {

		// Cross-check if file does not exist
		if (!inputData.exists()) {
			// A verify input must already exist because only its absolute path reaches the native
			// side.
			throw new FileNotFoundException("Input File does not exist.");
		}

		// This stays null when no certificates are given, so the native verify gets null rather
		// than an empty array.
		long[] certsRef = null;
		if (PEMsignCertificateBytes != null) {
			// Now get the certs from the PEM bytes to a native array of type x509.
			int certsRefArrLength = PEMsignCertificateBytes.size();
			certsRef = new long[certsRefArrLength];

			// Each entry must hold one PEM certificate. It is parsed in Java, encoded to DER and
			// turned into a native X509 reference at the same index as in the list.
			for (int i = 0; i < certsRefArrLength; i++) {
				byte[] arr = PEMsignCertificateBytes.get(i);
				InputStream certIs = new ByteArrayInputStream(arr);

				OpenSSLX509Certificate openSSLcert = OpenSSLX509Certificate.fromX509PemInputStream(certIs);

				byte[] openSSLcertEncoded = openSSLcert.getEncoded();
				certsRef[i] = NativeCrypto.d2i_X509(openSSLcertEncoded);
			}
		}

		// No output file passes a null path to the native side. An output file that is given must
		// already exist.
		String outputFilePath = null;
		if (outputData != null) {
			if (!outputData.exists()) {
				throw new FileNotFoundException("Ouput File does not exist.");
			}
			outputFilePath = outputData.getAbsolutePath();
		}

		// Save all details for invocation onto native side
		long[] certs = CMSverify(inputData.getAbsolutePath(), outputFilePath,
				certsRef, isDER);	
		// This stays null on both failure paths below. Callers get null, not an exception, except
		// for the one configuration error.
		X509Certificate[] signerCert = null;		
		if ( certs == null ) {
			System.out.println("Certs returned from PKCS7 is null.");
		}
		else if ( certs != null && certs.length == 3 && certs[0] == -1 ) { /* Error marker from the native layer */
			// Failure comes back as exactly three elements, with -1 first and an OpenSSL error
			// code second, which is looked up in CMSErrorCodes for the log.
			CMSErrorCodes errorCodes  = new CMSErrorCodes();
			// Only this value in the third element raises an exception. Every other native error
			// is just printed and null is returned.
			if (certs[2] == 9999) {
				throw new SMIMEException(22);
			}
			System.out.println("Certs returned from PKCS7 is null.");
			System.out.println("Error code from OpenSSL Layer: " + certs[1]);
			System.out.println("Error from OpenSSL Layer: " + errorCodes.getErrorMap().get(Long.valueOf(certs[1])));
		}
		else {
			// Create an array of all certificates
			signerCert = new X509Certificate[certs.length];
			// Each returned reference becomes one NativeX509Certificate, in the order the native
			// side returned them.
			for(int i = 0; i < certs.length; i++) {
				signerCert[i] = new NativeX509Certificate(certs[i]);
			}
		}
		return signerCert;
	}

	/**
	 * Calls the native library to sign the contents of a file as PKCS7.
	 * 
	 * @param inputFile
	 *            the file which contains the content/or contentSignerInfo.
	 * @param outputFile
	 *            the file where output needs to be stored.
	 * @param privateKey
	 *            the private key object that needs to be used.
	 * @param PEMcertificateBytes
	 *            the byte encoded signing certificate that needs to be used.
	 * @param PEMcertificateChainBytes
	 *            the byte encoded signing certificate chain that needs to be
	 *            used.
	 * @param signingAlgorithm
	 *            the algorithm needed to sign the file contents by.
	 * @param isOpaqueSign
	 *            true, incase opaque based signing needs to be done.
	 * @param alias
	 *            is the alias of the key
	 * @return the value returned by the native signing call.
	 * @throws InvalidKeyException
	 *             in case the key passed is invalid.
	 */
	public static long openSSLPKCS7Sign(File inputFile, File outputFile, PrivateKey privateKey,
			byte[] PEMcertificateBytes, List<byte[]> PEMcertificateChainBytes,
			String signingAlgorithm, boolean isOpaqueSign, String alias, int uid, Context mcontext)
			throws FileNotFoundException, NullPointerException,
			InvalidKeyException, Exception {

		// Cross-check if the inputfile and outputfile have been created or not
		if (!inputFile.exists()) {
			throw new FileNotFoundException("Input File does not exist.");
		}
		if (!outputFile.exists()) {
			throw new FileNotFoundException("Output File does not exist.");
		}

		// The native sign call works only on paths, so both files must exist before this point.
		String inputFilePath = inputFile.getAbsolutePath();
		String outputFilePath = outputFile.getAbsolutePath();

		// Create the certificate reference for the signing certificate
		OpenSSLX509Certificate signCert = OpenSSLX509Certificate
				.fromX509PemInputStream(new ByteArrayInputStream(
						PEMcertificateBytes));
		// The signing certificate is required. Its PEM bytes are parsed in Java and handed over as
		// a native X509 reference.
		long signCertRef = NativeCrypto.d2i_X509(signCert.getEncoded());

		// Get the private key
		String keyId = null;
		// Exactly one of keyId and evpKeyRef is set. Android Keystore keys go over as a KeyChain
		// key id, any other key as an OpenSSL EVP_PKEY, and isAKStype tells the native side which
		// one to read.
		boolean isAKStype = false;
		NativeRef.EVP_PKEY evpKeyRef = null;
		if(privateKey instanceof AndroidKeyStorePrivateKey)
		{
			isAKStype = true;
			// This binds to KeyChain as the user owning uid and blocks until connected, so it must
			// not run on the main thread. It returns null if the request fails.
			keyId = getKeyId(uid,alias,mcontext);
			if (keyId == null) {
				throw new InvalidKeyException("Could not get key id for alias");
			}
		}
		else
		{
			OpenSSLKey oKey = OpenSSLKey.fromPrivateKey(privateKey);
			evpKeyRef = oKey.getNativeRef();
		}

		// Now get the certs from the byte array to a native array of type x509.
		long[] arr1 = new long[0];
		// A null chain becomes an empty array here, so the native sign call never receives null
		// for it.
		if (PEMcertificateChainBytes != null) {
			int size = PEMcertificateChainBytes.size();
			arr1 = new long[size];
			for (int i = 0; i < size; i++) {
				byte[] certBytes = PEMcertificateChainBytes.get(i);
				arr1[i] = NativeCrypto
						.d2i_X509(OpenSSLX509Certificate
								.fromX509PemInputStream(
										new ByteArrayInputStream(certBytes))
								.getEncoded());
			}
		}
		// Save all details for invocation onto native side
		return CMSsign(
				inputFilePath, signingAlgorithm, signCertRef, evpKeyRef,
				arr1, outputFilePath, isOpaqueSign, isAKStype, keyId);
	}

	/**
	 * Calls the native library to encrypt the contents of a file as PKCS7.
	 * 
	 * @param inputData
	 *            the file which contains the content.
	 * @param output
	 *            the file where output needs to be stored.
	 * @param PEMcertificateBytes
	 *            the byte encoded certificates that need to be used for
	 *            encryption.
	 * @param encryptionAlgorithm
	 *            the algorithm that needs to be used in order to encrypt the
	 *            contents of the file by.
	 * @return the value returned by the native encryption call.
	 */
	public static long openSSLPKCS7encrypt(File inputData, File output,
			List<byte[]> PEMcertificateBytes, String encryptionAlgorithm)
			throws FileNotFoundException, CertificateEncodingException,
			NullPointerException, Exception {

		// Cross-check if the inputfile and outputfile have been created or not
		if (!inputData.exists()) {
			throw new FileNotFoundException("Input File does not exist.");
		}
		if (!output.exists()) {
			throw new FileNotFoundException("Output File does not exist.");
		}

		// The input is handed over as a native BIO reading from this stream, not as a path.
		FileInputStream fis = new FileInputStream(inputData);
		long bioRef = 0;
		try {
			bioRef = NativeCrypto.create_BIO_InputStream(
					new OpenSSLBIOInputStream(fis, true), true);

			// Now get the certs from the byte array to a native array of type x509.
			int size = PEMcertificateBytes.size();
			// The recipient list must not be null. Each PEM certificate becomes one native X509
			// reference, in list order.
			long[] arr1 = new long[size];
			for (int i = 0; i < size; i++) {
				byte[] certBytes = PEMcertificateBytes.get(i);
				arr1[i] = NativeCrypto.d2i_X509(OpenSSLX509Certificate
						.fromX509PemInputStream(new ByteArrayInputStream(certBytes))
						.getEncoded());
			}

			String outputFilePath = output.getAbsolutePath();

			// Save all details for invocation onto native side
			return CMSencrypt(bioRef, arr1, outputFilePath, encryptionAlgorithm);
		} finally {
			if (bioRef != 0) {
				NativeCrypto.BIO_free_all(bioRef);
			}
			fis.close();
		}
	}

	/**
	 * Calls the native library to decrypt PKCS7 content.
	 * 
	 * @param inputfile
	 *            the file containing the encrypted content.
	 * @param outputfile
	 *            the file where the output needs to be stored.
	 * @param privateKey
	 *            the private key object that needs to be used to decrypt.
	 * @param PEMcertificateBytes
	 *            the byte encoded certificate that need to be used.
	 * @param isDER
	 *            true if the input is in DER format, else false
	 * @return the value returned by the native decryption call.
	 */
	public static long openSSLPKCS7decrypt(File inputfile, File outputfile,
			PrivateKey privateKey, byte[] PEMcertificateBytes, boolean isDER, String alias, int uid, Context mcontext)
			throws FileNotFoundException, CertificateEncodingException,
			NullPointerException, InvalidKeyException, Exception {

		// Cross-check if the inputfile and outputfile have been created or not
		if (!inputfile.exists()) {
			throw new FileNotFoundException("Input File does not exist.");
		}
		if (!outputfile.exists()) {
			throw new FileNotFoundException("Output File does not exist.");
		}

		// Get the private key
		String keyId = null;
		// Key selection follows the same rule as in signing: a KeyChain id for Android Keystore
		// keys, otherwise an EVP_PKEY.
		boolean isAKStype = false;
		NativeRef.EVP_PKEY evpKeyRef = null;
		if(privateKey instanceof AndroidKeyStorePrivateKey)
		{
			isAKStype = true;
			keyId = getKeyId(uid,alias,mcontext);
			if (keyId == null) {
				throw new InvalidKeyException("Could not get key id for alias");
			}
		}
		else
		{
			OpenSSLKey oKey = OpenSSLKey.fromPrivateKey(privateKey);
			evpKeyRef = oKey.getNativeRef();
		}

		// Create the certificate reference for the given certificate
		InputStream certIs = new ByteArrayInputStream(PEMcertificateBytes);
		OpenSSLX509Certificate openSSLcert = OpenSSLX509Certificate.fromX509PemInputStream(certIs);
		byte[] openSSLcertEncoded = openSSLcert.getEncoded();
		// The given certificate is passed to the native decrypt together with the key.
		long certRef = NativeCrypto.d2i_X509(openSSLcertEncoded);

		String outfile = outputfile.getAbsolutePath();

		// Save all details for invocation onto native side
		return CMSdecrypt(inputfile.getAbsolutePath(), evpKeyRef, certRef, outfile, isDER, isAKStype, keyId);
	}

	/**
	 * Calls the native library to validate a certificate.
	 * 
	 * @param certificatePEMBytes
	 *            the byte encoded certificate that need to be used.
	 * @param certificateChainPEMbytes
	 *            the byte encoded certificate chain that need to be used.
	 * @param CAfilepath
	 *            the path to the certificate that needs to be used.
	 * @param CRLFiles
	 *            the array of CRL filenames the provide the absolute path.
	 * @param flags
	 *            the integer property to control the validation functionality.
	 * @return the result of the native validation.
	 * @throws CertificateEncodingException
	 *             in case of an encoding exception thrown by GetEncoded() API.
	 */
	public static int openSSLvalidateCertificate(byte[] certificatePEMBytes,
			List<byte[]> certificateChainPEMbytes, String CAfilepath,
			String[] CRLFiles, int flags) throws CertificateEncodingException,
			Exception {

		// Create the certificate reference for the validation certificate
		InputStream certIs = new ByteArrayInputStream(certificatePEMBytes);
		OpenSSLX509Certificate openSSLcert = OpenSSLX509Certificate.fromX509PemInputStream(certIs);
		byte[] openSSLcertEncoded = openSSLcert.getEncoded();
		long certRef = NativeCrypto.d2i_X509(openSSLcertEncoded);
		
		// Now get the certs from the byte array to a native array.
		int size = certificateChainPEMbytes.size();
		// Here the chain list must not be null. An empty list gives an empty array.
		long[] certsRef = new long[size];
		for (int i = 0; i < size; i++) {
			byte[] arr = (certificateChainPEMbytes).get(i);
			InputStream certChainIs = new ByteArrayInputStream(arr);
			OpenSSLX509Certificate openSSLChainCert = OpenSSLX509Certificate.fromX509PemInputStream(certChainIs);
			byte[] openSSLchainCertEncoded = openSSLChainCert.getEncoded();
			certsRef[i] = NativeCrypto.d2i_X509(openSSLchainCertEncoded);
		}
		// This stays null when no CRL files are given. Each file is read as a DER-encoded CRL
		// through a native BIO, at the same index as its name.
		long[] crlCtx = null;
		if (CRLFiles != null) {
			crlCtx = new long[CRLFiles.length];
			for (int i = 0; i < CRLFiles.length; i++) {
				InputStream crlIs = new FileInputStream(new File(CRLFiles[i]));
				try {
					OpenSSLBIOInputStream bis = new OpenSSLBIOInputStream(crlIs, true);
					try {
						crlCtx[i] = NativeCrypto.d2i_X509_CRL_bio(bis.getBioContext());
					} finally {
						NativeCrypto.BIO_free_all(bis.getBioContext());
					}
				} finally {
					crlIs.close();
				}
			}
		}

		// Save all details for invocation onto native side
		return validateCertificate(certRef, certsRef, CAfilepath,
				crlCtx, flags);
	}

	/**
	 * Returns the certificate chain of the given certificate from the trusted
	 * certificate store.
	 */
	public static List<X509Certificate> getCertificateChain(X509Certificate cert) throws Exception {
		// The chain is built from the device trusted certificate store.
		TrustedCertificateStore store = new TrustedCertificateStore();
		return store.getCertificateChain(cert);
	}

	/**
	 * This is a native method that performs the initialization of the native
	 * library after it has been loaded.
	 */
	private static native void SMIMEclinit();

	/**
	 * This is a native method in order for the user to be able to verify the
	 * contents of a PKCS7 signed content.
	 */
	private static native long[] CMSverify(String input, String output,
			long[] certs, boolean isDER);

	/**
	 * This is a native method in order for the user to be able to sign
	 * content as PKCS7.
	 */
	private static native long CMSsign(String input, String signAlgo,
			long signCert, NativeRef.EVP_PKEY evpKeyRef, long[] certs, String output,
			boolean isOpaqueSign, boolean isAKStype, String keyId);

	/**
	 * This is a native method in order for the user to be able to CMS encrypt
	 * content.
	 */
	private static native long CMSencrypt(long data, long[] cacerts,
			String encrypt, String algo);

	/**
	 * This is a native method in order for the user to be able to CMS decrypt
	 * PKCS7 encrypted content.
	 */
	private static native long CMSdecrypt(String cmsContent, NativeRef.EVP_PKEY evpKeyRef,
			long signCert, String decryptedContent, boolean isDER, boolean isAKStype, String keyId);

	/**
	 * This is a native method in order for the user to be able to validate the
	 * contents of certificate.
	 */
	private static native int validateCertificate(long certificate,
			long[] certificateChain, String trustedAnchor,
			long[] certificateRevocationListFiles, int verificationFlags);
	
	static {
        // The library must be loaded before SMIMEclinit or any other native method runs. This
        // happens once, when the class is initialised.
        System.loadLibrary("opensslsmime");
        SMIMEclinit();
    }
	/**
	 * This requests the key id for alias from KeyChain as the user of uid. Interrupt and remote
	 * failures are only printed and give null. The connection is always unbound.
	 */
	public static String getKeyId(int uid, String alias, Context mContext) throws RemoteException
	{
		KeyChainConnection keyChainConnection = null;
		String stringID = null;
		try {
			keyChainConnection = bind(mContext , uid);
			IKeyChainService keyChainService = keyChainConnection.getService();
			stringID = keyChainService.requestPrivateKey(alias);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		} catch (RemoteException e)
		{
			e.printStackTrace();
		} finally {
			if (keyChainConnection != null) {
				keyChainConnection.close();
			}
		}
		return stringID;
	}

	/**
	 * This holds one bound KeyChain service, and close must be called to unbind it.
	 */
	public static final class KeyChainConnection implements Closeable {
        private final ServiceConnection serviceConnection;

        private final IKeyChainService service;

        private final Context context;
        
        private KeyChainConnection(Context context,
                ServiceConnection serviceConnection, IKeyChainService service) {
            this.context = context;
            this.serviceConnection = serviceConnection;
            this.service = service;
        }

        /**
         * Unbinds the remote service from this connection's context.
         */
        @Override
        public void close() {
            context.unbindService(serviceConnection);
        }

        /**
         * Returns the {@code KeyChainService} interface currently used by this
         * connection.
         */
        public IKeyChainService getService() {
            return service;
        }
    }
    /**
     * Helper method to create KeyChainConnection for the user of the given uid.
     *
     * @throws AssertionError if fails to bind service
     */
    public static KeyChainConnection bind(Context context,int scepuid) throws InterruptedException,
            AssertionError {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        ensureNotOnMainThread(context);

        // The capacity is 1 because only the first connection callback delivers a service, and
        // bind takes exactly one element.
        final BlockingQueue<IKeyChainService> q = new LinkedBlockingQueue<IKeyChainService>(1);
        ServiceConnection keyChainServiceConnection = new ServiceConnection() {
            // Reconnects after a service restart are ignored, so the queue never receives a second
            // service.
            volatile boolean mConnectedAtLeastOnce = false;

            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                if (!mConnectedAtLeastOnce) {
                    mConnectedAtLeastOnce = true;
                    if (service != null) {
                        try {
                            q.put(IKeyChainService.Stub.asInterface(service));
                        } catch (InterruptedException e) {
                        	e.printStackTrace();
                        }
                    }
                }
            }

            @Override public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(IKeyChainService.class.getName());
        // This resolves to the system KeyChain component. Binding needs an explicit component, not
        // just an action.
        ComponentName comp = intent.resolveSystemService(context.getPackageManager(),  /* flags */ 0);
        intent.setComponent(comp);
        // The bind targets the user that owns scepuid, not the current user. For example, uid
        // 1010123 maps to user 10, because per-user uids are userId * 100000 + appId.
        final UserHandle userHandle = new UserHandle(UserHandle.getUserId(scepuid));
        // The calling identity is cleared so the bind is checked against this process rather than
        // the binder caller. It is restored straight after the call.
        long backupUID = Binder.clearCallingIdentity();
        boolean isBound;
        try {
            isBound = context.bindServiceAsUser(intent, keyChainServiceConnection, Context.BIND_AUTO_CREATE, userHandle);
        } finally {
            Binder.restoreCallingIdentity(backupUID);
        }
        if (!isBound) {
            throw new AssertionError("Could not bind to KeyChainService");
        }
        // This blocks until onServiceConnected delivers a service. With no callback or a null
        // binder it waits until interrupted, which is why the main thread is refused.
        try {
            return new KeyChainConnection(context, keyChainServiceConnection, q.take());
        } catch (InterruptedException e) {
            context.unbindService(keyChainServiceConnection);
            throw e;
        }
    }
    /**
     * Ensure that we're not running on the main thread used for the UI and
     * multiplexing of callbacks from the binder. The current thread may be used
     * for either.
     */
    private static void ensureNotOnMainThread(Context context) {
        // Looper.myLooper is null on plain worker threads, and those pass.
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to "
                    + "deadlock");
        }
    }
}
