package com.android.email.ui;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.email.R;

/**
 * Shows the reading screen's loading indicator while its messages load and takes it away once
 * they show.
 */
public class ConversationViewProgressController {
    private final Fragment fragment;
    private final Handler handler;
    private ProgressLoadingView loadingView;
    private final Runnable showRunnable = this::show;

    public ConversationViewProgressController(Fragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    /** Finds the indicator in the screen's view; a view without one shows none. */
    public void bindViews(View rootView) {
        loadingView = rootView.findViewById(R.id.progress_loading_view_container);
    }

    /** Shows the indicator while loading is true, on the screen's handler; hides it otherwise. */
    public void showLoading(boolean loading) {
        if (loading) {
            handler.post(showRunnable);
        } else {
            hide();
        }
    }

    public void hide() {
        handler.removeCallbacks(showRunnable);
        if (loadingView != null) {
            loadingView.hideLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    /** The screen's view goes: nothing is shown any more. */
    public void release() {
        handler.removeCallbacks(showRunnable);
        loadingView = null;
    }

    private void show() {
        if (loadingView != null && fragment.isAdded()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
    }
}
