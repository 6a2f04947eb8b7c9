package com.android.email.activity;

/**
 * Callback interface for AccountSetupFragments. When a fragment wants its activity to perform an
 * action, it will take action on the callback interface. A parent activity that is interested in
 * listening to events from the fragment will implement this interface and pass in that object to
 * the fragment.
 */
public interface AccountSetupFragmentCallback {

    /**
     * Invoked by the fragment to ask its hosting activity to cancel.
     */
    void onCancel();
}
