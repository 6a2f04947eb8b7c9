package com.android.email.service.exchange.adapter;

import com.amazon.pim.logging.Logging;
import com.android.email.service.exchange.EasSyncThread;
import com.android.exchange.adapter.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Samsung engine's reader of a MeetingResponse answer, written from its caller
 * (service.exchange.MeetingResponseRequest): each Result's status, an error logged (the calendar
 * keeps the user's answer either way).
 */
public class MeetingResponseParser extends Parser {
    private static final int MEETING_RESPONSE = 519;
    private static final int RESULT = 522;
    private static final int STATUS = 523;

    private final EasSyncThread mService;

    public MeetingResponseParser(InputStream in, EasSyncThread service) throws IOException {
        super(in);
        mService = service;
    }

    private void parseResult() throws IOException {
        while (nextTag(RESULT) != END) {
            if (tag == STATUS) {
                int status = getValueInt();
                if (status != 1) {
                    Logging.log(mService.TAG, "Error in meeting response: ", status);
                }
            } else {
                skipTag();
            }
        }
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != MEETING_RESPONSE) {
            throw new IOException();
        }
        while (nextTag(0) != END_DOCUMENT) {
            if (tag == RESULT) {
                parseResult();
            } else {
                skipTag();
            }
        }
        return true;
    }
}
