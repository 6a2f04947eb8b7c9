package com.android.email.activity;

import androidx.fragment.app.Fragment;

/**
 * Public API to install/uninstall a fragment to an Activity.
 */
public interface FragmentInstallable {

    /**
     * Installs the given fragment into the implementing activity.
     */
    public void installFragment(Fragment f);

    /**
     * Uninstalls the given fragment again.
     */
    public void uninstallFragment(Fragment f);

    /** The same for the platform's fragments (the Amazon screens'). */
    public void installFragment(android.app.Fragment f);

    public void uninstallFragment(android.app.Fragment f);
}
