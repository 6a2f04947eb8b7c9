// Stand-in for the OPLUS backup SDK's BRPluginHandler (served by no registry): the backup host's side of a plug-in;
// it keeps the last progress the plug-in reported.
package com.oplus.backup.sdk.component;

import android.os.Bundle;

public class BRPluginHandler {
    private Bundle lastProgress;

    public void updateProgress(Bundle progress) {
        lastProgress = progress;
    }

    public Bundle getLastProgress() {
        return lastProgress;
    }
}
