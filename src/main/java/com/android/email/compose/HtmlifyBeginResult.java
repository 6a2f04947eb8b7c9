/*
 * An empty public class with no fields or methods, so it carries no data.
 */
package com.android.email.compose;

public class HtmlifyBeginResult {
}
