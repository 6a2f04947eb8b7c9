// Stand-in for the Huawei launcher framework's QuickActionService (device framework, served by no registry): the
// service a launcher binds to ask an app for the actions of its icon. This host's launcher binds none, so the
// service hands the launcher no binder; the app's list of actions is its onGetQuickActions.
package com.huawei.android.quickaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public abstract class QuickActionService extends Service {
    /** The actions of the icon of the given component, in the order the launcher lists them. */
    public abstract List<QuickAction> onGetQuickActions(ComponentName componentName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
