/*
 * Empty class that declares no constants or methods.
 */
package com.android.email.constants;

public class CommonConstants {
}
