/*
 * Runs the subclass work in go() only while the fragment is attached (isAdded); otherwise it logs
 * the operation name with the fragment and does nothing.
 */
package com.android.email.view.kk;

import android.app.Fragment;

import com.android.email.utils.LogUtils;

public abstract class FragmentRunnable implements Runnable {

    private final String mOpName;
    private final Fragment mFragment;

    public FragmentRunnable(String opName, Fragment fragment) {
        mOpName = opName;
        mFragment = fragment;
    }

    @Override
    public void run() {
        if (!mFragment.isAdded()) {
            LogUtils.info("FragmentRunnable", "Unable to run op='%s' b/c fragment is not attached: %s",
                    mOpName, mFragment);
            return;
        }

        go();
    }

    public abstract void go();
}
