package com.android.email.animation;

/**
 * Callback providing hooks for the expand and collapse animation start and
 * stop times. Generically, the usage flow is prepare (pre-layout), start, calc,
 * calc, ..., stop.
 */
public interface MessagesAnimationCallback {
    /**
     * Prepare for the animation. This occurs before the result of the animation
     * has been measured or laid out.
     */
    void onPrepareAnimation();
    /**
     * This is called when the animation is starting.
     */
    void animationStarted();
    /**
     * This hook is used for computing the height the expanding view should reach.
     */
    int getExtraHeight();
    /**
     * This is called when the animation stops.
     */
    void animationEnded();
}
