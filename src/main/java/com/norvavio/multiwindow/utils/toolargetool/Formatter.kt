/*
 * Declares an empty interface, so an implementer must supply no members.
 */
package com.norvavio.multiwindow.utils.toolargetool

interface Formatter {
}
