/*
 * Keeps the current network state in the shared static NETWORK_TYPE. A listener registered by
 * registerNetworkListener updates it as the connection and its type change, and every query method
 * reads it. When the connection drops, an unavailable toast is posted with a one-second delay and
 * shown only if the state is still unavailable by then. Reconnecting cancels both the pending
 * toast and the one already shown.
 */
package com.velberia.email.retrofit;

import com.velberia.emailcommon.utility.Utility;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;

public class NetworkUtils {

    public static final int NETWORK_STATE_UNAVAILABLE = -1;
    public static final int NETWORK_STATE_AVAILABLE = 0;
    public static final int NETWORK_STATE_AVAILABLE_MOBILE = 1;
    public static final int NETWORK_STATE_AVAILABLE_WIFI = 2;

    /**
     * Starts as unavailable until the listener reports otherwise; any value of zero or more means
     * some network is up.
     */
    public static int NETWORK_TYPE = NETWORK_STATE_UNAVAILABLE;

    /**
     * Registers nothing when isRegistered reports true, so repeated calls do not stack listeners.
     */
    public static void registerNetworkListener() {
        if (new NetworkChangeListenHelper().isRegistered()) {
            return;
        }
        new NetworkChangeListenHelper().register(new NetworkChangeListenHelper.NetworkChangeListener() {

            private final long SEND_NETWORK_UNAVAILABLE_DELAY_TIMES = 1000L;

            // Checks the state again when it runs, so a reconnect within the delay leaves no toast
            // even if the post was not removed.
            private final Runnable sendNetWorkUnavailableToast = () -> {
                if (NETWORK_TYPE == NETWORK_STATE_UNAVAILABLE) {
                    ToastDataSource.sendToast(-1L, 16);
                }
            };

            @Override
            public void onConnectionChanged(boolean isConnect) {
                if (isConnect) {
                    NETWORK_TYPE = NETWORK_STATE_AVAILABLE;
                    Utility.getMainThreadHandler().removeCallbacks(sendNetWorkUnavailableToast);
                    ToastDataSource.cancelToast(-1L, 16);
                } else {
                    NETWORK_TYPE = NETWORK_STATE_UNAVAILABLE;
                    // 延迟发送网络不可用提示
                    Utility.getMainThreadHandler().postDelayed(sendNetWorkUnavailableToast, SEND_NETWORK_UNAVAILABLE_DELAY_TIMES);
                }
            }

            @Override
            public void onTypeChanged(int netType) {
                // Only a change from unavailable to a type of zero or more clears the pending and
                // shown toast; the new type is stored either way.
                if (NETWORK_TYPE == NETWORK_STATE_UNAVAILABLE && netType >= NETWORK_STATE_AVAILABLE) {
                    Utility.getMainThreadHandler().removeCallbacks(sendNetWorkUnavailableToast);
                    ToastDataSource.cancelToast(-1L, 16);
                }
                NETWORK_TYPE = netType;
            }
        });
    }

    public static void checkNetWorkAvailableForToast() {
        if (!isNetworkAvailable()) {
            ToastDataSource.sendToast(-1L, 16);
        }
    }

    /**
     * 网络是否可用
     *
     * @return true 可用
     */
    public static boolean isNetworkAvailable() {
        // AVAILABLE, MOBILE and WIFI all count, since each is zero or more.
        return NETWORK_TYPE >= NETWORK_STATE_AVAILABLE;
    }

    /**
     * wifi是否可用
     *
     * @return true 可用
     */
    public static boolean isWifiAvailable() {
        return NETWORK_TYPE == NETWORK_STATE_AVAILABLE_WIFI;
    }

    /**
     * 移动网络是否可用
     *
     * @return true 可用
     */
    public static boolean isMobileAvailable() {
        return NETWORK_TYPE == NETWORK_STATE_AVAILABLE_MOBILE;
    }

    /**
     * 获取当前网络类型
     *
     * @return 网络类型
     */
    public static int getNetWorkType() {
        return NETWORK_TYPE;
    }

    /** Whether image blocking is switched off for every account; no setting of this program does that. */
    public static boolean isImageBlockingDisabled() {
        return false;
    }

    /** Whether images may load by themselves now: only while a network is up. */
    public static boolean canAutoLoadImages() {
        return isNetworkAvailable();
    }

    /** Whether the show-pictures prompt is hidden: with no network, pictures could not load. */
    public static boolean shouldHidePicturesPrompt() {
        return !isNetworkAvailable();
    }

}
