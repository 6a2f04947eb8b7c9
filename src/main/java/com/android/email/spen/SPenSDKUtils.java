/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.android.email.spen;

public class SPenSDKUtils {
}
