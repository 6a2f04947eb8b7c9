package com.android.email.service.imap;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.amazon.pim.logging.Logging;
import com.android.email.service.ImapInputStream;
import com.android.email.service.PopImapParser;
import com.android.email.service.SocketBasedSyncThread;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.sync.ProtocolService;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Loads one attachment of a message over the sync thread's connection, with its mailbox selected:
 * fetches the attachment's part (its location in the message's BODYSTRUCTURE), decodes its
 * transfer encoding, saves it as the attachment's file and tells the screens how it went.
 */
class ImapAttachmentLoader {
    private static final String TAG = "ImapAttachmentLoader";

    private final ImapSyncThread mThread;
    private final AttachmentRequest mRequest;
    private final EmailContent.Message mMessage;
    private final SocketBasedSyncThread.Connection mConnection;

    ImapAttachmentLoader(ImapSyncThread thread, AttachmentRequest request, EmailContent.Message message,
            SocketBasedSyncThread.Connection connection) {
        mThread = thread;
        mRequest = request;
        mMessage = message;
        mConnection = connection;
    }

    void loadAttachment() throws IOException {
        Context context = mThread.mContext;
        EmailContent.Attachment att =
                EmailContent.Attachment.restoreAttachmentWithId(context, mRequest.mAttachmentId);
        if (att == null || att.mLocation == null) {
            reportStatus(17);
            return;
        }
        String tag = mThread.writeCommand(mConnection,
                "uid fetch " + mMessage.mServerId + " (BODY.PEEK[" + att.mLocation + "])");
        ImapInputStream in = (ImapInputStream) mConnection.reader;
        String line = ImapPartUtilities.readBodyLine(in, mThread);
        int bend = line.indexOf(']', Math.max(0, line.toLowerCase().indexOf("body[")));
        if (bend < 0) {
            Logging.error(TAG, "No attachment part in the answer: ", line);
            reportStatus(32);
            return;
        }
        byte[] bytes;
        int length;
        int br = line.indexOf('{', bend);
        boolean literal = br > 0;
        if (literal) {
            length = new PopImapParser(line, br + 1).parseInteger();
            if (length < 0) {
                throw new IOException("Bad literal size in " + line);
            }
            bytes = new byte[length];
            int offs = 0;
            while (offs < length) {
                int rd = in.read(bytes, offs, length - offs);
                if (rd < 0) {
                    throw new IOException("End of stream while reading attachment");
                }
                offs += rd;
            }
        } else {
            String s = new PopImapParser(line, bend + 1).parseString();
            bytes = s == null ? new byte[0] : s.getBytes("ISO-8859-1");
            length = bytes.length;
        }
        ImapPartUtilities.endPart(in, literal, tag);

        String encoding = att.mEncoding == null ? "" : att.mEncoding;
        if (encoding.equalsIgnoreCase("base64")) {
            bytes = Base64.decode(bytes, 0, length, Base64.DEFAULT);
            length = bytes.length;
        } else if (encoding.equalsIgnoreCase("quoted-printable")) {
            length = QuotedPrintable.decode(bytes, length);
        }
        AttachmentUtilities.saveAttachment(context, new ByteArrayInputStream(bytes, 0, length), att);
        reportStatus(0);
    }

    private void reportStatus(int status) {
        try {
            ProtocolService.callback().loadAttachmentStatus(mMessage.mId, mRequest.mAttachmentId,
                    status, 0, mRequest.mBackground);
        } catch (RemoteException e) {
            // the screens are gone
        }
    }
}
