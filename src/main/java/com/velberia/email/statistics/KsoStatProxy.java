/*
 * One eagerly created singleton that turns calls into events for StatDispatcher. It sends bare
 * type 1 counters, type 2 events with a single property set to "1", and custom events built from a
 * property map. It also forwards already built IEvents, converts SDK events into custom events,
 * and sends RESUME and PAUSE lifecycle events tagged with a page name.
 */
package com.velberia.email.statistics;

import com.velberia.email.statistics.event.Event;
import com.velberia.email.statistics.event.IEvent;
import com.velberia.email.statistics.event.LifecycleEvent;
import com.velberia.email.statistics.stat.StatDispatcher;

import java.util.Map;

public class KsoStatProxy {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final KsoStatProxy INSTANCE = new KsoStatProxy();

    private String TAG = "KsoStatLog";

    public static KsoStatProxy getInstance() {
        return INSTANCE;
    }

    public void onEventHappened(String eventID) {
        Event event = new Event.Builder()
                .withId(eventID)
                .withType(1)
                .build();
        StatDispatcher.getInstance().dispatch(event);
    }

    public void onKingSoftEventHappened(String eventId, String value) {
        // The value argument becomes the property key, not its value; for example, ("menu",
        // "open") sends event "menu" with open set to "1".
        Event event = new Event.Builder()
                .withId(eventId)
                .withType(2)
                .withProperty(value, "1")
                .build();
        StatDispatcher.getInstance().dispatch(event);
    }

    public void onEventHappened(IEvent event) {
        StatDispatcher.getInstance().dispatch(event);
    }

    /**
     * The SDK's events (page clicks and views, app start, message body, filter rules) go out as
     * custom events, under their id and with their params.
     */
    public void onEventHappened(com.email.sdk.mail.statistics.event.IEvent event) {
        // The raw Map cast lets the SDK's params map pass as Map<String, Object>; the cast itself
        // does not copy the map.
        onCustomEventHappen(event.getEventId(), (Map) event.getParams());
    }

    public void onCustomEventHappen(String eventID, Map<String, Object> properties) {
        // Unlike the other builders here, no type is set, so the event keeps whatever type
        // Event.Builder assigns by default.
        Event event = new Event.Builder()
                .withId(eventID)
                .withProperties(properties)
                .build();
        StatDispatcher.getInstance().dispatch(event);
    }

    public void onResume(String page){
        LifecycleEvent event = new LifecycleEvent("RESUME", page);
        StatDispatcher.getInstance().dispatch(event);
    }

    public void onPause(String page){
        LifecycleEvent event = new LifecycleEvent("PAUSE", page);
        StatDispatcher.getInstance().dispatch(event);
    }

}
