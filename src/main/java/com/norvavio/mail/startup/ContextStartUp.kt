/*
 * Hooks into androidx.startup so AppInitializer.init runs with the given context, which create
 * then returns.
 */
package com.norvavio.mail.startup

import android.content.Context
import androidx.startup.Initializer
import appinit.AppInitializer

class ContextStartUp : Initializer<Context> {
    override fun create(context: Context): Context {
        AppInitializer.init(context)
        return context
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // An empty list means no other initializer must run first.
        return ArrayList<Class<out Initializer<*>>>()
    }
}
