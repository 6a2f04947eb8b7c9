package miui.app.backup;

import android.content.Context;

/**
 * Stand-in for MIUI's backup manager (the MIUI framework is not on this host): an agent asks it to have the
 * application killed once a restore is over, so that it starts again on the restored data; the host runs no MIUI
 * restore, so the request is only kept.
 */
public class BackupManager {

    private static BackupManager sInstance;

    private boolean mNeedBeKilled;

    public static synchronized BackupManager getBackupManager(Context context) {
        if (sInstance == null) {
            sInstance = new BackupManager();
        }
        return sInstance;
    }

    public void setIsNeedBeKilled(boolean needBeKilled) {
        mNeedBeKilled = needBeKilled;
    }

    public boolean isNeedBeKilled() {
        return mNeedBeKilled;
    }
}
