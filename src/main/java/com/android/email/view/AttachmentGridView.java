/*
 * Shows a message's attachments in a grid of AttachmentCellView cells, or an empty view when there
 * are none, and routes cell taps to an AttachmentController. Rows come from a cursor given to
 * swapCursor and are bound by an inner CursorAdapter. Loading state lives in
 * mAttachmentLoaderHelper: the controller callbacks write to it, and the cells read it back
 * through isLoading and isLoaded. When a load finishes, is saved or fails, the visible cell for
 * that id is reset directly and the grid is rebound. It must be built with an Activity, and
 * destroy() unregisters the callback that init registers.
 */
package com.android.email.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;

import com.amazon.pim.platform.widget.PlatGridView;
import com.android.email.AttachmentInfo;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.AttachmentController;
import com.android.emailcommon.mail.Address;

/**
 * Gridview-like view for attachments with some special behaviors for Email.
 *
 * - It has an attribute "use3d".
 * - It shows an empty view when there are no attachments.
 * - It internally holds a {@link AttachmentController} instance.
 */
public class AttachmentGridView extends FrameLayout
        implements View.OnClickListener, AttachmentCellView.ContainerCallback {

    private PlatGridView mGridView;
    private View mEmptyView;
    private AttachmentsAdapter mAdapter;
    private Activity mActivity;
    private Resources mResources;
    /**
     * Set only from the XML attribute in init, so it stays false when there are no attrs or the
     * attribute is absent; newView hands it to each cell.
     */
    private boolean mUse3d;
    private LayoutInflater mInflater;
    private AttachmentController mAttachmentController;
    /**
     * Per-attachment loading, loaded and progress state, shared by the controller callbacks and
     * the cells; it is a field initializer, so it exists before init registers the callback that
     * writes to it.
     */
    private final AttachmentCellView.AttachmentLoaderHelper mAttachmentLoaderHelper =
            new AttachmentCellView.AttachmentLoaderHelper();

    public AttachmentGridView(Context context) {
        super(context);
        init(context, null);
    }

    public AttachmentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AttachmentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The Activity check runs first, so a wrong context throws IllegalArgumentException before
     * anything is inflated; the controller and isLoaded both need the Activity.
     */
    private void init(Context context, AttributeSet attrs) {
        if(!(context instanceof Activity)) {
            throw new IllegalArgumentException(
                    "AttachmentGridView must use Activity as context");
        }
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.AttachmentGridView,
                    0, 0);

            try {
                // Index 0 is the "use3d" attribute.
                mUse3d = a.getBoolean(0, false);
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading the attribute
                // throws.
                a.recycle();
            }
        }
        mActivity = (Activity) context;
        final Resources res = context.getResources();
        mInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the grid and the empty view become children of this view; the
        // findViewById calls below depend on that.
        mInflater.inflate(R.layout.attachment_grid_view, this, true);

        mGridView = (PlatGridView) findViewById(R.id.grid);
        // The adapter starts without a cursor, so the grid shows nothing until swapCursor hands it
        // a non-empty one.
        mAdapter = new AttachmentsAdapter(context);
        mGridView.setAdapter(mAdapter);
        mEmptyView = findViewById(R.id.empty_view);
        // One controller per view; the callback registered on it is removed only in destroy().
        mAttachmentController = new AttachmentController(mActivity);

        // Ask to be notified about attachement events.
        mAttachmentController.registerCallback(mLoadAttachmentCallback);

        mResources = res;
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Do nothing.
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Once scrolling stops, refresh the list.
                    refresh();
                }
            }
        });
    }

    /**
     * Swaps a cursor on the backing adapter, inducing a refresh of this view.
     * Can take null, in which case this view is empty.
     */
    public void swapCursor(Cursor attachmentsCursor) {
        // Only a non-empty cursor reaches the adapter; null or zero rows simply swap visibility to
        // the empty view.
        if (attachmentsCursor == null || attachmentsCursor.getCount() == 0) {
            mGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mAdapter.swapCursor(attachmentsCursor);
        }
    }

    @Override
    public void onClick(View v) {
        // Only cells send clicks here, because newView sets this view as their listener. Tapping a
        // cell that is in progress cancels the load: the loader helper flag is cleared so a later
        // rebind does not show progress, and the progress is hidden at once. Any other tap goes to
        // the controller, which reports a save back through mOpenAttachmentCallback.
        if (v instanceof AttachmentCellView) {
            final AttachmentCellView cview = (AttachmentCellView) v;
            AttachmentInfo attachmentInfo = cview.getAttachmentInfo();
            if (cview.isInProgress()) {
                mAttachmentController.cancelAttachmentLoading(attachmentInfo);
                mAttachmentLoaderHelper.setLoading(attachmentInfo.mId, false);
                cview.showProgress(false, 0);
            } else {
                mAttachmentController.handleUIClick(
                        attachmentInfo,
                        mOpenAttachmentCallback);
            }
        }
    }

    /**
     * Iterates over the visible views, and returns the one displaying the requested attachment.
     * @param attachmentId The requested attachment.
     *
     * @return The cell view which holds the requested attachment.
     *
     */
    private AttachmentCellView findVisibleCellView(long attachmentId) {
        // Child i of the grid corresponds to position first + i. The count is capped at the child
        // count so getChildAt stays in range; for example, visible positions 10 to 15 give 6, but
        // with only 4 children, 4 are scanned. It returns null when the attachment is off screen,
        // and callers then update only the helper.
        final PlatGridView grid = mGridView;
        final int first = grid.getFirstVisiblePosition();
        int cnt = grid.getLastVisiblePosition() - first + 1;
        if (cnt > grid.getChildCount()) {
            cnt = grid.getChildCount();
        }
        for (int i = 0; i < cnt; i++) {
            final View view = grid.getChildAt(i);
            if (view instanceof AttachmentCellView) {
                final AttachmentCellView cview =
                        (AttachmentCellView) view;
                if (cview.getAttachmentInfo().mId ==
                        attachmentId) {
                    return cview;
                }
            }
        }
        return null;
    }

    /**
     * Shared by load completion and by save. The helper is marked loaded before
     * notifyDataSetChanged, so the rebind reads the new state; a visible cell is also updated
     * directly.
     */
    private void onSavedOrLoaded(long attachmentId) {
        mAttachmentLoaderHelper.setLoaded(attachmentId, true);

        final AttachmentCellView cview = findVisibleCellView(attachmentId);
        if (cview != null) {
            cview.showProgress(false, 0);
            cview.getAttachmentInfo().setLoaded(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    private final AttachmentController.LoadAttachmentCallback mLoadAttachmentCallback =
            new AttachmentController.LoadAttachmentCallback() {

        // No cell is touched here; the percent is stored in the helper for later binds and sent
        // out as an AttachmentProgressEvent through Email.postEvent.
        @Override
        public void onAttachmentProgress(long attachmentId, int percent) {
            // Update the loader's helper internal state.
            mAttachmentLoaderHelper.onProgress(attachmentId, percent);

            // And send a new progress event notification.
            Email.postEvent(
                    new AttachmentCellView.AttachmentProgressEvent(
                            attachmentId, percent));
        }

        @Override
        public void onAttachmentLoaded(long messageId, long attachmentId) {
            onSavedOrLoaded(attachmentId);
        }

        @Override
        public void onError(long messageId, long attachmentId, int statusCode,
                int progress, boolean wasLoadOnly) {
            // The helper flag is cleared so a later bind does not show the cell as loading; only
            // a visible cell is reset directly.
            mAttachmentLoaderHelper.setLoading(attachmentId, false);
            AttachmentCellView cview = findVisibleCellView(attachmentId);
            if (cview != null) {
                cview.showProgress(false, 0);
                cview.getAttachmentInfo().setLoaded(false);
            }
        }

        // Returns true for every account, attachment and status, so the callbacks above receive
        // all events.
        @Override
        public boolean isAccepted(long accountId, long attachmentId,
                int statusCode, int progress, boolean wasLoadOnly) {
            return true;
        }
    };

    private final AttachmentController.OpenAttachmentCallback mOpenAttachmentCallback =
            new AttachmentController.OpenAttachmentCallback() {
        @Override
        public void onSaved(AttachmentInfo info) {
            onSavedOrLoaded(info.mId);
        }

        @Override
        public void prepareLoad(AttachmentInfo info) {
        }
    };

    /**
     * Built on the application context, with no cursor and automatic requery off (the false
     * argument).
     */
    private class AttachmentsAdapter extends CursorAdapter {

        public AttachmentsAdapter(Context context) {
            super(context.getApplicationContext(), null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The cast relies on newView, which only creates AttachmentCellView instances.
            final AttachmentCellView cellView = (AttachmentCellView) view;
            cellView.load(cursor);

            // Column 7 holds the packed "from" address list.
            Address[] from = Address.unpack(cursor.getString(7));
            setFrom(cellView, from);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each cell gets this view both as its ContainerCallback and as its click listener,
            // which is how taps reach onClick.
            AttachmentCellView cview = new AttachmentCellView(context, AttachmentGridView.this,
                    mUse3d);
            cview.setOnClickListener(AttachmentGridView.this);
            return cview;
        }

        /**
         * Uses only the first address: its personal name, or the bare address when the name is
         * empty. An empty list puts "" into the from label.
         */
        private void setFrom(final AttachmentCellView cellView, Address[] list) {
            String from = "";
            if (list.length > 0) {
                from = list[0].getPersonal();
                if (TextUtils.isEmpty(from)) {
                    from = list[0].getAddress();
                }
            }
            cellView.setDescription(
                    mResources.getString(
                            R.string.message_compose_from_label,
                            from),
                    R.style.ALG_T5_1);
        }
    }

    /**
     * Called by the cells through ContainerCallback; the answer comes entirely from the shared
     * loader helper.
     */
    @Override
    public boolean isLoading(long attachmentId) {
        return mAttachmentLoaderHelper.isLoading(attachmentId);
    }

    @Override
    public boolean isLoaded(long attachmentId, String contentUri) {
        return mAttachmentLoaderHelper.isLoaded(
                mActivity,
                attachmentId,
                contentUri);
    }

    /**
     * Can be called to ask to refresh all visible cells.
     */
    @Override
    public void refresh() {
        // Also run by the scroll listener once scrolling goes idle; it rebinds every visible cell
        // from the cursor and the helper state.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called when the view is destroyed.
     */
    public void destroy() {
        // Without this, the controller keeps the registered callback, and through it this view.
        mAttachmentController.unregisterCallback(mLoadAttachmentCallback);
    }
}
