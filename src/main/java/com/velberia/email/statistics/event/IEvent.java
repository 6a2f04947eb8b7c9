package com.velberia.email.statistics.event;

import java.util.Map;

/**
 * StatDispatcher routes any type() value other than TYPE_MI and TYPE_KINGSOFT as TYPE_DEFAULT.
 */
public interface IEvent {

    int TYPE_DEFAULT = 0;

    int TYPE_MI = 1;

    int TYPE_KINGSOFT = 2;

    String id();

    /**
     * specify which platform to receive the event
     *
     * @return one of the TYPE_XX values; TYPE_DEFAULT sends the event to all platforms
     */
    int type();

    /**
     * @return all extra properties
     */
    Map<String, Object> properties();

}
