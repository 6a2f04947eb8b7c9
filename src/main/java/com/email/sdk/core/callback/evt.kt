package com.email.sdk.core.callback

/**
 * The registry behind [WpsQueryHandler]: the live data of each query uri, the observers of each
 * tag uri, and the tag uris that each notification uri refreshes.
 */
internal object evt {
    val liveDataLists = HashMap<String?, MutableList<WpsLiveData>>()
    val callbacks = HashMap<String?, MutableList<QueryCallback>>()
    val notificationUris = HashMap<String?, HashSet<String>>()
}
