/*
 * Shows a grid of attachments for the message list currently open in the hosting EmailActivity.
 * Construction subscribes to the event bus and inflates the layout. load() snapshots the
 * controller's list context, then starts or restarts a loader with a fixed id; its callback builds
 * an attachments cursor loader from that snapshot and swaps the result into the grid. canReuse()
 * lets the owner keep this view only while it is not stale and the snapshot still matches the
 * controller's current context, including search parameters.
 */
package com.android.email.view.rightpanel;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.email.Email;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.email.activity.AttachmentsCursorLoader;
import com.android.email.activity.EmailActivity;
import com.android.email.activity.UIControllerBase;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.view.AttachmentGridView;
import com.android.emailcommon.service.SearchParams;
import com.google.common.eventbus.Subscribe;

/**
 * Right panel view to show attachment of a Message List.
 */
public class RightPanelAttachmentView extends RelativeLayout implements ReloadableView {

    private EmailActivity mActivity;
    private UIControllerBase mUIController;
    private MessageListContext mListContext;
    private AttachmentGridView mGridView;
    /**
     * Set through setStale() to make canReuse() fail; cleared again whenever the loader delivers a
     * cursor.
     */
    private boolean mStale;

    /**
     * 15 * 1000 = 15000, passed as both timing arguments of the attachments cursor loader.
     */
    private static final int THROTTLE_TIMEOUT = 15 * 1000;
    /**
     * Loader id in the activity's LoaderManager; loadAttachments() and destroyLoader() must use
     * the same id so a reload replaces the loader instead of adding one.
     */
    private static final int LOADER_ID_ATTACHMENTS_LOADER = 14080;

    /**
     * Constructor for inflating from XML.
     */
    public RightPanelAttachmentView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightPanelAttachmentView(final Context context) {
        super(context);
        init();
    }

    public RightPanelAttachmentView(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Email.subscribeEvent(this);
        inflateView();
    }

    public void inflateView() {
        final Context context = getContext();
        // The view takes its controller and loader manager from the activity, so any other context
        // is rejected at inflation time.
        if (!(context instanceof EmailActivity)) {
            throw new IllegalStateException(
                    "RightPanelAttachmentView must within EmailActivity");
        }
        mActivity = (EmailActivity)context;
        mUIController = mActivity.getUIController();
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.right_panel_attachment_view, this, true /*attachToRoot*/);

        mGridView = (AttachmentGridView)findViewById(R.id.grid_view);
    }

    public boolean canReuse() {
        // Before any load() the snapshot is null, so this returns false until a load has run.
        return !mStale && checkContext(mUIController.getListContext());
    }

    private boolean checkContext(final MessageListContext listContext) {
        if (mListContext == null || !mListContext.equals(listContext)) {
            return false;
        }

        final SearchParams sp1 = mListContext.getSearchParams();
        final SearchParams sp2 = listContext.getSearchParams();

        // Two null search params match, and a non-null snapshot param must equal the current one;
        // a null/non-null pair does not match.
        if ((sp1 == null && sp2 == null) || (sp1 != null && sp1.equals(sp2))) {
            return true;
        }
        return false;
    }

    public void setStale(boolean stale) {
        mStale = stale;
    }

    @Override
    public void load() {
        try {
            // Cloning means later changes to the controller's context do not alter the snapshot
            // that canReuse() compares against; if cloning throws, the previous snapshot stays and
            // loading goes on with it.
            mListContext = (MessageListContext)mUIController.getListContext().clone();
        } catch (CloneNotSupportedException e) {
        }
        loadAttachments();
    }

    @Override
    public void destroyLoader() {
        // Nothing is destroyed while the activity is finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.getLoaderManager().destroyLoader(LOADER_ID_ATTACHMENTS_LOADER);
        }
    }

    private void loadAttachments() {
        final LoaderManager lm = mActivity.getLoaderManager();
        final Loader<Cursor> loader = lm.getLoader(LOADER_ID_ATTACHMENTS_LOADER);

        // initLoader on an existing id would keep the old loader, which was built from an older
        // snapshot, so an existing one is restarted to pick up the new mListContext.
        if (loader == null) {
            lm.initLoader(LOADER_ID_ATTACHMENTS_LOADER, null, new AttachmentsLoaderCallback());
        } else {
            lm.restartLoader(LOADER_ID_ATTACHMENTS_LOADER, null, new AttachmentsLoaderCallback());
        }
    }

    /**
     * Loader callback for the attachment list.
     */
    private class AttachmentsLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // Reads mListContext when the loader is created, so load() must set it before the
            // loader starts.
            return new AttachmentsCursorLoader(mActivity, mListContext, THROTTLE_TIMEOUT,
                    THROTTLE_TIMEOUT);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
            mStale = false;
            mGridView.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // nothing
        }
    }

    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent event) {
        if (event.mType == ConfigurationChangedEvent.Type.Orientation) {
            // The old children are removed first because inflateView() attaches a fresh layout to
            // this view; load() then refills the new grid.
            removeAllViews();

            inflateView();
            load();
        }
    }

    /**
     * clean up resources
     */
    public void destroy() {
        destroyLoader();
        mGridView.destroy();
    }
}
