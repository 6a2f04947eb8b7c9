/*
 * Reads a recipient-resolution response, decodes an X.509 certificate from it, and stores the raw
 * certificate bytes in the email certificate provider under the recipient's address. parse walks
 * the tags through parseResponse, parseRecipient and parseCertificates, which share mAddress,
 * mCert and mVerifiedCertificate. commit then writes the bytes, and parse returns the flag. The
 * flag becomes true only when a certificate decodes. A status other than "1", a count of zero or
 * less, a missing address or a failed write sets it false, so the result depends on the order in
 * which these tags arrive.
 */
package com.android.exchange.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.baseutils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.io.IOUtils;

public final class ResolveRecipientsParser extends Parser {
    private Context mContext;
    /**
     * Holds the last address read from a recipient element; commit builds the provider URI from
     * it.
     */
    private String mAddress;
    /**
     * Starts false; the last assignment before parse returns decides the result.
     */
    private boolean mVerifiedCertificate;
    /**
     * Holds the decoded bytes of the last certificate that parsed; it is null if none did, and it
     * is never set without the flag also becoming true.
     */
    private byte[] mCert;

    public ResolveRecipientsParser(Context context, InputStream in) throws IOException {
        super(in);
        mContext = context;
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != 645) {
            throw new IOException();
        }

        while (nextTag(0) != 1) {
            if (tag == 647) {
                String status = getValue();
                // A top-level status other than "1" is only logged and does not change the result.
                if (!status.equals("1")) {
                    LogUtils.i("ResolveRecipientsParser", "server response status code is %s", status);
                }
            } else if (tag == 646) {
                parseResponse();
            } else {
                skipTag();
            }
        }

        // store the certificate
        commit();
        return mVerifiedCertificate;
    }

    private void parseResponse() throws IOException {
        while (nextTag(646) != 3) {
            if (tag == 656) {
                // we don't support to parameter here
            } else if (tag == 647) {
                String status = getValue();
                if (!status.equals("1")) {
                    LogUtils.i("ResolveRecipientsParser", "parseResponse status code is %s", status);
                    mVerifiedCertificate = false;
                }
            } else if (tag == 658) {
                // we don't support type parameter here
            } else if (tag == 649) {
                parseRecipient();
            } else {
                skipTag();
            }
        }
    }

    private void parseRecipient() throws IOException {
        while (nextTag(649) != 3) {
            if (tag == 648) {
                // skip here
            } else if (tag == 650) {
                // skip here
            } else if (tag == 651) {
                // With several recipients only the last address is kept, and commit stores the
                // certificate against it.
                mAddress = getValue();
            } else if (tag == 662) {
                // skip here
            } else if (tag == 652) {
                LogUtils.i("ResolveRecipientsParser", "got the certificate and try to parse it");
                parseCertificates();
            } else {
                skipTag();
            }
        }
    }

    private void parseCertificates() throws IOException {
        while (nextTag(652) != 3) {
            if (tag == 647) {
                // validate the returned status code
                String status = getValue();
                if (!status.equals("1")) {
                    LogUtils.i("ResolveRecipientsParser", "parseCertificates status code is %s", status);
                    mVerifiedCertificate = false;
                }
            } else if (tag == 661) {
                // get the count of the certificate
                int count = getValueInt();
                LogUtils.i("ResolveRecipientsParser", "find %d certificates in eas server.", count);
                // A count of zero or less clears the flag, but a certificate tag read later can
                // still set it again.
                if (count <= 0) {
                    mVerifiedCertificate = false;
                }
            } else if (tag == 653) {
                // cast the string to byte array and then initial the certificate from the byte array
                byte[] decodeOutput = Base64.decode(getValue().getBytes("UTF-8"), Base64.DEFAULT);

                ByteArrayInputStream bis = new ByteArrayInputStream(decodeOutput);
                // The bytes are kept only if CertificateFactory can build an X.509 certificate
                // from them; a parse failure is logged and leaves mCert and the flag unchanged.
                try {
                    CertificateFactory x509CertFact = CertificateFactory.getInstance("X.509");
                    X509Certificate x509Cert = (X509Certificate)x509CertFact.generateCertificate(bis);
                    if (x509Cert != null) {
                        // Each certificate that parses replaces the previous one, so only the last
                        // one is committed.
                        mCert = decodeOutput;
                        mVerifiedCertificate = true;
                    }
                } catch (CertificateException e) {
                    LogUtils.e("ResolveRecipientsParser", "parse Certificates exception!");
                } finally {
                    IOUtils.closeQuietly(bis);
                }
            } else if (tag == 654) {
                // skip
                getValueBytesForMime();
            } else {
                skipTag();
            }
        }
    }

    public void commit() {
        // With no address the certificate is not stored and the result becomes false, even if a
        // certificate decoded.
        if (TextUtils.isEmpty(mAddress)) {
            // we don't have found any valid address
            mVerifiedCertificate = false;
            return;
        }
        // The address string is appended to the provider path as is.
        Uri certUri = Uri.parse("content://com.android.email.certificateprovider/" + mAddress);
        OutputStream os = null;
        try {
            // If no certificate decoded, nothing is written and the result stays false, since the
            // flag only becomes true together with mCert.
            if (mCert != null) {
                os = mContext.getContentResolver().openOutputStream(certUri);
                if (os != null) {
                    os.write(mCert);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.e("ResolveRecipientsParser", "cannot find the certificate!");
            mVerifiedCertificate = false;
        } catch (IOException e) {
            LogUtils.d("ResolveRecipientsParser", "open certificate failed!");
            mVerifiedCertificate = false;
        } finally {
            IOUtils.closeQuietly(os);
        }
    }
}
