/*
 * Declares an empty class with no members or behavior.
 */
package com.android.email.utils

class CursorExtends
