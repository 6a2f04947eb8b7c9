@file:JvmName("StringExt")

package com.android.email.nlp

// Splits the String by the delimiter and puts the given chars back between the parts, in order.
fun String.interleaveDelimiters(
   delimiter: String,
   ignoreCase: Boolean = false,
   limit: Int = 0,
   list: List<Char>
): String {
   // A limit of 0 means the split has no limit.
   val parts = split(delimiter, ignoreCase = ignoreCase, limit = limit)
   val interleaved = StringBuilder()
   val delimiterLength = list.size
   parts.forEachIndexed { i, item ->
      interleaved.append(item)
      // Parts beyond the list size get no char, and extra chars in the list are dropped.
      if (i < delimiterLength) {
         interleaved.append(list[i])
      }
   }
   return interleaved.toString()
}

// Returns a new String with any whitespace replaced by the replacement, recording the replaced chars in list
fun String.replaceCharsWith(replacement: String, list: ArrayList<Char>?): String {
   // For example, "a b\tc" with "_" gives "a_b_c" and records [' ', '\t'].
   // interleaveDelimiters("_", list = that list) restores the original.
   return buildString {
      for (c in this@replaceCharsWith) {
         if (c.isWhitespace()) {
            append(replacement)
            // With a null list, the replaced chars are not recorded.
            list?.add(c)
         } else {
            append(c)
         }
      }
   }
}
