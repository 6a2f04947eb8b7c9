package com.android.emailcommon.smime;

import android.net.Uri;

import com.android.emailcommon.utility.Log;
import com.sec.android.smimeutil.SecCRLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * This class provides different utility methods for downloading and
 * handling the CRL
 *
 * @see SecCRLUtils
 */
public class CRLUtils {

    /**
     * Log tag passed to every Log call in this class.
     */
    static String TAG = "CRLUtils";

    private static String getLocalCRLFilePath(Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        String path = DatabaseUtils.CRL_DIR_PATH + File.separator + name;
        String base = new File(DatabaseUtils.CRL_DIR_PATH + File.separator).getCanonicalPath();
        // The separator is appended so that a sibling directory whose name only shares the prefix
        // does not pass the startsWith check.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid CRL file name: " + name);
        }
        return path;
    }

    private static String getCRLFromLocalStores(String location) throws CRLException{
        String path = null;
        if(location.startsWith("http://")){
            Date currentDate = new Date(System.currentTimeMillis());
            long nextDate = DatabaseUtils.getNextUpdateTime(location);
            // A next update time of -1 means no record exists for this location, so null is
            // returned and the caller goes to the server.
            if(nextDate == -1) {
                Log.e(TAG,"SISO@CRL_Cache No Local CRLs found for the dp");
            }else{
            // Compared in epoch milliseconds. With nextDate 1000 and a current time of 1500, the
            // copy counts as expired and an exception is thrown.
            if(currentDate.getTime() > nextDate)
                throw new CRLException("SISO@CRL_Cache Local CRL for the dp has expired");
            else {
                    path = DatabaseUtils.getLocalCRLPath(location);
                if(path == null) {
                    throw new CRLException("SISO@CRL_Cache No Local CRLs found for the dp");
                }
            }
            }
        }
        return path;
    }

    private static String getCRLFromServer(String location) throws IOException, GeneralSecurityException, Exception{
        String path = null;
        if (location.startsWith("http://")) {
            InputStream in = null;
            InputStream network_in = null;
            OutputStream os = null;
            try {
                Log.i(TAG,
                        "SISO@CRL_Cache: addAdditionalStoreFromLocation - Downloading CRL from Network!");
                URL url = new URL(location);
                URLConnection conn = url.openConnection();
                network_in = conn.getInputStream();
                Uri uri = Uri.parse(location);
                path = getLocalCRLFilePath(uri);
                os = new FileOutputStream(path);
                DatabaseUtils.copyLarge(network_in, os);
                in = new FileInputStream(path);

                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                X509CRL x509crl = (X509CRL)certificatefactory.generateCRL(in);
                // When nothing could be parsed, null is returned so the caller sees no CRL,
                // although the file stays on disk.
                if (x509crl == null) {
                    // no CRL could be parsed from the downloaded file
                    path = null;
                } else if(x509crl.getNextUpdate() != null){
                    // Only a CRL that has a next update time is recorded in the database. Without
                    // one, the path is still returned but the cache lookup will not find it later.
                    long nextUpdateTime = (x509crl).getNextUpdate().getTime();
                    String deltaCRLLocation = getFreshestCRLlocation(x509crl);
                    Log.e("Delta CRL", "Delta CRL Location " + deltaCRLLocation);
                    DatabaseUtils.updateOrInsert(location, path, nextUpdateTime, deltaCRLLocation,
                            System.currentTimeMillis());
                }

            } finally {
                if (network_in != null)
                    try {
                        network_in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i(TAG,
                                "CRL: addAdditionalStoreFromLocation - InputStream ERROR!!!" + e);
                    }
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i(TAG,
                                "CRL: addAdditionalStoreFromLocation - InputStream ERROR!!!" + e);
                    }
                if(os != null)
                    try{
                        os.close();
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        Log.i(TAG,
                                "CRL: addAdditionalStoreFromLocation - InputStream ERROR!!!" + e);
                    }
            }
        }
        return path;
    }

    /**
     * Same flow as getCRLFromServer, used for the delta CRL location stored alongside a base CRL.
     * The delta file is saved and recorded under its own URL.
     */
    public static String downloadDeltaCRL(String location) throws IOException, GeneralSecurityException, Exception{
        String path = null;
        if(location.startsWith("http://"))
        {
            InputStream network_in = null;
            InputStream in = null;
            OutputStream os = null;
            try {
                System.out.println("SISO@CRL_Cache: downloadDeltaCRL - Downloading Delta CRL from Network!");
                URL url = new URL(location);
                URLConnection conn = url.openConnection();
                network_in = conn.getInputStream();
                Uri uri = Uri.parse(location);
                path = getLocalCRLFilePath(uri);
                os = new FileOutputStream(path);
                DatabaseUtils.copyLarge(network_in, os);
                in = new FileInputStream(path);
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                X509CRL x509crl = (X509CRL)certificatefactory.generateCRL(in);

                if (x509crl == null) {
                    // no CRL could be parsed from the downloaded file
                    path = null;
                } else if(x509crl.getNextUpdate() != null){
                    long nextUpdateTime = (x509crl).getNextUpdate().getTime();
                    String deltaCRLLocation = getFreshestCRLlocation(x509crl);
                    DatabaseUtils.updateOrInsert(location, path, nextUpdateTime, deltaCRLLocation, System.currentTimeMillis());
                }
            }
            finally{
                if(network_in != null)
                    try{
                        network_in.close();
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        System.out.println("CRL: downloadDeltaCRL - Network ERROR!!!" + e);
                    }
                if(in != null)
                    try{
                        in.close();
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        System.out.println("CRL: downloadDeltaCRL - InputStream ERROR!!!" + e);
                    }
                if(os != null)
                    try{
                        os.close();
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        System.out.println("CRL: downloadDeltaCRL - OutputStream ERROR!!!" + e);
                    }
            }
        }
        return path;
    }

    /**
     * Reads the CRL distribution point from the certificate by delegating to SecCRLUtils.
     */
    public static String getCRLLocation(X509Certificate cert) throws Exception {
        return SecCRLUtils.getCRLLocation(cert);
    }

    /**
     * Reads the freshest CRL (delta) location from the CRL's extensions through SecCRLUtils.
     */
    public static String getFreshestCRLlocation(X509CRL crl) throws Exception{
        return SecCRLUtils.getFreshestCRLlocation(crl);
    }

    /**
     * Returns the local path of a usable CRL for the location. With getFromServer true, the cache
     * is skipped.
     */
    public static String downloadCRL(String location, boolean getFromServer) throws IOException,
            GeneralSecurityException, Exception {
        String path = null;
        try {
            if (!getFromServer) {
                path = getCRLFromLocalStores(location);
            }
            // A null cache result covers both a missing record and a non-http location. In the
            // non-http case the server call returns null as well.
            if (path == null )
                path = getCRLFromServer(location);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the cache lookup or the first download triggers one more download
            // attempt. Exceptions from this retry are not caught and reach the caller.
            path = getCRLFromServer(location);
        }
        return path;
    }



}
