// Stand-in for COUI's COUIPreferenceFragment (vendor UI library, served by no registry): an AndroidX preference
// fragment whose list is a COUIPercentWidthRecyclerView; pages without a preference screen need not build one.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView;

public class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        COUIPercentWidthRecyclerView list = new COUIPercentWidthRecyclerView(inflater.getContext());
        list.setId(androidx.preference.R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }
}
