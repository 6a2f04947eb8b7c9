package com.android.email.service.exchange.adapter;

import android.os.Bundle;

import com.android.email.service.exchange.EasSyncThread;
import com.android.emailcommon.eas.ExchangeContent;
import com.android.emailcommon.provider.OutOfOffice;
import com.android.exchange.adapter.SettingsParserOOF;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Samsung engine's reader of a Settings answer, written from {@link OutOfOfficeHelper}: the
 * program's out-of-office parser ({@link SettingsParserOOF}), whose settings are handed on as the
 * engine's {@link OutOfOffice}.
 */
public class SettingsParser extends SettingsParserOOF {

    public SettingsParser(InputStream in, EasSyncThread svc) throws IOException {
        super(in, true);
    }

    /** The out-of-office settings read by parse(), or null when the answer held none. */
    public OutOfOffice getOofInfo() {
        Bundle result = getOofSettings();
        ExchangeContent.OofSettings oof = result.getParcelable("oof_data");
        if (oof == null || result.getInt("oof_status") != 1) {
            return null;
        }
        OutOfOffice.Status status = oof.mOofState == 2 ? OutOfOffice.Status.STATUS_ON_2
                : oof.mOofState == 1 ? OutOfOffice.Status.STATUS_ON_1 : OutOfOffice.Status.STATUS_OFF;
        String external = oof.mExternalReplyMessage != null ? oof.mExternalReplyMessage
                : oof.mExternalUnknownReplyMessage;
        return new OutOfOffice.Builder(status)
                .setStartDate(oof.mStartTime != null ? oof.mStartTime : "")
                .setEndDate(oof.mEndTime != null ? oof.mEndTime : "")
                .setReplyMessageForInternal(oof.mInternalReplyMessage != null ? oof.mInternalReplyMessage : "")
                .setReplyMessageForExternal(external != null ? external : "")
                .setReplyToKnownContacts(oof.mExternalEnabled == 1)
                .setReplyToExternalUnknownContacts(oof.mExternalUnknownEnabled == 1)
                .build();
    }
}
