package com.velberia.mail.browse.conv;

/**
 * Runs view animations picked by an integer mode; each implementation defines its own modes.
 */
public interface IAnimationExecutor {

    /**
     * Start the animation corresponding to the mode.
     * @param mode animation mode.
     */
    void startAnimation(int mode);

    void reset();

    /**
     * @return is animation running.
     */
    boolean isRunning();


}
