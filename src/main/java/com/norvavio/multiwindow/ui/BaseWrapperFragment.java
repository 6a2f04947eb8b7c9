/*
 * Hosts one child fragment inside the setting_wrapper_fragment layout and sets up the action bar,
 * with the title from getTitle(), the start icon from getStartIconVisible(), and a start icon
 * click that pops the back stack. The child is added under its class's simple name, and only when
 * no fragment with that tag exists yet.
 */
package com.norvavio.multiwindow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.email.R;

public abstract class BaseWrapperFragment extends BaseFragment {

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.setting_wrapper_fragment, container, false);
        // The action bar is set up during inflation, before onViewCreated adds the child.
        initActionBar();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        replaceFragment();
    }

    private void replaceFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag comes from one getChildFragment() call and the added fragment from a second
        // call, so both calls must yield the same class for the lookup to find it later.
        String childTag = getChildFragment().getClass().getSimpleName();
        Fragment fnd = fragmentManager.findFragmentByTag(childTag);
        // Skipped when a fragment with the tag is already attached, such as one the fragment
        // manager restored, so that fragment is not replaced by a fresh instance.
        if (fnd == null) {
            fragmentManager.beginTransaction().replace(R.id.setting_container, getChildFragment(), childTag).commit();
        }
    }

    private void initActionBar() {
        setStartIconVisible(getStartIconVisible());
        // For example, a shown start icon gives an INVISIBLE end icon, and a hidden one gives
        // GONE.
        setEndIconVisible(getStartIconVisible() ? View.INVISIBLE : View.GONE);
        setTitle(getTitle());
    }

    @Override
    public void startIconClick(View view) {
        popBackStack();
    }

    protected boolean getStartIconVisible() {
        return true;
    }

    protected abstract String getTitle();

    protected abstract Fragment getChildFragment();
}
