/*
 * Builds outgoing S/MIME mail from a stored message record, where the low two bits of mFlagSmime
 * choose sign only, encrypt only, or sign then encrypt. Signing turns the message body into a body
 * part, canonicalizes it and produces a multipart/signed with SHA256withRSA. It uses the sender's
 * configured signing key and embeds its certificate chain, keeping the original header lines.
 * Encryption envelopes the message for every To, Cc and Bcc recipient certificate plus the
 * account's own encryption certificate, using triple-DES. Headers are copied in before and after
 * the enveloped content is set. Failures inside the signing and encrypting steps surface as
 * SmimeException.
 */
package com.velberia.smime;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.mail.Address;
import com.android.email.preferences.AccountPreferences;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import com.velberia.smime.db.ContactCertificate;
import com.velberia.smime.db.EasCertificate;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;

public class SmimeUtil2 {

    /**
     * Original headers are copied first and the enveloped part's headers last, so same-named
     * headers such as Content-Type end with the enveloped values.
     */
    public static MimeMessage encryptMessage(MimeMessage message, X509Certificate[] certificates) {
        OutputEncryptor encryptor;
        SMIMEEnvelopedGenerator generator;
        MimeBodyPart enveloped;
        MimeMessage encrypted;
        try {
            encrypted = new MimeMessage(message.getSession());
            copyHeaders(message, encrypted);
            generator = prepareGenerator(certificates);
            encryptor = prepareEncryptor();
            enveloped = generator.generate(message, encryptor);
            copyContent(enveloped, encrypted);
            copyHeaders(enveloped, encrypted);
            // saveChanges recomputes headers derived from the new content before the message is
            // returned for writing.
            encrypted.saveChanges();
            return encrypted;
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    /**
     * 按 mFlagSmime 对邮件签名和/或加密并写入输出流。
     *
     * @param message 待转换的邮件记录
     * @param out     输出流
     * @param context
     * @param account 对应的account
     * @throws IOException
     * @throws CertificateException
     * @throws MessagingException
     */
    public static void writeSmime(EmailContent.Message message, OutputStream out, Context context, Account account, boolean needed, boolean remote) throws IOException, CertificateException, MessagingException {
        // Masking with 0x3 keeps the two low bits, with 1 meaning sign, 2 encrypt and 3 both, and
        // higher bits ignored; for example, flags 0x7 give 3, so the message is signed then
        // encrypted.
        int smimeStatus = message.mFlagSmime & 0X00000003;
        switch (smimeStatus) {
            case 1:
                MimeMessage mimeMessage = MimeMessageUtil.makeMessage(context, message, needed, remote, null, false);
                signMessage(mimeMessage, out, context, message.mFromAddress);
                break;
            case 2:
                mimeMessage = MimeMessageUtil.makeMessage(context, message, needed, remote, null, false);
                MimeMessage encrypted = encryptMessage(mimeMessage, getCertificateForRecipient(message, context, account));
                encrypted.writeTo(out);
                break;
            case 3:
                mimeMessage = MimeMessageUtil.makeMessage(context, message, needed, remote, null, false);
                // Signing before encrypting puts the signature inside the envelope, so only key
                // holders can see or verify it.
                MimeMessage signed = sign(mimeMessage, getSmimeKeyForSender(message.mFromAddress, context));
                encrypted = encryptMessage(signed, getCertificateForRecipient(message, context, account));
                encrypted.writeTo(out);
                break;
            // With both low bits clear nothing is written to out.
            default:
                break;
        }
    }

    /**
     * Each To, Cc and Bcc address contributes one certificate in that order. For account type 1 a
     * stored EAS certificate is preferred over the contact certificate. Every recipient must have
     * a stored certificate, or the call fails with an exception before anything is written.
     */
    private static X509Certificate[] getCertificateForRecipient(EmailContent.Message message, Context context, Account account) throws CertificateException {
        Address[] toAddresses = Address.unpack(message.mTo);
        Address[] ccAddresses = Address.unpack(message.mCc);
        Address[] bccAddresses = Address.unpack(message.mBcc);
        long accountId = account.mId;
        int accountType = account.getAccountType(context);
        List<X509Certificate> recipientCerts = new ArrayList<>();
        for (Address to : toAddresses) {
            // EAS 账号优先使用 EAS 证书
            if (1 == accountType) {
                EasCertificate certificate = EasCertificate.restore(context, to.getAddress(), accountId);
                if (certificate != null) {
                    recipientCerts.add(certificate.crateCert());
                } else {
                    recipientCerts.add(ContactCertificate.restore(context, to.getAddress(), accountId).crateCert());
                }
            } else {
                recipientCerts.add(ContactCertificate.restore(context, to.getAddress(), accountId).crateCert());
            }
        }

        for (Address cc : ccAddresses) {
            if (1 == accountType) {
                EasCertificate certificate = EasCertificate.restore(context, cc.getAddress(), accountId);
                if (certificate != null) {
                    recipientCerts.add(certificate.crateCert());
                } else {
                    recipientCerts.add(ContactCertificate.restore(context, cc.getAddress(), accountId).crateCert());
                }
            } else {
                recipientCerts.add(ContactCertificate.restore(context, cc.getAddress(), accountId).crateCert());
            }
        }

        for (Address bcc : bccAddresses) {
            if (1 == accountType) {
                EasCertificate certificate = EasCertificate.restore(context, bcc.getAddress(), accountId);
                if (certificate != null) {
                    recipientCerts.add(certificate.crateCert());
                } else {
                    recipientCerts.add(ContactCertificate.restore(context, bcc.getAddress(), accountId).crateCert());
                }
            } else {
                recipientCerts.add(ContactCertificate.restore(context, bcc.getAddress(), accountId).crateCert());
            }
        }

        // The account's own encryption certificate is added last, so the sent copy can also be
        // decrypted with the account's key.
        String encryptCertAlias = AccountPreferences.get(context, account.getEmailAddress()).getEncryptCertAlias();
        recipientCerts.add(new SmimeKeyStore().getPrivateKey(encryptCertAlias, null).getCertificate());

        // Duplicates are not removed, so an address listed twice yields two recipient entries for
        // the same certificate.
        X509Certificate[] certificates = new X509Certificate[recipientCerts.size()];
        recipientCerts.toArray(certificates);
        return certificates;
    }

    /**
     * Raw header lines are copied first, then the signed multipart replaces the content, so the
     * result keeps the original headers around the new multipart/signed body.
     */
    private static MimeMessage sign(MimeMessage message, SmimeKey keys) {
        try {
            MimeMessage resultMessage = new MimeMessage(message.getSession());
            copyHeaderLines(message, resultMessage);
            MimeBodyPart signed = sign(extractMimeBodyPart(message), keys);
            copyContent(signed, resultMessage);
            return resultMessage;
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    /**
     * Wraps signing and writing together so that any failure, including in key lookup, reaches the
     * caller as SmimeException.
     */
    private static void signMessage(MimeMessage message, OutputStream out, Context context, String from) {
        try {
            SmimeKey keys = getSmimeKeyForSender(from, context);
            MimeMessage signed = sign(message, keys);
            signed.writeTo(out);
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    /**
     * The signing alias is read from the preferences found by the sender address, then loaded from
     * the key store.
     */
    private static SmimeKey getSmimeKeyForSender(String senderAddress, Context context) {
        AccountPreferences accountPreferences = AccountPreferences.get(context, senderAddress);
        String alias = accountPreferences.getSignCertAlias();
        SmimeKeyStore smimeKeyStore = new SmimeKeyStore();
        return smimeKeyStore.getPrivateKey(alias, null);
    }

    /**
     * The body is canonicalized before the generator sees it, and that canonical form is what gets
     * signed. The resulting multipart holds the body plus a detached signature and is wrapped in a
     * body part so copyContent can move it into a message.
     */
    private static MimeBodyPart sign(MimeBodyPart body, SmimeKey smimeKey) {
        try {
            SMIMESignedGenerator generator = getGenerator(smimeKey);
            MimeBodyPart bodyMessage = MimeUtil.canonicalize(body);
            MimeMultipart signed = generator.generate(bodyMessage);
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setContent(signed);
            return mimeBodyPart;
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    /**
     * Multipart content is set directly, while single-part content keeps the type from the
     * message's data handler. updateHeaders then writes Content-Type and related headers into the
     * part, which is why UpdatableMimeBodyPart is used.
     */
    private static MimeBodyPart extractMimeBodyPart(MimeMessage message) throws IOException, MessagingException {
        Object content = message.getContent();
        UpdatableMimeBodyPart body = new UpdatableMimeBodyPart();
        if (content instanceof Multipart) {
            body.setContent((Multipart) content);
        } else {
            String contentType = message.getDataHandler().getContentType();
            body.setContent(content, contentType);
        }

        body.updateHeaders();
        return body;
    }

    /**
     * Only the content object and its type move, and other headers are left to the copyHeaders
     * helpers.
     */
    private static void copyContent(MimeBodyPart source, MimeMessage target) throws MessagingException, IOException {
        Object content = source.getContent();
        target.setContent(content, source.getContentType());
    }

    /**
     * Each build yields an encryptor that generates its own content key.
     */
    private static OutputEncryptor prepareEncryptor() throws CMSException {
        // Encrypt the message with this key
        return new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build();
    }

    /**
     * One key-transport recipient is added per certificate, each encrypting the same content key
     * with that certificate's public key. The "BC" provider is set without the API-level check
     * used when reading mail.
     */
    private static SMIMEEnvelopedGenerator prepareGenerator(X509Certificate[] certificates) throws CertificateEncodingException {
        SMIMEEnvelopedGenerator generator = new SMIMEEnvelopedGenerator();
        // Add recipients
        for (X509Certificate certificate : certificates) {
            JceKeyTransRecipientInfoGenerator recipientInfoGenerator = new JceKeyTransRecipientInfoGenerator(certificate);
            recipientInfoGenerator.setProvider("BC");
            generator.addRecipientInfoGenerator(recipientInfoGenerator);
        }
        return generator;
    }

    /**
     * Embedding the certificates lets a receiver find the signer's certificate by signer ID
     * without a stored copy.
     */
    private static SMIMESignedGenerator getGenerator(SmimeKey smimeKey) throws CertificateEncodingException, OperatorCreationException {
        SMIMESignedGenerator smimeGenerator = new SMIMESignedGenerator();
        smimeGenerator.addCertificates(getCertificateStore(smimeKey));
        smimeGenerator.addSignerInfoGenerator(getInfoGenerator(smimeKey));
        return smimeGenerator;
    }

    /**
     * A non-empty chain is embedded whole, and a null or empty chain falls back to the signing
     * certificate alone.
     */
    private static JcaCertStore getCertificateStore(SmimeKey smimeKey) throws CertificateEncodingException {
        List certificates;
        X509Certificate[] chain = smimeKey.getCertificateChain();
        X509Certificate certificate = smimeKey.getCertificate();

        if (chain != null && chain.length > 0) {
            certificates = Arrays.asList(chain);
        } else {
            certificates = new ArrayList();
            certificates.add(certificate);
        }

        return new JcaCertStore(certificates);
    }

    private static SignerInfoGenerator getInfoGenerator(SmimeKey smimeKey) throws OperatorCreationException, CertificateEncodingException {
        JcaSimpleSignerInfoGeneratorBuilder mailSignerInfoGeneratorBuilder = new JcaSimpleSignerInfoGeneratorBuilder();
        // SHA256withRSA needs the signing key to be an RSA key.
        return mailSignerInfoGeneratorBuilder.build("SHA256withRSA", smimeKey.getPrivateKey(), smimeKey.getCertificate());
    }

    /**
     * Builds two signed attributes: an encryption-key preference naming the signer's certificate,
     * and the capability list.
     */
    private static ASN1EncodableVector getSignedAttributes(SmimeKey smimeKey) {
        ASN1EncodableVector encodableVector = new ASN1EncodableVector();
        IssuerAndSerialNumber iasn = getIssuerAndSerialNumber(smimeKey);

        encodableVector.add(new SMIMEEncryptionKeyPreferenceAttribute(iasn));
        encodableVector.add(new SMIMECapabilitiesAttribute(getCapabilityVector()));
        return encodableVector;
    }

    private static IssuerAndSerialNumber getIssuerAndSerialNumber(SmimeKey smimeKey) {
        X509Certificate certificate = smimeKey.getCertificate();
        BigInteger serial = certificate.getSerialNumber();
        //use X500 representation instead

        X500Name issuerX500 = new X500Name(certificate.getIssuerDN().getName());
        return new IssuerAndSerialNumber(issuerX500, serial);
    }

    private static SMIMECapabilityVector getCapabilityVector() {
        SMIMECapabilityVector encodableVector = new SMIMECapabilityVector();
        // Capabilities are added in order of preference: triple-DES, 128-bit RC2, then DES.
        encodableVector.addCapability(SMIMECapability.dES_EDE3_CBC);
        encodableVector.addCapability(SMIMECapability.rC2_CBC, 128);
        encodableVector.addCapability(SMIMECapability.dES_CBC);
        return encodableVector;
    }

    private static void copyHeaders(MimeBodyPart source, MimeMessage target) throws MessagingException {
        copyHeaders(source.getAllHeaders(), target);
    }

    private static void copyHeaders(MimeMessage source, MimeMessage target) throws MessagingException {
        copyHeaders(source.getAllHeaders(), target);
    }

    /**
     * setHeader replaces any header of the same name, so a name that appears more than once in the
     * source ends up with only its last value in the target.
     */
    private static void copyHeaders(Enumeration<Header> headers, MimeMessage target) throws MessagingException {
        while (headers.hasMoreElements()) {
            Header header = headers.nextElement();
            target.setHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Unlike copyHeaders, raw lines are appended, so repeated headers all survive with their
     * original formatting.
     */
    private static void copyHeaderLines(MimeMessage source, MimeMessage target) throws MessagingException {
        @SuppressWarnings("unchecked")
        Enumeration<String> headerLines = source.getAllHeaderLines();
        while (headerLines.hasMoreElements()) {
            String line = headerLines.nextElement();
            target.addHeaderLine(line);
        }
    }

    // Wraps any exception as a SmimeException
    private static SmimeException handledException(Exception e) {
        // An existing SmimeException is returned unchanged so wrappers do not nest.
        if (e instanceof SmimeException) {
            return (SmimeException) e;
        } else {
            return new SmimeException(e.getMessage(), e);
        }
    }
}
