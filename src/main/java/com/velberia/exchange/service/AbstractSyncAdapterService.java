package com.velberia.exchange.service;

import android.app.Service;

/**
 * The WPS Exchange build's base of a sync adapter service, whose adapter (a
 * BaseThreadedSyncAdapter) keeps a weak reference to it and runs on its application context.
 * Written from BaseThreadedSyncAdapter, which uses it only as that service.
 */
public abstract class AbstractSyncAdapterService extends Service {
}
