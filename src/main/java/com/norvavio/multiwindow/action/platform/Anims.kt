/*
 * Bundles three Anim sets, named host, left and right.
 */
package com.norvavio.multiwindow.action.platform

/**
 * Each value is supplied by a platform's anim getter.
 */
data class Anims(
    val hostAnim: Anim,
    val leftAnim: Anim,
    val rightAnim: Anim
)
