package com.android.emailcommon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a service of this program and tells a callback when the connection is lost.
 */
public class ServiceProxy {

    /** Told when the bound service goes away. */
    public interface ServiceProxyCallback {
        void onDisconnect(ComponentName className);
    }

    protected final Context mContext;
    protected final Intent mIntent;
    private ServiceProxyCallback mCallback;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mCallback != null) {
                mCallback.onDisconnect(name);
            }
        }
    };

    public ServiceProxy(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    public ServiceProxy setProxyCallback(ServiceProxyCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Binds the service; false if it can't be bound. */
    public boolean connect() {
        return mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
