/*
 * Preference screen base over the miuix PreferenceFragment that looks preferences up by string
 * resource id, turns off RecyclerView item animations and hands out a loader manager from
 * WpsLoaderManager. onCreatePreferences is empty, so subclasses load their own preferences.
 */
package com.norvavio.mail.appcompat.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.app.WpsLoaderManager;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

public class PreferenceFragment extends miuix.preference.PreferenceFragment{

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    protected <T extends Preference> T findPreference(int keyId) {
        return  findPreference(getResources().getString(keyId));
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // With no item animator, list changes are drawn at once.
        recyclerView.setItemAnimator(null);
        return recyclerView;
    }

    protected LoaderManager getLoaderManagerX() {
        return WpsLoaderManager.getInstance(this);
    }
}
