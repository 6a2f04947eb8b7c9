/*
 * Runnable that, unless a hide was requested in the meantime, records the show time and then makes
 * its view visible; 0 is View.VISIBLE.
 */
package com.android.email;

class MinTimeProgressView$2 implements java.lang.Runnable {

    MinTimeProgressView view;

    @Override
    public void run()
    {
        if (!MinTimeProgressView.isHideRequested(view))
        {
            MinTimeProgressView.setShownAt(view, System.currentTimeMillis());
            MinTimeProgressView.superSetVisibilityForShow(view, 0);
        }
    }
}
