/*
 * Empty marker interface that declares no callback methods.
 */
package com.android.email.login.callback

interface IFragmentManualSetCallback {
}
