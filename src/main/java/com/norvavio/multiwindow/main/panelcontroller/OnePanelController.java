/*
 * Builds the single-panel layout. On inflate, a placeholder fragment goes into the drawer's
 * content slot. The sidebar fragment goes into the menu slot only after the app view model reports
 * a user interaction. Once the view exists, drawer open and close events toggle a back-press
 * callback and send the open state to the drawer view model, so back closes an open drawer instead
 * of leaving the screen. onInflateView must run before onViewCreated and release, which use the
 * binding and then drop it.
 */
package com.norvavio.multiwindow.main.panelcontroller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.android.email.R;
import com.android.email.databinding.FragmentOnePanelBinding;
import com.norvavio.multiwindow.base.ViewOwner;
import com.norvavio.multiwindow.main.ScreenMode;
import com.norvavio.multiwindow.main.ui.list.DrawerIdler;
import com.norvavio.multiwindow.main.ui.placeholder.PlaceholderFragment;
import com.norvavio.multiwindow.main.ui.sidebar.SidebarFragment;
import viewmodel.AppViewModel;
import drawermodel.DrawerViewModel;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class OnePanelController implements PanelController {
    private Fragment fragment;
    private ViewOwner viewOwner;
    private FragmentOnePanelBinding binding;

    public OnePanelController(ViewOwner viewOwner) {
        this.viewOwner = viewOwner;
        this.fragment = viewOwner.getFragment();
    }

    /**
     * Starts disabled so back presses pass through until the drawer opens; the drawer listener
     * below keeps its enabled state matched to the drawer.
     */
    private final OnBackPressedCallback mBackPressCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // binding is null after release, so a late back press does nothing.
            if (binding != null) {
                binding.drawerLayout.close();
            }
        }
    };

    @Nullable
    @Override
    public View onInflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentOnePanelBinding.inflate(inflater, container, false);
        // The content is placed before observing, so the placeholder exists even if no interaction
        // ever arrives.
        addContent();
        observeUserAction();
        return binding.getRoot();
    }

    private void observeUserAction() {
        AppViewModel applicationViewModel = ViewModelUtils.getViewModel(viewOwner.getLifecycleStoreOwner(), AppViewModel.class, true);
        applicationViewModel.getSavedStateHandle().getLiveData("user_interaction", false).observe(viewOwner.getLifecycleStoreOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasInteraction) {
                // Removing the key after adding the drawer stops a later observer, such as one set
                // up after the view is rebuilt, from seeing the same true value again; addDrawer
                // also skips when the sidebar is already added.
                if (hasInteraction) {
                    addDrawer();
                    applicationViewModel.getSavedStateHandle().remove("user_interaction");
                }
            }
        });
    }

    private void addContent() {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        Fragment fragmentById = childFragmentManager.findFragmentById(R.id.drawer_content);
        // The fragment manager may restore the content fragment when it is recreated, so a new
        // placeholder is committed only when none is attached.
        if (fragmentById == null || !fragmentById.isAdded()) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.drawer_content, new PlaceholderFragment(), PlaceholderFragment.class.getSimpleName())
                    .commitNow();
        }
    }

    private void addDrawer() {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        Fragment fragmentByTag = childFragmentManager.findFragmentByTag(SidebarFragment.class.getSimpleName());
        if (fragmentByTag == null || !fragmentByTag.isAdded()) {
            childFragmentManager.beginTransaction()
                    .add(R.id.drawer_menu, new SidebarFragment(), SidebarFragment.class.getSimpleName())
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        DrawerViewModel drawerViewModel = ViewModelUtils.getViewModel(viewOwner.getLifecycleStoreOwner(), DrawerViewModel.class, true);
        binding.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mBackPressCallback.setEnabled(true);
                drawerViewModel.setDrawerOpen(true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mBackPressCallback.setEnabled(false);
                drawerViewModel.setDrawerOpen(false);
            }
        });
        binding.drawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (fragment.getActivity() != null) {
            // Registered with the fragment as lifecycle owner, so the dispatcher drops the
            // callback when that fragment is destroyed.
            fragment.getActivity().getOnBackPressedDispatcher().addCallback(viewOwner.getFragment(), mBackPressCallback);
        }
        DrawerIdler.attach(binding.drawerLayout);
    }

    @Override
    public void release() {
        // Detaches the idler from the same drawer it was attached to before clearing the binding;
        // this depends on onInflateView having run.
        DrawerIdler.detach(binding.drawerLayout);
        binding = null;
    }

    @Override
    public void onScreenModeChanged(ScreenMode screenMode) {

    }
}
