/*
 * Declares an empty interface with no members, serving only as a shared type.
 */
package com.norvavio.multiwindow.ui.login.setup

interface SetupDataContainer
