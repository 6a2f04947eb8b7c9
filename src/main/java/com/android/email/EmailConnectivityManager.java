package com.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the network for one owner (named for the log) and tells its listener when the
 * connection goes or comes back. unregister() stops watching.
 */
public class EmailConnectivityManager extends BroadcastReceiver {

    /** What the owner is told. */
    public interface OnConnectivityChangeListener {
        void onConnectivityLost(NetworkInfo.State state, int type);

        void onConnectivityRestored(NetworkInfo.State state, int type);
    }

    private final Context context;
    private final String name;
    private final ConnectivityManager connectivityManager;
    private OnConnectivityChangeListener listener;
    private boolean registered;

    /** Whether the device has a connected network now. */
    public static boolean canConnect(Context context) {
        return getActiveNetworkType(context) != -1;
    }

    /** The type (ConnectivityManager.TYPE_WIFI, ...) of the connected network, or -1 without one. */
    public static int getActiveNetworkType(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public EmailConnectivityManager(Context context, String name) {
        this.context = context;
        this.name = name;
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void setListener(OnConnectivityChangeListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /** Whether the device has a connected network now. */
    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        OnConnectivityChangeListener current = listener;
        if (current == null) {
            return;
        }
        if (info != null && info.isConnected()) {
            current.onConnectivityRestored(info.getState(), info.getType());
        } else {
            current.onConnectivityLost(info == null ? NetworkInfo.State.DISCONNECTED
                    : info.getState(), info == null ? -1 : info.getType());
        }
    }

    @Override
    public String toString() {
        return "EmailConnectivityManager{" + name + "}";
    }

    /** Whether the device has no mobile network at all (a Wi-Fi-only device). */
    public static boolean isWifiOnly() {
        return !EmailApplication.getAppContext().getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
    }

    /** Whether a mobile data network is there to connect to. */
    public static boolean isMobileAvailable() {
        ConnectivityManager cm = EmailApplication.getAppContext()
                .getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isAvailable();
    }

    /** Whether the device is in airplane mode. */
    public static boolean isAirPlaneModeOn() {
        return android.provider.Settings.Global.getInt(
                EmailApplication.getAppContext().getContentResolver(),
                android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
    /** What a screen is told of airplane mode and of the data connection going and coming back. */
    public interface ConnectivityNotifier {
        void onAirPlaneModeOn();

        void onAirPlaneModeOff();

        void onDataConnectivityEnabled();

        void onDataConnectivityDisabled();
    }

    private static final java.util.List<ConnectivityNotifier> sNotifiers =
            new java.util.concurrent.CopyOnWriteArrayList<>();
    private static BroadcastReceiver sNotifierReceiver;

    /** Tells the notifier of each airplane-mode and connectivity change until it is removed. */
    public static synchronized void addConnectivityCallback(ConnectivityNotifier notifier) {
        if (notifier == null || sNotifiers.contains(notifier)) {
            return;
        }
        sNotifiers.add(notifier);
        if (sNotifierReceiver == null) {
            sNotifierReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean airplane = Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction());
                    boolean on = airplane ? intent.getBooleanExtra("state", false) : canConnect(context);
                    if (!airplane && isInitialStickyBroadcast()) {
                        return;
                    }
                    for (ConnectivityNotifier n : sNotifiers) {
                        if (airplane && on) {
                            n.onAirPlaneModeOn();
                        } else if (airplane) {
                            n.onAirPlaneModeOff();
                        } else if (on) {
                            n.onDataConnectivityEnabled();
                        } else {
                            n.onDataConnectivityDisabled();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            EmailApplication.getAppContext().registerReceiver(sNotifierReceiver, filter);
        }
    }

    public static synchronized void removeConnectivityCallback(ConnectivityNotifier notifier) {
        sNotifiers.remove(notifier);
        if (sNotifiers.isEmpty() && sNotifierReceiver != null) {
            EmailApplication.getAppContext().unregisterReceiver(sNotifierReceiver);
            sNotifierReceiver = null;
        }
    }
}
