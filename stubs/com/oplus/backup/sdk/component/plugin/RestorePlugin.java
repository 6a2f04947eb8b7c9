// Stand-in for the OPLUS backup SDK's RestorePlugin (served by no registry): a plug-in the backup host asks to read
// its app's data back.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle extras);
}
