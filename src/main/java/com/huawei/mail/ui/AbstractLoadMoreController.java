package com.huawei.mail.ui;

import androidx.loader.app.LoaderManager;

/**
 * The base of the controllers that let a partly loaded message be loaded in full from its
 * {@link MessageLoadMoreView} row (made per protocol by {@link LoadMoreControllerFactory}). A
 * subclass maps its protocol's load state to the row's state (0 loaded, 1 loading, 2 not loaded,
 * 3 failed, -1 unknown) and shows that state's title and action.
 */
public abstract class AbstractLoadMoreController implements MessageLoadMoreView.LoadMoreCallback {
    protected MessageLoadMoreView mMessageLoadMoreView;

    protected LoaderManager mLoaderManager;

    public abstract int convertStateCode(int loadState);

    protected abstract void updateViewTitle(int state);

    protected abstract void updateViewAction(int state);

    public abstract void bindView(MessageLoadMoreView loadMoreView);

    public abstract void setLoaderManager(LoaderManager loaderManager);

    public abstract void initialize();

    public abstract void destroy();

    /** Shows the protocol's load state on the row: its title, then its button and progress. */
    public void updateLoadMoreState(int loadState) {
        int state = convertStateCode(loadState);
        updateViewTitle(state);
        updateViewAction(state);
    }
}
