package com.oplus.nearx.cloudconfig.observable

/**
 * Handle that cancels a subscription.
 */
interface Disposable {

  /**
   * If this leaves an Observable with no subscribers, its dispose hook runs.
   */
  fun dispose()

}
