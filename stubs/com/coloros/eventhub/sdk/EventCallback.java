// Stand-in for the ColorOS event hub SDK's EventCallback (served by no registry): hears device events; the host has
// no event hub and sends none.
package com.coloros.eventhub.sdk;

public abstract class EventCallback {
}
