/*
 * Abstract request callback that leaves both IBaseReqCallback methods to subclasses.
 */
package com.android.email.login.callback

abstract class AbsCommonReqCallback<T> : IBaseReqCallback<T> {
}
