// Stand-in for Samsung Knox's SDP database API (device framework, served by no registry): this host has no SDP
// engine, so marking columns sensitive fails as on a device without one.
package com.sec.enterprise.knox.sdp;

import android.database.sqlite.SQLiteDatabase;

import com.sec.enterprise.knox.sdp.exception.SdpEngineLockedException;
import com.sec.enterprise.knox.sdp.exception.SdpEngineNotExistsException;
import com.sec.enterprise.knox.sdp.exception.SdpLicenseRequiredException;

import java.util.List;

public class SdpDatabase {
    private final String alias;

    /** The database of the SDP engine of the given alias (null: the user's own engine). */
    public SdpDatabase(String alias) {
        this.alias = alias;
    }

    /** Marks the table's columns sensitive: no engine here, so it always fails with SdpEngineNotExistsException. */
    public boolean setSensitive(SQLiteDatabase db, String dbAlias, String table, List<String> columns)
            throws SdpLicenseRequiredException, SdpEngineNotExistsException, SdpEngineLockedException {
        throw new SdpEngineNotExistsException("no SDP engine " + (alias == null ? "" : alias) + " on this device");
    }
}
