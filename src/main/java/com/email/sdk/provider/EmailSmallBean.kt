package com.email.sdk.provider

/**
 * The SDK's name of a contact address picked for a recipient field (address, name, contact row id): the
 * WPS app's [com.velberia.email.provider.EmailSmallBean], which the compose and contact screens already use.
 */
typealias EmailSmallBean = com.velberia.email.provider.EmailSmallBean
