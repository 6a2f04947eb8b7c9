/*
 * Reads typed values from the fragment's arguments through BundleUtils; each getter fetches
 * getArguments() again, so it reflects the arguments currently set.
 */
package com.norvavio.multiwindow.ui;

import android.os.Bundle;
import android.os.Parcelable;

import com.norvavio.multiwindow.ui.login.BaseOwner;
import com.norvavio.multiwindow.utils.BundleUtils;

import java.io.Serializable;

public class BaseFragmentWithBundle extends BaseFragment implements BaseOwner {
    /**
     * The argument key getAction reads.
     */
    public static final String ACTION_KEY = "ACTION_KEY";

    protected String getAction() {
        return BundleUtils.getStringExtra(getBundle(), ACTION_KEY);
    }

    private Bundle getBundle() {
        return getArguments();
    }

    public Bundle getBundleExtra(String name) {
        return BundleUtils.getBundleExtra(getBundle(), name);
    }

    protected boolean getBooleanExtra(String key, boolean defaultValue) {
        return BundleUtils.getBooleanExtra(getBundle(), key, defaultValue);
    }

    protected int getIntExtra(String key, int defaultValue) {
        return BundleUtils.getIntExtra(getBundle(), key, defaultValue);
    }

    protected long getLongExtra(String key, long defaultValue) {
        return BundleUtils.getLongExtra(getBundle(), key, defaultValue);
    }

    protected String getStringExtra(String key) {
        return BundleUtils.getStringExtra(getBundle(), key);
    }

    /**
     * Same lookup as getParcelableExtra; both return BundleUtils.getParcelableExtra on the
     * arguments.
     */
    protected <T extends Parcelable> T getParcelable(String key) {
        return BundleUtils.getParcelableExtra(getBundle(), key);
    }

    protected <T extends Parcelable> T getParcelableExtra(String key) {
        return BundleUtils.getParcelableExtra(getBundle(), key);
    }

    public Serializable getSerializableExtra(String key) {
        return BundleUtils.getSerializableExtra(getBundle(), key);
    }

    /**
     * Returns the untyped value stored under key.
     */
    public Object get(String key) {
        return BundleUtils.get(getBundle(), key);
    }
}
