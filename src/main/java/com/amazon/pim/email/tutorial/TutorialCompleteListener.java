package com.amazon.pim.email.tutorial;

/**
 * The controller passes true both when finishing and when backing out.
 */
public interface TutorialCompleteListener {

    /**
     * @param didFinish - Whether or not the user actually made it to the end of the tutorial.
     *                  True could imply that the user skipped through the tutorial, or, that
     *                  they chose to finish early via a button.
     */
    void onTutorialComplete(boolean didFinish);
}
