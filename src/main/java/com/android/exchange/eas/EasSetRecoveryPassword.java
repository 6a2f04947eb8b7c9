package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * Settings request that gives the server the device's recovery password (Settings, DevicePassword, Set,
 * Password). The result is 1 when the server stored it, else its status (or -99 for an unreadable response).
 */
public class EasSetRecoveryPassword extends EasOperation {
    private static final int SETTINGS = 1157;
    private static final int STATUS = 1158;
    private static final int SET = 1160;
    private static final int DEVICE_PASSWORD = 1172;
    private static final int PASSWORD = 1173;

    private final String mPassword;

    public EasSetRecoveryPassword(Context context, Account account, String password) {
        super(context, account);
        mPassword = password;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException, MessageInvalidException {
        Serializer s = new Serializer();
        s.start(SETTINGS).start(DEVICE_PASSWORD).start(SET);
        s.data(PASSWORD, mPassword);
        s.end().end().end().done();
        return makeEntity(s);
    }

    @Override
    protected int handleResponse(EasResponse response) throws IOException, CommandStatusException {
        if (response.getStatus() != HttpStatus.SC_OK) {
            LogUtils.d("EasSetRecoveryPassword", "Failure to set the recovery password %d", response.getStatus());
            return -99;
        }
        try (InputStream is = response.getInputStream()) {
            StatusParser parser = new StatusParser(is);
            parser.parse();
            return parser.mStatus;
        }
    }

    /** Reads the response's status: the device password's own, else the command's. */
    private static class StatusParser extends Parser {
        int mStatus = -99;

        StatusParser(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            if (nextTag(0) != SETTINGS) {
                throw new IOException();
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == STATUS) {
                    mStatus = getValueInt();
                } else if (tag == DEVICE_PASSWORD) {
                    while (nextTag(DEVICE_PASSWORD) != END) {
                        if (tag == STATUS) {
                            mStatus = getValueInt();
                        } else {
                            skipTag();
                        }
                    }
                } else {
                    skipTag();
                }
            }
            return mStatus == 1;
        }
    }
}
