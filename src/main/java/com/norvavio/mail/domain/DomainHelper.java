package com.norvavio.mail.domain;

import android.content.Context;

import com.norvavio.mail.rom.db.DomainDatabase;
import com.velberia.mail.utils.JobSchedulerUtils;

/**
 * The login's domain presets at the start: while the domain database holds no server configuration (nothing
 * synced yet), the domain services are asked to fill it now.
 */
public class DomainHelper {
    private final Context mContext;

    public DomainHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Asks for the domain configurations and list now when the domain database is empty (off the main thread). */
    public void checkDomain() {
        if (DomainDatabase.getInstance(mContext).getConfigDao().count() == 0) {
            JobSchedulerUtils.scheduleDomainService(mContext, 2);
        }
    }
}
