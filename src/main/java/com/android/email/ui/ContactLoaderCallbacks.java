/*
 * Supplies contact details for email addresses from a map built by a SenderInfoLoader. Call
 * setSenderAddresses before the loader is created, because onCreateLoader builds the loader from
 * that set. onLoadFinished then swaps in the loaded map and notifies the observable, and
 * getContactInfo answers lookups from that map.
 */
package com.android.email.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.ContactInfo;
import com.android.email.ContactInfoSource;
import com.android.email.SenderInfoLoader;
import com.google.common.collect.ImmutableMap;

import java.util.Set;

public class ContactLoaderCallbacks implements ContactInfoSource, LoaderManager.LoaderCallbacks<ImmutableMap<String, ContactInfo>> {
    private Context mContext;
    private ImmutableMap<String, ContactInfo> mContactInfoMap;
    private Set<String> mSenderAddresses;
    private DataSetObservable mDataSetObservable = new DataSetObservable();

    public ContactLoaderCallbacks(Context context) {
        mContext = context;
    }
    @Override
    public ContactInfo getContactInfo(String emailAddress) {
        // Before the first load finishes there is no map, so every address yields null;
        // afterwards, addresses missing from the map also yield null.
        if (mContactInfoMap == null) {
            return null;
        }
        return mContactInfoMap.get(emailAddress);
    }

    @Override
    public void onLoadFinished(Loader<ImmutableMap<String, ContactInfo>> loader,
                               ImmutableMap<String, ContactInfo> contactInfoMap) {
        mContactInfoMap = contactInfoMap;
        mDataSetObservable.notifyChanged();
    }

    public void setSenderAddresses(Set<String> senderAddresses) {
        mSenderAddresses = senderAddresses;
    }

    @Override
    public Loader<ImmutableMap<String, ContactInfo>> onCreateLoader(int id, Bundle args) {
        // A later setSenderAddresses call only replaces the field, not the set already handed to
        // an existing loader.
        return new SenderInfoLoader(mContext, mSenderAddresses);
    }

    /**
     * Leaves the last map in place, so lookups keep answering from the previous results.
     */
    @Override
    public void onLoaderReset(Loader<ImmutableMap<String, ContactInfo>> loader) {
    }
}
