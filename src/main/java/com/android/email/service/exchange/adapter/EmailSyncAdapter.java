package com.android.email.service.exchange.adapter;

import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.provider.EmailContent;
import com.android.exchange.adapter.Parser;

import java.io.IOException;

/**
 * The Samsung engine's mail sync adapter, written from its callers: so far only its message parser, which
 * {@link EmailFetchUtil} hands part of an ItemOperations fetch to (the program's parser base, the WBXML of a
 * caller's stream read on through {@link Parser#Parser(Parser)}).
 */
public class EmailSyncAdapter {
    private static final int EMAIL_READ = 149;
    private static final int BASE_TYPE = 1094;
    private static final int BASE_BODY = 1098;
    private static final int BASE_DATA = 1099;
    /** AirSyncBase body type of an HTML body (1 is plain text). */
    private static final int BODY_TYPE_HTML = 2;

    final EasSyncThread mService;

    public EmailSyncAdapter(EasSyncThread service) {
        mService = service;
    }

    /** Reads a message's data in another parser's response. */
    public class EasEmailSyncParser extends Parser {

        public EasEmailSyncParser(Parser caller, EmailSyncAdapter adapter) {
            super(caller);
        }

        /**
         * Reads the fields of one message up to the end of endTag into msg: its read flag and its body, as html or
         * text by the body's type.
         */
        public void addData(EmailContent.Message msg, int endTag) throws IOException {
            takePageFromCaller();
            while (nextTag(endTag) != END) {
                if (tag == EMAIL_READ) {
                    msg.mFlagRead = getValueInt() == 1;
                } else if (tag == BASE_BODY) {
                    int type = 0;
                    String data = null;
                    while (nextTag(BASE_BODY) != END) {
                        if (tag == BASE_TYPE) {
                            type = getValueInt();
                        } else if (tag == BASE_DATA) {
                            data = getValue();
                        } else {
                            skipTag();
                        }
                    }
                    if (type == BODY_TYPE_HTML) {
                        msg.mHtml = data;
                    } else {
                        msg.mText = data;
                    }
                } else {
                    skipTag();
                }
            }
            givePageToCaller();
        }

        /** Reads no stream of its own: its caller's response is read through addData. */
        @Override
        public boolean parse() throws IOException {
            return false;
        }
    }
}
