package smime;

import com.velberia.smime.ui.CertificateUtil;

import java.security.cert.X509Certificate;
import java.text.DateFormat;

/**
 * The contact card's lines about a contact's S/MIME certificate, named under its truncated package as its caller
 * imports it.
 */
public class CertificateUtils {

    /** The certificate's name: its holder's common name. */
    public static String getAlias(X509Certificate certificate) {
        return CertificateUtil.getSubjectCN(certificate);
    }

    /** Who issued the certificate and until when it is valid. */
    public static String getTips(X509Certificate certificate) {
        return CertificateUtil.getIssuerCN(certificate) + ", "
                + DateFormat.getDateInstance().format(certificate.getNotAfter());
    }
}
