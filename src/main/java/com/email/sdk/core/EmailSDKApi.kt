/*
 * Declares an empty interface with no members of its own.
 */
package com.email.sdk.core

interface EmailSDKApi
