package com.android.email.security;

import android.content.Context;

import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Writes a secured message in the RFC 822 form it is sent in (written from the Huawei provider's
 * hook HwEmailProviderExImpl, which keeps the result as the message's S/MIME file): the saved
 * message's MIME, its content (the Content-* fields and the body) signed as multipart/signed with a
 * detached application/pkcs7-signature part when the message is to be signed, then enveloped as
 * application/pkcs7-mime for its recipients when it is to be encrypted, under the message's other
 * header fields. The signing and encryption are the S/MIME controller's, with the account's keys.
 */
public class SmimeWriter {

    private static final String CRLF = "\r\n";

    public static void write(Context context, EmailContent.Message message, OutputStream out)
            throws IOException, MessagingException {
        Account account = Account.restoreAccountWithId(context, message.mAccountKey);
        if (account == null) {
            throw new MessagingException("Account #" + message.mAccountKey + " is gone");
        }
        byte[] mime = Rfc822Output.toByteArray(context, message.mId, true);
        int[] split = splitHeaders(mime);
        StringBuilder outer = new StringBuilder();
        StringBuilder content = new StringBuilder();
        for (String field : unfold(new String(mime, 0, split[0], StandardCharsets.ISO_8859_1))) {
            if (field.regionMatches(true, 0, "Content-", 0, 8)) {
                content.append(field).append(CRLF);
            } else {
                outer.append(field).append(CRLF);
            }
        }
        content.append(CRLF);
        byte[] entity = concat(content.toString().getBytes(StandardCharsets.ISO_8859_1),
                Arrays.copyOfRange(mime, split[1], mime.length));

        SmimeController controller = SmimeControllerFactory.getInstance();
        if (message.isSigned()) {
            entity = sign(context, controller, account, entity);
        }
        if (message.isEncrypted()) {
            entity = encrypt(context, controller, account, message, entity);
        }
        out.write(outer.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(entity);
        out.flush();
    }

    private static byte[] sign(Context context, SmimeController controller, Account account,
            byte[] entity) throws MessagingException {
        StringWriter signature = new StringWriter();
        controller.signMessage(context, new ByteArrayInputStream(entity), account, signature);
        String boundary = "----=_smime_signed_" + System.currentTimeMillis();
        String head = "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; "
                + "micalg=" + controller.getMessageDigestAlgorithm(context, account)
                + "; boundary=\"" + boundary + "\"" + CRLF + CRLF
                + "--" + boundary + CRLF;
        String tail = CRLF + "--" + boundary + CRLF
                + "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"" + CRLF
                + "Content-Transfer-Encoding: base64" + CRLF
                + "Content-Disposition: attachment; filename=\"smime.p7s\"" + CRLF + CRLF
                + signature + CRLF
                + "--" + boundary + "--" + CRLF;
        return concat(head.getBytes(StandardCharsets.ISO_8859_1), entity,
                tail.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] encrypt(Context context, SmimeController controller, Account account,
            EmailContent.Message message, byte[] entity) throws MessagingException {
        List<Address> recipients = new ArrayList<Address>();
        for (String list : new String[] {message.mTo, message.mCc, message.mBcc}) {
            Collections.addAll(recipients, Address.parse(list));
        }
        ByteArrayOutputStream enveloped = new ByteArrayOutputStream();
        controller.encryptMessage(context, new ByteArrayInputStream(entity), account, null,
                recipients.toArray(new Address[0]), account.mId, enveloped);
        String head = "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; "
                + "name=\"smime.p7m\"" + CRLF
                + "Content-Transfer-Encoding: base64" + CRLF
                + "Content-Disposition: attachment; filename=\"smime.p7m\"" + CRLF + CRLF;
        return concat(head.getBytes(StandardCharsets.ISO_8859_1), enveloped.toByteArray());
    }

    /** The end of the header block and the start of the body (after the empty line). */
    private static int[] splitHeaders(byte[] mime) {
        for (int i = 0; i + 1 < mime.length; i++) {
            if (mime[i] == '\n' && mime[i + 1] == '\n') {
                return new int[] {i + 1, i + 2};
            }
            if (mime[i] == '\n' && mime[i + 1] == '\r' && i + 2 < mime.length
                    && mime[i + 2] == '\n') {
                return new int[] {i + 1, i + 3};
            }
        }
        return new int[] {mime.length, mime.length};
    }

    /** The header fields, each with its folded lines joined to it (the folds kept). */
    private static List<String> unfold(String headers) {
        List<String> fields = new ArrayList<String>();
        for (String line : headers.split("\r?\n")) {
            if (line.isEmpty()) {
                continue;
            }
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !fields.isEmpty()) {
                int last = fields.size() - 1;
                fields.set(last, fields.get(last) + CRLF + line);
            } else {
                fields.add(line);
            }
        }
        return fields;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }
}
