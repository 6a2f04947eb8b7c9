/*
 * Runnable that hides its view by passing 8, View.GONE, straight to ProgressBar.
 */
package com.android.email;

class MinTimeProgressView$1 implements java.lang.Runnable {

    MinTimeProgressView view;

    @Override
    public void run()
    {
        MinTimeProgressView.superSetVisibilityForHide(view, 8);
    }
}
