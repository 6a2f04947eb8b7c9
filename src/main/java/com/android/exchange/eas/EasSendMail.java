package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SendMail command: hands a message of the outbox, as MIME (Rfc822Output), to the server,
 * which sends it and keeps a copy in its Sent Items.
 */
public class EasSendMail extends EasOperation {

    // Tags: ComposeMail (code page 21)
    private static final int COMPOSE_SEND_MAIL = 1349;
    private static final int COMPOSE_SAVE_IN_SENT_ITEMS = 1352;
    private static final int COMPOSE_MIME = 1360;
    private static final int COMPOSE_CLIENT_ID = 1361;
    private static final int COMPOSE_STATUS = 1362;

    public static final int RESULT_OK = 1;

    private final long mMessageId;

    public EasSendMail(Context context, Account account, long messageId) {
        super(context, account);
        mMessageId = messageId;
    }

    @Override
    protected String getCommand() {
        return "SendMail";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        byte[] mime;
        try {
            mime = Rfc822Output.toByteArray(mContext, mMessageId, true);
        } catch (MessagingException e) {
            throw new IOException("message " + mMessageId + " not written: " + e.getMessage(), e);
        }
        Serializer s = new Serializer();
        s.start(COMPOSE_SEND_MAIL)
                .data(COMPOSE_CLIENT_ID, "SendMail-" + mMessageId + "-" + System.currentTimeMillis())
                .tag(COMPOSE_SAVE_IN_SENT_ITEMS)
                .start(COMPOSE_MIME).opaque(new ByteArrayInputStream(mime), mime.length).end()
                .end().done();
        return s.toByteArray();
    }

    /** An empty answer means sent; a refused message comes back with its status. */
    @Override
    protected int handleResponse(HttpResponse response)
            throws IOException, CommandStatusException {
        InputStream in = response.isEmptyBody() ? null : response.getInputStream();
        if (in == null) {
            return RESULT_OK;
        }
        StatusParser parser = new StatusParser(in);
        parser.parse();
        if (parser.status != 0 && parser.status != RESULT_OK) {
            throw new CommandStatusException(parser.status);
        }
        return RESULT_OK;
    }

    private static final class StatusParser extends Parser {
        int status;

        StatusParser(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            if (nextTag(0) != COMPOSE_SEND_MAIL) {
                throw new IOException("not a SendMail response");
            }
            while (nextTag(COMPOSE_SEND_MAIL) != END) {
                if (tag == COMPOSE_STATUS) {
                    status = getValueInt();
                } else {
                    skipTag();
                }
            }
            return status == RESULT_OK;
        }
    }
}
