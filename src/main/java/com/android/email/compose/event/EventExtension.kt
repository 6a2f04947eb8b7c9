/*
 * Defines the intent extra key from which ComposeEventActivity reads its UiEvent parcel.
 */
package com.android.email.compose.event

const val COMPOSE_EVENT: String = "current_event"
