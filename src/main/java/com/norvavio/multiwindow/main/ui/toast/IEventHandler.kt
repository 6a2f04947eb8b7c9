package com.norvavio.multiwindow.main.ui.toast

import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel

/**
 * What a tap on the toast bar does, by the toast's kind (the toast bar's view model hands each kind
 * to its handler).
 */
interface IEventHandler {
    fun handleInvalidAccount(owner: LifecycleStoreOwner, entity: ToastEntity)
    fun handleClientCertFailed(owner: LifecycleStoreOwner, entity: ToastEntity)
    fun handleSentFailed(appViewModel: ApplicationViewModel)
    fun handleQQSentMailboxNoMessage(owner: LifecycleStoreOwner, entity: ToastEntity)
    fun handleImapCalendarSwitchClose(owner: LifecycleStoreOwner, entity: ToastEntity)
    fun handleNoConnection(owner: LifecycleStoreOwner, entity: ToastEntity)
    fun handleNotificationSetting(owner: LifecycleStoreOwner, entity: ToastEntity, appViewModel: ApplicationViewModel)
}
