/*
 * Declares what a host offers ConflictsDayView instances: registering and unregistering them,
 * loading their events and cancelling a pending load.
 */
package com.amazon.pim.email.ui.controller;

import com.android.email.activity.ConflictsDayView;

/**
 * Controls event loading for {@link ConflictsDayView} instances.
 */
public interface EventConflictsController {

    void register(ConflictsDayView view);

    void loadView(ConflictsDayView view);

    void unregister(ConflictsDayView view);

    void cancelLoad(ConflictsDayView view);

}
