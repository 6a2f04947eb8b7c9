/*
 * Platform checks in two forms. PlatformOwner extensions compare the owner's platform type, and
 * the receiver-less versions ask the EmailApplication instance instead. In the Extra variants, the
 * lambda runs only after the platform check passes, because && short-circuits.
 */
package com.norvavio.multiwindow.action.platform

import com.velberia.email.EmailApplication
import com.norvavio.multiwindow.j18.screenMode.isShouldShowOnePanel
import com.norvavio.multiwindow.j18.screenMode.isShouldShowTwoPanel

fun PlatformOwner.isPlatform(type: PlatformType) = platform.platformType == type

/**
 * For example, on a phone the extra lambda is never invoked.
 */
fun PlatformOwner.isPadOrJ18Extra(extra: () -> Boolean) =
    (isPad() || isJ18()) && extra()

fun isPadOrJ18Extra(extra: () -> Boolean) = (isPad() || isJ18()) && extra()

fun PlatformOwner.isPadOrJ18() = isPad() || isJ18()

fun PlatformOwner.isPad() = isPlatform(PlatformType.PAD)
fun PlatformOwner.isPhone() = isPlatform(PlatformType.PHONE)
fun PlatformOwner.isJ18() = isPlatform(PlatformType.J_18)
/**
 * Combines the J_18 type check with the one-panel screen-mode check, which runs only on J_18.
 */
fun PlatformOwner.isJ18WithOnePanelMode() = isJ18Extra { isShouldShowOnePanel() }

fun PlatformOwner.isJ18WithTwoPanelMode() = isJ18Extra { isShouldShowTwoPanel() }

fun PlatformOwner.isJ18Extra(extra: () -> Boolean) = isJ18() && extra()

/**
 * Without a receiver, this resolves to the application-backed isJ18 rather than an owner's
 * platform.
 */
fun isJ18WithOnePanelMode() = isJ18Extra { isShouldShowOnePanel() }

fun isJ18WithTwoPanelMode() = isJ18Extra { isShouldShowTwoPanel() }

fun isJ18Extra(extra: () -> Boolean) = isJ18() && extra()

fun isPad() = EmailApplication.getInstance().isPad()
fun isJ18() = EmailApplication.getInstance().isJ18()
/**
 * Delegates to the application's own combined check instead of OR-ing isPad and isJ18.
 */
fun isPadOrJ18() = EmailApplication.getInstance().isPadOrJ18()
