/*
 * Connects a service to the account service through AccountServiceProxy. It also decides, from the
 * name of the current process, what happens if that connection is lost. A process whose name
 * contains a colon counts as remote, and only a remote process is killed on disconnect. If the
 * first connect fails, the service stops itself instead.
 */
package com.android.emailcommon.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;

import com.amazon.pim.logging.Logging;

public class ServiceBinder {

    /**
     * This is false, so the callback never skips the kill for a remote process.
     */
    private static final boolean DEBUG_REMOTE_PROCESSES = false;
    private static final String TAG = "ServiceBinder";

    private final Service mService;

    private static class AccountServiceProxyCallback implements
            ServiceProxy.ServiceProxyCallback {
        private final boolean mRemote;

        private AccountServiceProxyCallback(boolean remote) {
            mRemote = remote;
        }

        @Override
        public void onDisconnect(ComponentName className) {
            // Returns early for a local process, so only a remote one is killed when the proxy
            // disconnects.
            if (!mRemote || DEBUG_REMOTE_PROCESSES) {
                return;
            }
            Logging.warn(TAG, "AccountServiceProxy disconnected; shutting down.");
            // Kill our own process
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public ServiceBinder(Service service, boolean bindToExchange) {
        mService = service;
    }

    public void bindToEmailApp() {
        boolean remote = false;
        ActivityManager am = (ActivityManager)mService.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        // Finds the entry for our own pid and stops at it. A name such as "app:sync" marks the
        // process remote, while "app" does not.
        for (ActivityManager.RunningAppProcessInfo info: am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                if (info.processName.contains(":")) {
                    remote = true;
                }
                break;
            }
        }

        AccountServiceProxy svc = new AccountServiceProxy(mService);
        // Unless we're using a remote process or we're in debug mode, we don't need to shutdown
        // when the UI is stopped
        svc.setProxyCallback(new AccountServiceProxyCallback(remote));
        // When connect returns false the service calls stopSelf rather than running without the
        // account service.
        if (!svc.connect()) {
            Logging.warn(TAG, "Can't connect to AccountService; shutting down.");
            mService.stopSelf();
        } else {
            Logging.log(TAG, "Bound to AccountService");
        }
    }
}
