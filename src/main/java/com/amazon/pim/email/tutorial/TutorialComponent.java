/*
 * Lets a tutorial part supply the Animator that plays it.
 */
package com.amazon.pim.email.tutorial;

import android.animation.Animator;

public interface TutorialComponent {

    Animator getAnimator();

}
