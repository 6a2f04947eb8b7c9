// Stand-in for COUI's COUILinkMovementMethod (vendor UI library, served by no registry): the movement method that
// sends taps on a text's clickable spans to them.
package com.garberex.appcompat.statement

import android.text.method.LinkMovementMethod

object COUILinkMovementMethod : LinkMovementMethod()
