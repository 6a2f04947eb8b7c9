/*
 * Base for sync adapters tied to an AbstractSyncAdapterService: each constructor hands the
 * service's application context to AbstractThreadedSyncAdapter and keeps only a weak reference to
 * the service itself.
 */
package com.velberia.exchange.service;

import android.content.AbstractThreadedSyncAdapter;

import java.lang.ref.WeakReference;

public abstract class BaseThreadedSyncAdapter extends AbstractThreadedSyncAdapter{
   /**
    * Weak so the adapter does not keep the service alive; get() can return null once the service
    * is collected. Volatile so sync threads see any reassigned reference.
    */
   protected volatile WeakReference<AbstractSyncAdapterService> serviceReference;

    public BaseThreadedSyncAdapter(AbstractSyncAdapterService service,boolean autoInitialize, boolean allowParallelSyncs) {
        super(service.getApplicationContext(), autoInitialize, allowParallelSyncs);
        this.serviceReference=new WeakReference<AbstractSyncAdapterService>(service);
    }

    public BaseThreadedSyncAdapter(AbstractSyncAdapterService service,boolean autoInitialize) {
        super(service.getApplicationContext(), autoInitialize);
        this.serviceReference=new WeakReference<AbstractSyncAdapterService>(service);
    }

    public BaseThreadedSyncAdapter(AbstractSyncAdapterService service) {
        // Without an explicit flag, autoInitialize is set to true.
        super(service.getApplicationContext(), true);
        this.serviceReference=new WeakReference<AbstractSyncAdapterService>(service);
    }
}
