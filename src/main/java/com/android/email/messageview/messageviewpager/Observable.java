/*
 * Extends Android's DataSetObservable to log, when DEBUG_NEWPAGER is on, the observable's name,
 * the observer and the observer count before and after each registration or removal.
 */
package com.android.email.messageview.messageviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.android.email.Email;
import com.android.email.util.EmailFeature;

public class Observable extends DataSetObservable {
    private final String mName;

    public Observable(String observableName) {
        mName = observableName;
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        int before = mObservers.size();
        // The superclass throws on a null or already registered observer, so no log line is
        // written then.
        super.registerObserver(observer);
        if (EmailFeature.DEBUG_NEWPAGER) {
            Email.logd2("DEBUG_NEWPAGER", "[Observable] IN register(%s)Observer: %s before=%d after=%d", mName, observer, before, mObservers.size());
        }
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        int before = mObservers.size();
        // Likewise throws for an observer that is not registered.
        super.unregisterObserver(observer);
        if (EmailFeature.DEBUG_NEWPAGER) {
            Email.logd2("DEBUG_NEWPAGER", "[Observable] IN unregister(%s)Observer: %s before=%d after=%d", mName, observer, before, mObservers.size());
        }
    }
}
