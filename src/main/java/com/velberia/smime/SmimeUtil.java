/*
 * Reads incoming S/MIME mail in three ways: it classifies a part as encrypted, signed or neither
 * from its content type and parameters, it verifies and records signers, and it decrypts enveloped
 * messages. For signed parts, each signer is checked against the certificate embedded in the
 * message. Each verified certificate is stored once per account, linked to the message's server
 * ID, and linked to the sender's lowercased address before the inner content is returned.
 * Decryption tries every installed private key until one matches a recipient entry. The static
 * block registers the BouncyCastle provider under "BC" when it is absent, which the pre-P provider
 * branches rely on. Failures leave the public methods as SmimeException through handledException.
 */
package com.velberia.smime;

import android.content.Context;
import android.os.Build;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Part;
import com.velberia.smime.common.SMIMEEnveloped;
import com.velberia.smime.common.SMIMESigned;
import com.velberia.smime.db.CertificateInfo;
import com.velberia.smime.db.ContactCertificate;
import com.velberia.smime.db.MessageCertificate;
import com.velberia.smime.ui.CertificateUtil;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

/**
 * S/MIME Helper
 */
public class SmimeUtil {

    static {
        // 若尚未注册 "BC" provider，则注册 BouncyCastle 实现。
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Accepts a detached multipart/signed part or an encapsulated pkcs7-mime part, and any other
     * type throws SmimeException, which handledException passes through unchanged. Signers that
     * fail verification are skipped without error, so the content is returned even when no signer
     * verifies.
     */
    public static Part handlerSignedMail(Part part, EmailContent.Message message, Context context) {
        SMIMESigned signed;
        try {
            if (part.isMimeType("multipart/signed")) {
                // In the detached form the content and the signature are separate parts of the
                // multipart, so the body is cast to MimeMultipart.
                signed = new SMIMESigned((MimeMultipart) part.getBody());
            } else if (part.isMimeType(SmimeUtil.CERTSONLY_TYPE) || part.isMimeType(SmimeUtil.X_CERTSONLY_TYPE)) {
                // In the encapsulated form the content lives inside the CMS structure, so the raw
                // body stream is parsed instead.
                signed = new SMIMESigned(part.getBody().getInputStream());
            } else {
                throw new SmimeException("Message not signed");
            }

            Store certificates = signed.getCertificates();
            Iterator it;

            //此处使用循环筛选证书，基于可能存在不止一人签名的情况
            for (SignerInformation signerInfo : signed.getSignerInfos().getSigners()) {
                // The signer ID selects matching certificates from those carried in the message
                // itself, and only the first match is used.
                it = certificates.getMatches(signerInfo.getSID()).iterator();
                JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
                //BC 所在的 sdk 版本还未达到 28 时,需要手动设置 provider
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                    // Below API 28 the converter is pointed at the "BC" provider registered in the
                    // static block, and from P onward the default JCA provider is used.
                    converter.setProvider("BC");
                }
                X509Certificate certificate = converter.getCertificate((X509CertificateHolder) it.next());
                if (!verifySignature(signerInfo, certificate)) {
                    continue;
                }
                String certUID = CertificateUtil.getUniqueId(certificate);
                long accountId = message.mAccountKey;
                // The lookup key is the certificate's unique ID plus the account, so one
                // certificate is stored once per account no matter how many messages carry it.
                CertificateInfo certificateInfo = CertificateInfo.restore(context, certUID, accountId);
                if (certificateInfo == null) {
                    certificateInfo = new CertificateInfo();
                    certificateInfo.mCert = certificate.getEncoded();
                    certificateInfo.mUid = certUID;
                    certificateInfo.mAccountKey = accountId;
                    certificateInfo.mSigningTime = message.mTimeStamp;
                    certificateInfo.save(context);
                } else if (certificateInfo != null && certificateInfo.mSigningTime < message.mTimeStamp) {
                    certificateInfo.mSigningTime = message.mTimeStamp;
                    certificateInfo.update(context, certificateInfo.toDBContentValues());
                }

                //对证书和邮件建立映射
                MessageCertificate messageCertificate = new MessageCertificate();
                messageCertificate.mCertId = certificateInfo.mId;
                messageCertificate.mUid = message.mServerId;
                messageCertificate.save(context);

                //获取邮箱地址
                String address = Address.getFirstAddress(message.mFrom).getAddress().toLowerCase();
                ContactCertificate contactCertificate = ContactCertificate.restore(context, address, accountId);
                // The contact switches certificates only if it points at a different one and its
                // stored time is older; for example, contact 1000 against certificate 1500
                // switches, while contact 2000 against 1500 keeps the old link. Only mCertId
                // changes here, and the contact's own signing time is left as it was.
                if (contactCertificate != null
                        && contactCertificate.mCertId != certificateInfo.mId
                        && contactCertificate.mSigningTime < certificateInfo.mSigningTime) {
                    //若此前已有记录且发生过变化且新签名时间更新
                    contactCertificate.mCertId = certificateInfo.mId;
                    contactCertificate.update(context, contactCertificate.toDBContentValues());
                } else if (contactCertificate == null) {
                    //若此前无记录
                    contactCertificate = new ContactCertificate();
                    contactCertificate.mCertId = certificateInfo.mId;
                    contactCertificate.mAddress = address;
                    contactCertificate.mAccountKey = accountId;
                    contactCertificate.save(context);
                }
            }

            // Returns the signed content part, not the whole signed structure, so callers see the
            // message as if unsigned.
            return signed.getContent();
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    /**
     * Builds a verifier from the certificate's public key. CMS and operator-creation failures
     * become false so the caller skips that signer, while other exceptions propagate to
     * handlerSignedMail's catch.
     */
    private static boolean verifySignature(SignerInformation signerInfo, X509Certificate certificate) {
        try {
            JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                builder.setProvider("BC");
            }
            return signerInfo.verify(builder.build(certificate));
        } catch (CMSException | OperatorCreationException e) {
            return false;
        }
    }

    /**
     * Encryption is checked first, then signature, and anything else is NEITHER. Header parsing
     * errors are wrapped as SmimeException.
     */
    public static SmimeState getStatus(Part part) {
        try {
            if (isSmimeEncryptionContenttype(part)) {
                return new SmimeState(SmimeState.ENCRYPTED);
            } else if (isSmimeSignatureProtocoll(part)) {
                return new SmimeState(SmimeState.SIGNED);
            } else {
                return new SmimeState(SmimeState.NEITHER);
            }
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    /**
     * Both the standard and the x- prefixed names are matched everywhere a type is checked.
     */
    private static final String CERTSONLY_TYPE = "application/pkcs7-mime";
    private static final String X_CERTSONLY_TYPE = "application/x-pkcs7-mime";
    private static final String SIGNED_TYPE = "application/pkcs7-signature";
    private static final String X_SIGNED_TYPE = "application/x-pkcs7-signature";

    /**
     * Comparison is case-insensitive. multipart/signed is not in the list, only the pkcs7 body
     * types, and a null argument throws NullPointerException.
     */
    public static boolean isSmimeType(String mimeType) {
        return mimeType.equalsIgnoreCase(SmimeUtil.SIGNED_TYPE) ||
                mimeType.equalsIgnoreCase(SmimeUtil.X_SIGNED_TYPE) ||
                mimeType.equalsIgnoreCase(SmimeUtil.CERTSONLY_TYPE) ||
                mimeType.equalsIgnoreCase(SmimeUtil.X_CERTSONLY_TYPE);
    }

    // pkcs7-mime 且 smime-type 为 enveloped-data 时视为加密邮件
    private static boolean isSmimeEncryptionContenttype(Part part) throws MessagingException {
        if (part.isMimeType(SmimeUtil.CERTSONLY_TYPE) || part.isMimeType(SmimeUtil.X_CERTSONLY_TYPE)) {
            // A missing smime-type parameter gives null, which equalsIgnoreCase treats as no
            // match, so the part is not counted as encrypted.
            String smimeType = MimeUtility.getHeaderParameter(part.getContentType(), "smime-type");
            if ("enveloped-data".equalsIgnoreCase(smimeType)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSmimeSignatureProtocoll(Part part) throws MessagingException {
        String contentType = part.getContentType();
        if (part.isMimeType("multipart/signed")) {
            // A missing protocol parameter is treated as S/MIME signed. Any other protocol value,
            // such as a PGP signature type, gives false.
            String protocol = MimeUtility.getHeaderParameter(contentType, "protocol");
            if (SmimeUtil.SIGNED_TYPE.equalsIgnoreCase(protocol)
                    || SmimeUtil.X_SIGNED_TYPE.equalsIgnoreCase(protocol)
                    || protocol == null) {
                return true;
            } else {
                return false;
            }
        } else if (part.isMimeType(SmimeUtil.CERTSONLY_TYPE) || part.isMimeType(SmimeUtil.X_CERTSONLY_TYPE)) {
            // For pkcs7-mime, only smime-type signed-data counts as signed, so enveloped-data is
            // left to the encryption check and any other value gives false.
            String smimeType = MimeUtility.getHeaderParameter(contentType, "smime-type");
            if ("signed-data".equalsIgnoreCase(smimeType)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Recipient addresses are not consulted. The first installed key whose certificate matches a
     * recipient entry decrypts the content, and the plaintext bytes are parsed as a new MIME
     * message.
     */
    public static Part decrypt(MimeMessage message) {
        //取到包含的私钥，逐一尝试
        //只进行了证书是否能解开的检查，没有给对应的邮件地址进行匹配
        try {
            SmimeKey[] keys = new SmimeKeyStore().getAllInstallPrivateKey(null);
            SMIMEEnveloped enveloped = new SMIMEEnveloped(message);
            byte[] decrypted = decryptContent(enveloped, keys);
            return new MimeMessage(new ByteArrayInputStream(decrypted));
        } catch (Exception e) {
            throw handledException(e);
        }
    }

    private static byte[] decryptContent(SMIMEEnveloped enveloped, SmimeKey[] keys)
            throws MessagingException, CMSException {
        RecipientInformationStore recipientInfos = enveloped.getRecipientInfos();
        RecipientInformation recipientInfo = null;
        SmimeKey key = null;
        // key is reassigned on every iteration, so after the break it is exactly the key whose
        // certificate matched recipientInfo.
        for (SmimeKey smimeKey : keys) {
            key = smimeKey;
            X509Certificate certificate = key.getCertificate();
            // The recipient ID is derived from the certificate, so only a key whose certificate
            // the sender encrypted to can match.
            JceKeyTransRecipientId ktrid = new JceKeyTransRecipientId(certificate);
            recipientInfo = recipientInfos.get(ktrid);
            if (recipientInfo != null) {
                break;
            }
        }

        // When no installed key matches, this MessagingException is wrapped into SmimeException by
        // decrypt.
        if (recipientInfo == null) {
            throw new MessagingException("no recipient");
        }

        final PrivateKey privateKey = key.getPrivateKey();
        // Key transport unwraps the content-encryption key with the private key and then decrypts
        // the content with it.
        return recipientInfo.getContent(new JceKeyTransEnvelopedRecipient(privateKey));
    }

    // Wraps any exception as a SmimeException
    private static SmimeException handledException(Exception e) {
        // An existing SmimeException is returned as is to avoid nesting wrappers, while other
        // exceptions keep their message and become the cause.
        if (e instanceof SmimeException) {
            return (SmimeException) e;
        } else {
            return new SmimeException(e.getMessage(), e);
        }
    }
}
