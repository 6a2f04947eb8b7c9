package com.android.smime;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class SmimeUtilities {

    public static final Pattern NAME_ADDR_EMAIL_PATTERN =
            Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Whether EmailSmime is enabled.
     */
    private static boolean sIsSmimeEnable = HwUtility.isEnableSmime();

    /**
     * Converts the given string to lowercase and checks that it is in a valid
     * e-mail address format.
     *
     * @param email
     *            the string to be tested
     * @return the lowercase e-mail address
     * @throws MessagingException
     *             if the given string is not a valid e-mail format
     */
    protected static String formatAndCheckEmail(String email) throws MessagingException {
        // SMIME emails must be treated in lowercase form.
        String formatted = email.toLowerCase(Locale.ENGLISH);
        // Validation accepts either a bare address or a name-addr form, but the returned value is
        // the whole lowercased string, display name included.
        if (!isEmailAddress(formatted)) {
            throw new MessagingException("not a valid e-mail address");
        }
        return formatted;
    }

    /**
     * Extracts the email address from a certificate. The method first looks for
     * a subjectAlternativeName extension. If there is none, or if it does not
     * contain an e-mail address, it looks for an EmailAddress field in the
     * subject name.
     *
     * @param certificate
     *            the certificate
     * @return the e-mail address contained in the certificate or null if none
     *         was found
     */
    protected static String getEmailAddressFromCertificate(X509Certificate certificate) {

        String address = null;

        // look for a subjectAlternativeName extension
        Collection<List<?>> altNames = null;
        try {
            altNames = X509ExtensionUtil.getSubjectAlternativeNames(certificate);
        } catch (CertificateParsingException e) {
            // ignored
        }
        if (altNames != null) {
            for (List<?> entries : altNames) {
                // entries[0] = Integer/type, entries[1] = String/value
                if (entries.size() >= 2) {
                    // Each entry's type is an Integer; it is unboxed when compared with 1, so a
                    // null type would throw.
                    Integer nameType = (Integer) entries.get(0);
                    // rfc822Name is GeneralName type 1. When several are present, the last one
                    // wins because the loop keeps overwriting address.
                    if (nameType == GeneralName.rfc822Name) {
                        // Type 1 is for rfc822: E-Mail address
                        address = (String) entries.get(1);
                    }
                }
            }
        }

        // An alternative-name address that fails validation falls through to the subject lookup.
        if (address != null) {
            try {
                address = formatAndCheckEmail(address);
                return address;
            } catch (MessagingException e) {
                LogUtils.e("SmimeUtilities", "convert to address failed, " + e);
            }
        }

        // There is no subjectAlternativeName extension with an e-mail address
        // Look in the Subject; only the first EmailAddress field is used.
        X500Principal principal = certificate.getSubjectX500Principal();
        try {
            // principal.getName() gives the RFC 2253 string, which X500Name parses with the
            // default BC style. A parse failure throws IllegalArgumentException, which is caught
            // below.
            X500Name x500name = new X500Name(principal.getName());
            RDN[] cns = x500name.getRDNs(BCStyle.EmailAddress);
            if (cns != null && cns.length > 0) {
                AttributeTypeAndValue val = cns[0].getFirst();
                if (val != null) {
                   address = IETFUtils.valueToString(val.getValue());
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtils.e("SmimeUtilities", "convert to address failed, " + e);
        }

        if (address != null) {
            try {
                address = formatAndCheckEmail(address);
            } catch (MessagingException e) {
                LogUtils.e("SmimeUtilities", "address is not a email address");
            }
        }

        return address;
    }

    /**
     * Copies a stream into another. Use BufferedStream's to improve
     * performance.
     *
     * @param input
     *            the stream where to read data.
     * @param output
     *            the stream where to write data.
     * @throws java.io.IOException
     *             if an error occurs during data transfer.
     */
    protected static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Neither stream is closed or flushed here; the caller owns both. Empty input writes
        // nothing.
        byte[] buffer = new byte[4096];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Check if the given string is in a valid e-mail address format.
     *
     * @param address
     *            the string to be tested
     * @return true if the given string is a valid e-mail format
     */
    public static boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String s;
        Matcher matchAddr = NAME_ADDR_EMAIL_PATTERN.matcher(address);
        // For a name-addr string, only the part inside the angle brackets is checked against the
        // platform email pattern.
        if (matchAddr.matches()) {
            s = matchAddr.group(2);
        } else {
            s = address;
        }
        Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
        return match.matches();
    }

    static private void storeSmimeMessage(Context context, Message message,
            com.android.emailcommon.provider.EmailContent.Message localMessage) {
        // Messages that are not S/MIME are skipped before any file is created.
        if (!com.android.emailcommon.security.SmimeUtilities.isSmime(message)) {
            return;
        }

        FileOutputStream out = null;
        try {
            out = createSmimeFileOutputStream(context, localMessage);
            message.writeTo(out);
            if (com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)) {
                EmailBigDataReport.reportData(1106, "{RECEIVE_ENCRYPT_EMAIL:%d}", 1);
            }
        } catch (IOException ex) {
            LogUtils.e("SmimeUtilities", "failed to save smime file " + ex);
        } catch (MessagingException e) {
            LogUtils.e("SmimeUtilities", "failed to save smime file " + e);
        } finally {
            // Runs even if creating the stream failed; closeQuietly ignores a null stream.
            IOUtils.closeQuietly(out);
        }
    }

    private static FileOutputStream createSmimeFileOutputStream(Context context,
            com.android.emailcommon.provider.EmailContent.Message localMessage) throws IOException {
        final File saveAs = com.android.emailcommon.security.SmimeUtilities.getSmimeFilename(context,
                localMessage.mAccountKey, localMessage.mId);
        saveAs.setReadable(true, true);
        saveAs.setWritable(true, true);
        // When the file already exists, createNewFile returns false. The stream below then
        // truncates and overwrites that file.
        if (!saveAs.createNewFile()) {
            LogUtils.w("SmimeUtilities", "Not able to create file " + saveAs);
        }
        return new FileOutputStream(saveAs);
    }

    /**
     * store smime message as content when message downloaded completed.
     * @param context context of APP.
     * @param message message return from server.
     * @param localMessage stored in local.
     * @param isDecryptData is the new mail need decrypt.
     */
    public static void setSmimeBodyContent(Context context, Message message,
            com.android.emailcommon.provider.EmailContent.Message localMessage,
            boolean isDecryptData) {
        // Nothing is stored when S/MIME is disabled or when the message is being decrypted.
        if (!sIsSmimeEnable || isDecryptData) {
            return;
        }
        storeSmimeMessage(context, message, localMessage);
    }

    /**
     * Get decrypt smime message completed flag according to loadFlag.
     * @param message received message.
     * @param isDecryptData is the new mail need decrypt.
     * @param loadFlag completed flag.
     * @return boolean.
     */
    public static boolean isLoadSmimeMsgCompleted(Message message, boolean isDecryptData,
            int loadFlag) {
        // True only when S/MIME is enabled, the message is enveloped, it is not being decrypted,
        // and loadFlag is exactly 1 or 5.
        return sIsSmimeEnable && com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)
                && !isDecryptData
                && (loadFlag == 1
                || loadFlag == 5);
    }

    /**
     * get SMIME security flags of message object.
     * @param message of received.
     * @return security flag.
     */
    public static int getMessageSecurityFlags(Message message) {
        int security = 0;
        // A null message, or S/MIME being disabled, gives 0.
        if (sIsSmimeEnable && message != null) {
            // The enveloped check comes first, so a message that is both enveloped and signed gets
            // 17, not 3.
            if (com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)) {
                security = 17;
            } else if (com.android.emailcommon.security.SmimeUtilities.isSigned(message)) {
                security = 3;
            }
        }
        return security;
    }

    /**
     * Clear sensitive data of an encrypted smime message.
     * @param message received message.
     * @param localMessage stored in local.
     * @param body body stored in local.
     * @param isDecryptData is the new mail need decrypt.
     */
    public static void clearSensitiveData(Message message,
            com.android.emailcommon.provider.EmailContent.Message localMessage, EmailContent.Body body,
            boolean isDecryptData) {
        if (!sIsSmimeEnable) {
            return;
        }
        // For an enveloped message that is not being decrypted, the snippet, text body and HTML
        // body are all cleared. Both localMessage and body must be non-null here.
        if (!isDecryptData && com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)) {
            localMessage.mSnippet = null;
            body.mTextContent = null;
            body.mHtmlContent = null;
        } else if (isDecryptData) {
            //decrypted data, clear mSnippet, only if message is encrypted
            if (localMessage.isEncrypted()) {
                // On the decrypt path, only the snippet is cleared and the body is kept.
                localMessage.mSnippet = null ;
            }
        }
    }
}
