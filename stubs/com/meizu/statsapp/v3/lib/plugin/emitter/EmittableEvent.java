// Stand-in for an event of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: a stored event, its id and its payload.
package com.meizu.statsapp.v3.lib.plugin.emitter;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

public class EmittableEvent {
    private final long eventId;
    private final TrackerPayload payload;

    public EmittableEvent(long eventId, TrackerPayload payload) {
        this.eventId = eventId;
        this.payload = payload;
    }

    public long getEventId() {
        return eventId;
    }

    public TrackerPayload getPayload() {
        return payload;
    }
}
