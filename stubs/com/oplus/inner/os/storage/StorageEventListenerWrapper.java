// Stand-in for the OPLUS framework's StorageEventListenerWrapper (device framework, served by no registry): the
// platform storage listener that the compat SDK pairs with each StorageEventListenerNative; the host sends no storage
// events.
package com.oplus.inner.os.storage;

public class StorageEventListenerWrapper {
}
