/*
 * Declares a final class with no fields, methods or other members.
 */
package com.android.email;

public final class EmptyEmailHolder {
}
