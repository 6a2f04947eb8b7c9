/*
 * Turns a menu XML resource into an ordered list of NavigationMenuState entries by walking the
 * parser's events and reading the id, icon and title of each item tag.
 */
package com.android.email.compose.navigation

import android.content.Context
import androidx.annotation.MenuRes
import org.xmlpull.v1.XmlPullParser

/**
 * Reads a menu resource into the items a [NavigationMenuView] shows.
 */
class NavigationMenuInflater {

    companion object {
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

        /** The menu's items in their order, each with its id, icon and title. */
        @JvmStatic
        fun inflate(context: Context, @MenuRes menuRes: Int): List<NavigationMenuState> {
            val items = mutableListOf<NavigationMenuState>()
            val parser = context.resources.getXml(menuRes)
            try {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    // Only item start tags count, wherever they are nested, so items are collected
                    // in document order and every other tag is skipped.
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                        // A missing attribute yields 0, which leaves the title null instead of
                        // resolving a string.
                        val title = parser.getAttributeResourceValue(ANDROID_NS, "title", 0)
                        items.add(NavigationMenuState(
                            parser.getAttributeResourceValue(ANDROID_NS, "id", 0),
                            parser.getAttributeResourceValue(ANDROID_NS, "icon", 0),
                            if (title == 0) null else context.getString(title)))
                    }
                }
            } finally {
                parser.close()
            }
            return items
        }
    }
}
