// Stand-in for COUI's COUIRoundDrawable (vendor UI library, served by no registry): a rounded rectangle drawable.
package com.garberex.appcompat.roundRect;

import android.graphics.drawable.GradientDrawable;

public class COUIRoundDrawable extends GradientDrawable {
}
