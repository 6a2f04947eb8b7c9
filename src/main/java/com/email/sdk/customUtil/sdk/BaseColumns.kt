/*
 * An empty marker interface that the calendar table contracts and sync state columns extend.
 */
package com.email.sdk.customUtil.sdk

interface BaseColumns
