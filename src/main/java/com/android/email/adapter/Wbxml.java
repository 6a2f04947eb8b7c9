/*
 * Declares an empty interface with no constants or methods of its own.
 */
package com.android.email.adapter;

public interface Wbxml {
}
