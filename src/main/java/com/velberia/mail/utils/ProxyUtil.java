package com.velberia.mail.utils;

import android.webkit.WebView;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

/**
 * Sends the web views' requests through a proxy (the Gmail sign-in page, when the Gmail proxy is on) and back
 * direct, through the WebView's proxy override where the installed WebView offers it.
 */
public final class ProxyUtil {

    private ProxyUtil() {
    }

    /**
     * Points the web views at host:port; false where the WebView has no proxy override. The application class
     * name is the application the web views belong to (this program's WebView settings are per process).
     */
    public static boolean setProxy(WebView webView, String host, int port, String applicationClassName) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            return false;
        }
        ProxyConfig config = new ProxyConfig.Builder().addProxyRule(host + ":" + port).build();
        ProxyController.getInstance().setProxyOverride(config, Runnable::run, () -> { });
        return true;
    }

    /** The web views connect direct again. */
    public static void resetProxy() {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            ProxyController.getInstance().clearProxyOverride(Runnable::run, () -> { });
        }
    }
}
