/*
 * Holds shared request constants and has no members yet.
 */
package com.android.email.login.oauth.netease.request

object RequestConstants
