/*
 * Sends device information as a single request, copying its setup from an existing operation.
 * Success is reported when the response parser's parse returns true, which handleResponse maps to
 * RESULT_OK; any other outcome yields false.
 */
package com.velberia.exchange.eas;

import android.content.SyncResult;

import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.eas.EasOperation;
import com.velberia.exchange.adapter.SettingsParser;

import java.io.IOException;

public class EasSettings extends EasOperation {

    public EasSettings(final EasOperation op) {
        super(op);
    }

    public boolean sendDeviceInformation(SyncResult syncResult){
        final int result = performOperation();
        return result == RESULT_OK;
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        final Serializer s = new Serializer();
        s.start(1157);
        addDeviceInformationToSerlializer(s);
        // Closes the outer element and finishes the document before its bytes are taken.
        s.end().done();

        return s.toByteArray();
    }

    @Override
    protected int handleResponse(EasResponse response) throws IOException {
        final SettingsParser p = new SettingsParser(response.getInputStream());
        boolean ret = p.parse();
        // A false parse becomes -10, which sendDeviceInformation treats as failure.
        return ret ? RESULT_OK : -10;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    private static final int RESULT_OK = 1;
}
