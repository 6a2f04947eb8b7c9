/*
 * Empty class with only a public no-argument constructor; it holds no state.
 */
package com.android.email.syncnconnect.utils;

public class ResponseStatus {

  public ResponseStatus() {
  }
}
