package com.android.email.messageview.newlayout;

import android.app.Fragment;

import com.android.email.EmailLog;

/**
 * The Fragment-bound work carried out by {@link Runnable} that safely know
 * if the fragment is still attached.
 */
public abstract class FragmentRunnable implements Runnable
{
    private final String mOpName;
    private final Fragment mFragment;

    public FragmentRunnable(String opName, Fragment fragment) {
        mOpName = opName;
        mFragment = fragment;
    }

    @Override
    public void run() {
        // The runnable may run after the fragment is detached. In that case go() is skipped and
        // only a log line is written.
        if (!mFragment.isAdded()) {
            // If the fragment is not attached, no-op.
            EmailLog.logi2("FragmentRunnable", "Unable to run op='%s' b/c fragment is not attached: %s", mOpName, mFragment);
            return;
        }
        // go() runs on whichever thread calls run().
        go();
    }

    /**
     * Implement the fragment-bound work here.
     */
    abstract public void go();
}
