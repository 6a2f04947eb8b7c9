/*
 * Hosts the main screen and delegates view inflation, view setup, screen-mode changes and teardown
 * to a PanelController built from this fragment by PanelControllerFactory. On each resume it runs
 * the toast check against the activity-scoped AppViewModel on a background executor.
 */
package com.norvavio.multiwindow.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.R;
import com.velberia.mail.utils.AsyncExecutors;
import com.norvavio.multiwindow.main.panelcontroller.PanelController;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.login.BaseOwner;

import com.norvavio.multiwindow.factory.PanelControllerFactory;

import viewmodel.AppViewModel;

public class MainFragment extends BaseFragment implements BaseOwner {
    private AppViewModel viewModel;
    /**
     * Created once per fragment instance, at construction, and released on every onDestroyView.
     */
    private final PanelController panelController = PanelControllerFactory.create(this);

    @Override
    protected boolean useActionBar() {
        return false;
    }

    private void loadToasts() {
        ToastDataSource.checkOnResume(viewModel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.MainFragment);
        // Shared with HomeActivity. It must be set here, before onResume queues loadToasts, which
        // reads it.
        viewModel = getActivityViewModel(AppViewModel.class);
    }

    @Override
    public void onDestroyView() {
        panelController.release();
        super.onDestroyView();
    }

    @Override
    public View onInflateView2(@NonNull LayoutInflater inflater,
                               @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return panelController.onInflateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadToasts runs on the executor's thread, not the main thread, each time the fragment
        // resumes.
        AsyncExecutors.getExecutor().execute(this::loadToasts);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        panelController.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onScreenModeChanged(ScreenMode screenMode) {
        super.onScreenModeChanged(screenMode);
        // The base class handles the change first, then the panel controller.
        panelController.onScreenModeChanged(screenMode);
    }
}
