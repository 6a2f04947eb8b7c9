/*
 * Adds Intent-style getters over the fragment's arguments Bundle, each one delegating to
 * BundleUtils with getArguments() as its source. This lets code written against Intent extras read
 * fragment arguments with the same call names.
 */
package com.norvavio.multiwindow.ui.login.dialogFragment;

import android.os.Bundle;
import android.os.Parcelable;

import com.norvavio.multiwindow.utils.BundleUtils;

import java.io.Serializable;

public class BaseDialogFragmentWithBundle extends BaseDialogFragment {
    public static final String ACTION_KEY = "ACTION_KEY";

    /**
     * Arguments may be null if none were set; BundleUtils decides what each getter returns in that
     * case.
     */
    private Bundle getBundle() {
        return getArguments();
    }

    /**
     * Reads the string stored under ACTION_KEY, which is a separate key from BaseDialogFragment's
     * ACTION_CODE_KEY.
     */
    protected String getAction() {
        return BundleUtils.getStringExtra(getBundle(), ACTION_KEY);
    }

    public Bundle getBundleExtra(String bundle) {
        return BundleUtils.getBundleExtra(getBundle(), bundle);
    }

    protected boolean getBooleanExtra(String key, boolean value) {
        return BundleUtils.getBooleanExtra(getBundle(), key, value);
    }

    /**
     * This is the same as getBooleanExtra, just as getParcelable matches getParcelableExtra; each
     * pair makes the same BundleUtils call.
     */
    protected boolean getBoolean(String key, boolean value) {
        return BundleUtils.getBooleanExtra(getBundle(), key, value);
    }

    protected int getIntExtra(String key, int value) {
        return BundleUtils.getIntExtra(getBundle(), key, value);
    }

    protected String getStringExtra(String key) {
        return BundleUtils.getStringExtra(getBundle(), key);
    }

    protected <T extends Parcelable> T getParcelable(String key) {
        return BundleUtils.getParcelableExtra(getBundle(), key);
    }

    protected <T extends Parcelable> T getParcelableExtra(String key) {
        return BundleUtils.getParcelableExtra(getBundle(), key);
    }

    public Serializable getSerializableExtra(String unreadNotifyCount) {
        return BundleUtils.getSerializableExtra(getBundle(), unreadNotifyCount);
    }
}
