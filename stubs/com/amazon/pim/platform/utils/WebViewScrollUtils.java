// Stand-in for the Amazon PIM platform's WebViewScrollUtils (served by no registry): whether a key scroll moves
// into a message's web view. The device's setting is absent; the scroll goes into the web view, as on a plain list.
package com.amazon.pim.platform.utils;

public class WebViewScrollUtils {
    public static boolean performScroll() {
        return true;
    }
}
