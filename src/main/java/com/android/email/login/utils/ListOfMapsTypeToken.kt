/*
 * Captures the generic type List<Map<String?, Any?>?>? as a Guava TypeToken so it can be read at
 * run time.
 */
package com.android.email.login.utils

import com.google.common.reflect.TypeToken

class ListOfMapsTypeToken : TypeToken<List<Map<String?, Any?>?>?>() {
}
