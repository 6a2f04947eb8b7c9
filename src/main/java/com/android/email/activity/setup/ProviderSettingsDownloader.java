package com.android.email.activity.setup;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.utils.SettingsCacheHelper;
import com.android.email.R;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Download provider files for server and store the data in to disk at a provider file.
 */
public class ProviderSettingsDownloader {
    private static final String TAG = "ProviderSettingsDownloader";

    private static final String TEMP_DOWNLOAD_FILENAME = ".provider_server.xml.tmp";

    public static final String DEFAULT_PROVIDER_FILENAME = "providers_server.xml";

    /* Buffer size in bytes */
    private static final int BUFFER_SIZE = 50 * 1024;

    private static final String CUSTOM_SIGNED_MD5_HEADER = "x-amz-meta-signed-md5";

    private static final long CACHING_TIME = DateUtils.DAY_IN_MILLIS; // 24 Hours in milliseconds

    private static final ProviderSettingsDownloader sDownloaderInstance = new ProviderSettingsDownloader();

    private static final String sProviderUrlSettingKey = "providerFileUrl";

    // Whether a download is in progress. Only one download runs at a time within this process.
    // This is separate from the provider file lock, which guards reading and swapping the file.
    private static final AtomicBoolean isDownloading = new AtomicBoolean(false);

    // Guards the provider file while it is read, and while the downloaded file replaces it.
    private final Lock mProviderFileLock = new ReentrantLock();

    // Debug flag to use debug provider files
    private boolean useDebugProviderFile = false;

    /**
     * Protected so that only the single shared instance from getInstance() is used.
     */
    protected ProviderSettingsDownloader() {
    }

    /** Singleton access getter */
    public static ProviderSettingsDownloader getInstance() {
        return sDownloaderInstance;
    }

    /**
     * Return the lock for the provider file.  Holding it ensures the provider file is not
     * swapped out while it is being read.
     */
    public Lock getProviderFileLock() {
        return mProviderFileLock;
    }

    /**
     * @param context The context for getting the file path
     * @return The downloaded provider file
     */
    @VisibleForTesting
    /* package */ File getProviderFile(Context context) {
        return new File(context.getFilesDir(), DEFAULT_PROVIDER_FILENAME);
    }

    /**
     * @param context The context for getting the filepath
     * @return The provider file that is in the process of downloading. It is stored in the same
     * directory as the getProviderFile() data.
     */
    private File getTempDownloadFile(Context context) {
        return new File(context.getFilesDir(), TEMP_DOWNLOAD_FILENAME);
    }

    /**
     * Download a the most current provider file.
     * This is done on a background thread
     */
    public void downloadProviderFile(Context context) {
        downloadProviderFile(context, false);
    }

