/*
 * Routes change notifications to registered live data. setNotificationUri links a tag URI to a
 * notification URI, addLiveData stores live data under a tag URI, and insertObserver records
 * callbacks for it. notifyChange maps a notification URI back to tag URIs and runs execute on the
 * main context for each live data whose tag URI has callbacks.
 */
package com.email.sdk.core.callback

import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.coroutines.CoroutineScopes
import com.email.sdk.customUtil.sdk.Uri2
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

object WpsQueryHandler {
  /**
   * Runs later in the global scope: it drops live data under queryUriStr whose tagUri equals
   * tagUriStr, then removes every callback stored for tagUriStr.
   */
  fun clearAllCallBack(tagUriStr: String?, queryUriStr: String?) {
    CoroutineScopes.globalScope().launch {
      evt.liveDataLists[queryUriStr]?.let {
        it.removeAll { it1->  it1.tagUri == tagUriStr}
      }
      synchronized(evt.callbacks) { evt.callbacks.remove(tagUriStr) }
    }
  }

  fun getLiveDataList(tagUri: String?): List<WpsLiveData>? {
    tagUri ?: return null
    return evt.liveDataLists[tagUri]
  }

  fun getCallbackList(tagUri: String?): MutableList<QueryCallback>? {
    return evt.callbacks[tagUri]
  }

  fun addLiveData(tagUri: String?, liveData: WpsLiveData) {
    tagUri ?: return
    // Callers on any thread other than the main thread get an exception.
    if (!CoroutineContexts.isMainThread())
      throw IllegalStateException("can not create liveData instance in MultiThread")

    // The first use of a tag URI creates and stores an empty list.
    val liveDataList = evt.liveDataLists[tagUri] ?: let {
      val list = mutableListOf<WpsLiveData>()
      evt.liveDataLists[tagUri] = list
      list
    }
    // Live data whose tagUri matches an entry already in the list is not added again.
    liveDataList.forEach {
      if (it.tagUri == liveData.tagUri ) {
        return
      }
    }
    liveDataList.add(liveData)
  }

  fun insertObserver(tagUriStr: String?, callBack: QueryCallback) {
    tagUriStr ?: return
    CoroutineScopes.globalScope().launch {
      synchronized(evt.callbacks) {
        (evt.callbacks[tagUriStr]?: CopyOnWriteArrayList<QueryCallback>()).let {
          it.add(callBack)
          evt.callbacks[tagUriStr] = it
        }
      }
    }
  }

  fun notifyChange(uri: Uri2?) {
    uri?: return
    notifyChange(uri.toString())
  }

  fun notifyChange(notifyUriStr: String?) {
    CoroutineScopes.globalScope().launch {
      evt.notificationUris[notifyUriStr]?.let {
        it.forEach { tagUri ->
          evt.liveDataLists[tagUri]?.forEach { liveData ->
            // only live data that still has registered callbacks gets refreshed
            if (!evt.callbacks[liveData.tagUri].isNullOrEmpty()) {
              launch(CoroutineContexts.mainContext()) {
                liveData.execute()
              }
            }
          }
        }
      }
    }
  }

  /**
   * Adds uri to the set for notifyUri, and a repeated uri stays in the set once.
   */
  fun setNotificationUri(uri: String, notifyUri: String) {
    CoroutineScopes.globalScope().launch {
      (evt.notificationUris[notifyUri] ?: let {
        val hashSet = HashSet<String>()
        evt.notificationUris[notifyUri] = hashSet
        hashSet
      }).add(uri)
    }
  }
}
