/*
 * Adapter that performs no collection sync: it writes no request, parses nothing and returns
 * false, yet shouldSync answers true. FolderOperations builds one only to pass the shared service
 * to FolderSyncParser.
 */
package com.android.email.adapter;

import com.android.email.EasSyncService;

import java.io.IOException;
import java.io.InputStream;
import com.android.exchange.adapter.Serializer;

public class AccountSyncAdapter extends AbstractSyncAdapter {
    public AccountSyncAdapter(final EasSyncService service) {
        super(service);
    }

    @Override
    public void onSyncStart() {}

    @Override
    public String getCollectionName() {
        return null;
    }

    @Override
    public boolean shouldSync() {
        return true;
    }

    @Override
    public boolean writeRequest(final Serializer s) throws IOException {
        return false;
    }

    @Override
    public void writeSyncCommands(final Double protocolVersion, final Serializer s) throws IOException {
    }

    @Override
    public boolean parseResponse(final InputStream is) throws IOException {
        // Returns false without reading the stream, so the caller's input is left unconsumed.
        return false;
    }

    @Override
    public void cleanup() {}
}
