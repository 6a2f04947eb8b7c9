// Stand-in for the NearX cloud-config SDK's subscriber (an SDK core that no registry serves): takes each item and
// each error of an Observable.
package com.oplus.nearx.cloudconfig.observable

internal interface Subscriber<T> : (T) -> Unit, OnErrorSubscriber