    /**
     * Download the most current provider file on a worker thread
     * @param context The context to use
     * @param forced Whether to download even if the existing file is still current.
     */
    public void downloadProviderFile(final Context context, boolean forced) {
        // If the file does not exist or if the current date has gone over a day since the last modification
        // Download
        if (canDownload()) {
            if (forced || shouldRedownload(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadProviderFileInBackground(context);
                        } finally {
                            doneDownloading();
                        }
                    }
                }, TAG).start();
            } else {
                doneDownloading();
            }
        }
    }

    private boolean canDownload() {
        return isDownloading.compareAndSet(false, true);
    }

    private void doneDownloading() {
        isDownloading.set(false);
    }

    private boolean shouldRedownload(Context context) {
        File fileToDownload = getProviderFile(context);
        return (!fileToDownload.exists() || System.currentTimeMillis() >= fileToDownload.lastModified() + CACHING_TIME);
    }

    /**
     * Sets the internal debug preference. When it changes, the providers file is downloaded
     * again from the matching server.
     *
     * @param context The context to use for the download
     * @param set Whether the debug providers file should be used
     */
    public void setUseDebugProviders(Context context, boolean set) {
        if (useDebugProviderFile != set) {
            useDebugProviderFile = set;
            downloadProviderFile(context, true);
        }
    }

    /**
     * Returns if the debug provider file should be used
     */
    public boolean useDebugProviders() {
        return useDebugProviderFile;
    }

    /**
     * Download the most current providers file in the background into a temporary file, and
     * replace the provider file with it once its signature is verified.
     */
    @VisibleForTesting
    void downloadProviderFileInBackground(Context context) {
        HttpURLConnection con = null;
        OutputStream outStream = null;
        try {
            outStream = context.openFileOutput(TEMP_DOWNLOAD_FILENAME, 0);

            String providerFileUrl = SettingsCacheHelper.getInstance().getValue(sProviderUrlSettingKey,
                    "https://providers.example/providers_product_v6.xml.gz");

            URL url = new URL(providerFileUrl);
            if (useDebugProviderFile) {
                url = new URL("https://providers-debug.example/providers_product_v6.xml.gz");
                Log.d(TAG,
                        "Using the debug providers file url: https://providers-debug.example/providers_product_v6.xml.gz");
            }
            con = (HttpURLConnection) url.openConnection();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Record stream bytes only write bytes, when the stream is fully downloaded we can
            // do a consistency check.
            readStream(con.getInputStream(), outStream, md);

            String signedMd5sum = con.getHeaderField(CUSTOM_SIGNED_MD5_HEADER);
            if (signedMd5sum != null) {
                signedMd5sum = signedMd5sum.trim();
            }
            File downloadedFile = getTempDownloadFile(context);

            if (verify(context, md.digest(), signedMd5sum)) {
                Log.i(TAG, "The conistency check passed while downloading the provider file.");
                // Swap in the verified file while holding the provider file lock.
                try {
                    mProviderFileLock.lock();
                    downloadedFile.renameTo(getProviderFile(context));
                } finally {
                    mProviderFileLock.unlock();
                }
            } else {
                // Drop a file that fails verification.
                Log.e(TAG, "The downloaded provider file failed consistency checks.  Removing.");
                downloadedFile.delete();
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "The providers file could not be opened for writing", e);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Could not download the providers file.", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not write to the providers file.", e);
        } catch (Exception e) {
            Log.e(TAG, "Could not retrieve new providers file.", e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not write to the providers file.", e);
                }
            }
            // Remove any temp file left over from an incomplete download.
            getTempDownloadFile(context).delete();
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Determines weather the MD5 hash of the file is consistent with the MD5 hash signed by the
     * the public key on the device.
     *
     * @param context The calling context
     * @param md5sumBytes The MD5 sum of the file as bytes
     * @param signedMd5sum The signed MD5 of the file as a Base64 encoded string
     * @return Whether the downloaded file's MD5 hash matches the MD5 hash signed by the matching
     * private key
     */
    private boolean verify(Context context, byte[] md5sumBytes, String signedMd5sum) {
        boolean isVerified = false;
        // Only need to check if verified if the Signature headers are there
        if (signedMd5sum != null && md5sumBytes != null) {
            InputStream is = null;
            try {
                is = context.getResources().openRawResource(R.raw.public_key_providers);
                byte[] encodedPublicKey = new byte[is.available()];
                is.read(encodedPublicKey);
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedPublicKey);
                KeyFactory kf = KeyFactory.getInstance("RSA");

                PublicKey pk = kf.generatePublic(pubKeySpec);
                Signature sig = Signature.getInstance("MD5withRSA");
                sig.initVerify(pk);
                sig.update(md5sumBytes);
                // The header holds the signature Base64 encoded
                isVerified = sig.verify(Base64.decode(signedMd5sum.getBytes(), Base64.DEFAULT));
            } catch (GeneralSecurityException e) {
                Logging.exception(TAG, e, "Could not verify providers file ");
            } catch (IOException ioe) {
                Logging.exception(TAG, ioe, "Could not verify providers file ");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logging.exception(TAG, e, "Error in closing the stream");
                    }
                }
            }
        }
        return isVerified;
    }

    /**
     * File utility method. Read an input stream and write a copy to copyTo.
     * Both streams are closed when done. Every byte written is also added to the MD5
     * digest for consistency checks
     *
     * @param is The input stream to read
     * @param copyTo The stream to copy to
     * @param md The MD5 MessageDigest that will be updated with the bytes written
     */
    private void readStream(InputStream is, OutputStream copyTo, MessageDigest md) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = new BufferedOutputStream(copyTo);
        try {
            byte[] bs = new byte[BUFFER_SIZE];
            int bytesRead = bis.read(bs);

            while (bytesRead > 0) {
                bos.write(bs, 0, bytesRead);
                md.update(bs, 0, bytesRead);
                bytesRead = bis.read(bs);
            }
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not write to the providers file.", e);
            }
            try {
                bos.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not write to the providers file.", e);
            }
        }
    }
}
