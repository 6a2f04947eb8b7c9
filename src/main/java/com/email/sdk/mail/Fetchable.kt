package com.email.sdk.mail

/**
 * Marker for items that can be requested through a [FetchProfile].
 */
interface Fetchable
