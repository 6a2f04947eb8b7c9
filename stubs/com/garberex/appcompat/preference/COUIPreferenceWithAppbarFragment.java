// Stand-in for COUI's COUIPreferenceWithAppbarFragment (vendor UI library, served by no registry): a preference page
// under an app bar whose toolbar shows the page's title, in a CoordinatorLayout (pages add their own bars to it); the
// list starts at the top, under the bar, where the page's first row (its header) is as tall as the bar.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

public class COUIPreferenceWithAppbarFragment extends COUIPreferenceFragment {
    private COUIToolbar toolbar;

    public String getTitle() {
        return "";
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        CoordinatorLayout root = new CoordinatorLayout(inflater.getContext());
        root.addView(list, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AppBarLayout appBar = new AppBarLayout(inflater.getContext());
        appBar.setId(com.garberex.appcompat.R.id.appbar_layout);
        toolbar = new COUIToolbar(inflater.getContext());
        toolbar.setTitle(getTitle());
        appBar.addView(toolbar);
        root.addView(appBar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
