// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): installs a downloaded update. Installing
// is the device's update service's work, which is not there: the install ends as failed (2).
package com.meizu.update.display;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.UpdateEndListener;

public class InstallDisplayManager extends DisplayBase {

    private final UpdateEndListener mListener;

    public InstallDisplayManager(Context context, UpdateEndListener listener, UpdateInfo info, String apkPath) {
        super(context, info);
        mListener = listener;
    }

    public void startInstall() {
        if (mListener != null) {
            mListener.onUpdateEnd(2, mUpdateInfo);
        }
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        return null;
    }
}
