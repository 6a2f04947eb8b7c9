/*
 * Bridges platform event-hub callbacks to one overridable onEventResult method. The constructor
 * builds a platform callback subclass that holds a back-reference to this instance. On the R path,
 * onEventStateChanged wraps each platform result in DeviceEventResult and hands it to
 * onEventResult.
 */
package com.heytap.addon.eventhub.sdk;

import com.heytap.addon.eventhub.sdk.aidl.DeviceEventResult;
import com.heytap.addon.eventhub.sdk.aidl.IEventCallback;
import com.heytap.addon.utils.VersionUtils;

/**
 * Subclasses override onEventResult. The constructor picks the platform callback by
 * VersionUtils.isAtLeastR() and hands it this instance.
 */
public class EventCallback implements IEventCallback {
    private com.oplus.eventhub.sdk.EventCallback oplusCallback;
    private com.coloros.eventhub.sdk.EventCallback colorCallback;

    public EventCallback() {
        if (VersionUtils.isAtLeastR()) {
            oplusCallback = new EventCallBackImplR(this);
        } else {
            colorCallback = new EventCallBackImplQ(this);
        }
    }

    /**
     * The default does nothing, so events are dropped unless a subclass overrides this method.
     */
    public void onEventResult(DeviceEventResult eventResult) {

    }

    public static class EventCallBackImplQ extends com.coloros.eventhub.sdk.EventCallback {
        private EventCallback callback;

        public EventCallBackImplQ(EventCallback eventCallback) {
            this.callback = eventCallback;
        }
    }

    public static class EventCallBackImplR extends com.oplus.eventhub.sdk.EventCallback {
        private EventCallback callback;

        public EventCallBackImplR(EventCallback eventCallback) {
            this.callback = eventCallback;
        }

        /**
         * Each call allocates a new DeviceEventResult around the platform result before forwarding
         * it through the stored back-reference.
         */
        public void onEventStateChanged(com.oplus.eventhub.sdk.aidl.DeviceEventResult eventResult) {
            this.callback.onEventResult(new DeviceEventResult(eventResult));
        }
    }
}
