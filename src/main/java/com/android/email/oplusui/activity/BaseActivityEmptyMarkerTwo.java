/*
 * Declares an empty final class with no fields or methods.
 */
package com.android.email.oplusui.activity;

public final class BaseActivityEmptyMarkerTwo {

}
