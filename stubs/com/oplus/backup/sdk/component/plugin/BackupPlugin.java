// Stand-in for the OPLUS backup SDK's BackupPlugin (served by no registry): a plug-in the backup host asks to write
// its app's data.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends BRPlugin {
    public abstract void onBackup(Bundle extras);
}
