// Stand-in for COUI's COUIAnimationListenerAdapter (vendor UI library, served by no registry): an empty AnimationListener.
package com.garberex.appcompat.animation;

import android.view.animation.Animation;

public class COUIAnimationListenerAdapter implements Animation.AnimationListener {
    @Override public void onAnimationStart(Animation animation) {}
    @Override public void onAnimationEnd(Animation animation) {}
    @Override public void onAnimationRepeat(Animation animation) {}
}
