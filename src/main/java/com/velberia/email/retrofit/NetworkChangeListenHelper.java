/*
 * Turns system default-network callbacks into calls on one NetworkChangeListener. register stores
 * the listener and installs a NetworkStateCallback; the callback's events go through notifyState,
 * which maps network state codes to onConnectionChanged or onTypeChanged. The listener is static,
 * so all helper instances share it.
 */
package com.velberia.email.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.android.email.EmailApplication;

import logging.Logger2;

public class NetworkChangeListenHelper {

    /**
     * Non-null also means a callback is registered; isRegistered reads it.
     */
    private static NetworkChangeListener listener;

    /**
     * Does nothing with no listener; codes outside the four handled cases are ignored.
     */
    private void notifyState(int state) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case NetworkUtils.NETWORK_STATE_UNAVAILABLE:
                listener.onConnectionChanged(false);
                break;
            case NetworkUtils.NETWORK_STATE_AVAILABLE:
                listener.onConnectionChanged(true);
                break;
            case NetworkUtils.NETWORK_STATE_AVAILABLE_MOBILE:
                listener.onTypeChanged(NetworkUtils.NETWORK_STATE_AVAILABLE_MOBILE);
                break;
            case NetworkUtils.NETWORK_STATE_AVAILABLE_WIFI:
                listener.onTypeChanged(NetworkUtils.NETWORK_STATE_AVAILABLE_WIFI);
                break;

        }
    }

    boolean isRegistered() {
        return !(listener==null);
    }

    /**
     * While a listener is set, later calls only log and keep the first listener.
     */
    void register(NetworkChangeListener listener) {
        if (isRegistered()) {
            Logger2.info("network_tag","hasRegisterNetworkCallback");
            return;
        }
        NetworkChangeListenHelper.listener = listener;
        ConnectivityManager cm = (ConnectivityManager) EmailApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                cm.registerDefaultNetworkCallback(new NetworkStateCallback());
            } catch (Exception e) {
                Logger2.error("network_tag",e.getMessage());
                // Cleared so isRegistered reports false and a later register can try again.
                NetworkChangeListenHelper.listener = null;
            }

        }
    }

    public interface NetworkChangeListener{
        void onConnectionChanged(boolean connected);

        void onTypeChanged(int type);
    }

    public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Logger2.info("network_tag","Network available");
            notifyState(NetworkUtils.NETWORK_STATE_AVAILABLE);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Logger2.info("network_tag","Network lost");
            notifyState(NetworkUtils.NETWORK_STATE_UNAVAILABLE);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // Only validated networks are reported; Wi-Fi and cellular map to onTypeChanged, and
            // any other transport maps to onConnectionChanged(true).
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    notifyState(NetworkUtils.NETWORK_STATE_AVAILABLE_WIFI);
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    notifyState(NetworkUtils.NETWORK_STATE_AVAILABLE_MOBILE);
                } else {
                    //其他传输类型
                    notifyState(NetworkUtils.NETWORK_STATE_AVAILABLE);
                }
            }
        }
    }

}
