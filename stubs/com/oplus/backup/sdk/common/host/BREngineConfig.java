// Stand-in for the OPLUS backup SDK's BREngineConfig (served by no registry): where the backup host keeps the backup
// it writes or restores.
package com.oplus.backup.sdk.common.host;

public class BREngineConfig {
    private final String backupRootPath;
    private final String restoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        this.backupRootPath = backupRootPath;
        this.restoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }

    @Override
    public String toString() {
        return "BREngineConfig{backupRootPath=" + backupRootPath + ", restoreRootPath=" + restoreRootPath + "}";
    }
}
