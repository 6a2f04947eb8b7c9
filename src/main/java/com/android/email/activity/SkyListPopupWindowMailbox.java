/*
 * Mailbox picker built on SkyListPopupWindow: it loads the visible mailboxes of one account
 * through a LoaderManager and lists them with a CursorAdapter. createAdapter records the account,
 * current mailbox and UI controller, then restarts loader 2; the callbacks swap the cursor in and
 * set mIsFinished. show() measures and opens the list at once if loading has finished. Otherwise
 * it starts a background poll that posts message 100, 101 or 102 to ListPopupHandler, which then
 * shows the list or a toast. The list only opens while the UI controller's message list is ready
 * and shows the same mailbox as mMailboxId.
 */
package com.android.email.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.FolderProperties;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

public class SkyListPopupWindowMailbox extends SkyListPopupWindow {
    private  MailboxListAdapter mMailboxListAdapter;
    /**
     * These three are static so the static nested adapter can compare rows with mMailboxId. Every
     * instance shares them, so the latest createAdapter call on any instance sets them.
     */
    private static long mAccountId = -1;
    private static long mMailboxId = -1;
    private static int mOrientation = 0;
    private static AdapterView.OnItemClickListener mClickListener = null;
    private LoaderManager mLoaderManager = null;
    /**
     * Volatile because the loader callbacks write it on the main thread while the polling runnable
     * in show() reads it on a background thread.
     */
    private volatile boolean mIsFinished = false;
    private UIControllerBase mUiCtrler = null;

    /**
     * True when the last non-empty load returned exactly one row; show() then shows a toast
     * instead of the list.
     */
    private boolean mOnlyOneMailboxes = false;
    /**
     * A separate handler from the parent's private one. Messages from show()'s polling runnable
     * come here, while the parent's delayed show still reaches this class through the overridden
     * show().
     */
    private Handler popuphandler = new ListPopupHandler();

    static class MailboxListAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;
        /**
         * Measured width in pixels. It stays at WRAP_CONTENT until calcDropboxUI sees more than
         * one row, and otherwise keeps the last measured value.
         */
        private float mOriginDropdownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private final Context mContext;

        /**
         * Column 0 is _id, which CursorAdapter requires. Column 1 repeats it as org_mailbox_id and
         * is the one getDisplayText and isCurrentMailbox read; column 2 is the name and column 3
         * the type. The two arrays differ only in the name column.
         */
        private static final String[] MAILBOX_LIST_PROJECTION_DISPLAY_NAME = new String[] {
            "_id",
            "_id AS org_mailbox_id",
            "displayName",
            "type",
        };
        private static final String[] MAILBOX_LIST_PROJECTION_SERVER_ID = new String[] {
            "_id",
            "_id AS org_mailbox_id",
            "serverId",
            "type",
        };


        public MailboxListAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void calcDropboxUI(Context context) {

            Cursor cursor = getCursor();

            // With zero or one row nothing is measured, and the earlier width is kept.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 1) {
                View viewComp = mInflater.inflate(R.layout.sky_listtextview_item, null, false);
                TextView forLenthMaker = (TextView) viewComp.findViewById(R.id.mailbox_name);
                float maxStringLen = 0.0f;

                // find the widest mailbox name
                cursor.moveToFirst();
            	// Unlike the parent class, every name is measured in pixels and the widest one
            	// wins. The cursor is moved back to the first row afterwards.
            	do
            	{
            		String curString = getDisplayText(context, cursor);
            		float curStringLen = forLenthMaker.getPaint().measureText(curString);

            		if (maxStringLen < curStringLen) {
            			maxStringLen = curStringLen;
            		}

            	} while(cursor.moveToNext());
            	cursor.moveToFirst();

            	ViewGroup.MarginLayoutParams forLenthMakerMargin = (ViewGroup.MarginLayoutParams)forLenthMaker.getLayoutParams();
            	// 21 dp converted to pixels and truncated; at density 1.5 that is 31 px.
            	float margin =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, mContext.getResources().getDisplayMetrics());
            	mOriginDropdownWidth = margin + maxStringLen + viewComp.getPaddingLeft() + viewComp.getPaddingRight() + forLenthMaker.getPaddingLeft() + forLenthMaker.getPaddingRight() + forLenthMakerMargin.leftMargin + forLenthMakerMargin.rightMargin;
            }

        }

        public void adjustDropboxUI(Context context, SkyListPopupWindowMailbox popupwindow)
        {
        	int displayWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        	// Density is truncated to an int, so 1.5 counts as 1 and 0.75 as 0.
        	int density = (int)context.getResources().getDisplayMetrics().density;

        	// Capped at the display width minus 20 px, as in the parent class.
        	if (displayWidth - (5*4) < mOriginDropdownWidth)
            mOriginDropdownWidth = displayWidth - 20;

            View anchorView = popupwindow.getAnchorView();

        	// Target right edge: the anchor's right side plus 120 times the truncated density.
        	float aliginRight = anchorView.getX()+ anchorView.getWidth() + (120*density);

        	// If the popup is wider than that span, an offset of 6 - x puts its left edge at x = 6
        	// in the anchor parent's coordinates. Otherwise its right edge sits 10 px past
        	// aliginRight. For example, x 100, anchor width 200 and density 2 give aliginRight
        	// 540; a width of 300 gives offset 540 - 300 - 100 + 10 = 150, so the popup spans 250
        	// to 550.
        	if (aliginRight < mOriginDropdownWidth) {
        		popupwindow.setHorizontalOffset((int)(6 - anchorView.getX()));
        	} else {
        		popupwindow.setHorizontalOffset((int)((aliginRight - mOriginDropdownWidth) - anchorView.getX()) + 10);
        	}

        	popupwindow.setWidth((int)mOriginDropdownWidth);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView displayNameView = (TextView) view.findViewById(R.id.mailbox_name);
            displayNameView.setText(getDisplayText(context, cursor));

            view.setBackgroundResource(R.drawable.sky_pop_item_selectable);

            // A row is activated when its mailbox ID equals the static mMailboxId.
            if (isCurrentMailbox(context, cursor)) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return mInflater.inflate(R.layout.sky_listtextview_item, parent, false);

        }

        /**
         * FolderProperties picks the shown name from the type, the mailbox ID and the raw
         * displayName or serverId column.
         */
        private String getDisplayText(Context context, Cursor cursor) {
            String displayText;
            // columns: 1 = mailbox id, 2 = name, 3 = type
        	int type = cursor.getInt(3);

            long mailboxId = cursor.getLong(1);

            FolderProperties fp = FolderProperties.getInstance(context);
            displayText = fp.getDisplayNameOrDefault(type,
                    mailboxId, cursor.getString(2));
            return displayText;
        }

        private boolean isCurrentMailbox(Context context, Cursor cursor) {
            long mailboxId = cursor.getLong(1);
            return mailboxId == mMailboxId;
        }


        /**
         * Queries Mailbox.CONTENT_URI for one account with a fixed filter on type, visibility and
         * flags; the projection and sort order are set on each load.
         */
        private static class MailboxListLoader extends ThrottlingCursorLoader {
            private final long mAccountId;


            public MailboxListLoader(Context context, long accountId, long selectedMailboxId) {

                super(context,
                        Mailbox.CONTENT_URI,
                        null,
                        "accountKey=? AND type<64 AND flagVisible=1 AND flags & 24 != 0",

                        new String[] {
                                Long.toString(accountId)
                        },
                        null);
                        mAccountId = accountId;
            }

        	@Override
            public Cursor loadInBackground() {
	            // The service type chooses the name column: displayName for eas, serverId for any
	            // other type. Both sort orders put types 0, 5, 4, 3, 7 and 6 first in that order,
	            // then every other type, with ties broken by name.
	            String protocolName = Account.getServiceType(getContext(),mAccountId);

	        		if ("eas".equals(protocolName)) {

	        			setProjection(MAILBOX_LIST_PROJECTION_DISPLAY_NAME);
	        			setSortOrder("CASE type WHEN 0 THEN 0 WHEN 5 THEN 1 WHEN 4 THEN 2 WHEN 3 THEN 3 WHEN 7 THEN 4 WHEN 6 THEN 5 ELSE 10 END, displayName");
	        		} else {

	        			setProjection(MAILBOX_LIST_PROJECTION_SERVER_ID);
	        			setSortOrder("CASE type WHEN 0 THEN 0 WHEN 5 THEN 1 WHEN 4 THEN 2 WHEN 3 THEN 3 WHEN 7 THEN 4 WHEN 6 THEN 5 ELSE 10 END, serverId");
	        		}
	        		Cursor curCursor = super.loadInBackground();
	        		return Utility.CloseTraceCursorWrapper.get(curCursor);
        	}
        }
    }

    private class MailboxListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new MailboxListAdapter.MailboxListLoader(mContext, mAccountId, mMailboxId);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null, closed or empty cursor is not swapped in, so the old rows stay. mIsFinished
            // is still set, and mOnlyOneMailboxes keeps its old value.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

            	if (cursor.getCount() == 1)
            		mOnlyOneMailboxes = true;
            	else
            		mOnlyOneMailboxes = false;

                mMailboxListAdapter.swapCursor(cursor);
            }

            mIsFinished = true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mMailboxListAdapter.swapCursor(null);
            // Cleared so that getMailboxCount returns -1 and show() waits for the next load.
            mIsFinished = false;
        }
    }

    /**
     * Runs the outcome of show()'s polling runnable on the handler's thread. 100 measures and
     * shows the list under the same conditions as show(); 101 shows the toast used for a single
     * mailbox; 102 shows the toast used when the load did not finish in time.
     */
    private class ListPopupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  100:
                    mMailboxListAdapter.calcDropboxUI(mContext);
                    mMailboxListAdapter.adjustDropboxUI(mContext, SkyListPopupWindowMailbox.this);

                    // Calls the parent show() directly, bypassing this class's show(), which would
                    // start another wait.
                    if (mUiCtrler != null && mUiCtrler.isMessageListReady() && mUiCtrler.getMessageListMailboxId() == mMailboxId &&
                            mVisibleOptionMenuPanel == false && mMailboxListAdapter.getCursor() != null &&
                            !mMailboxListAdapter.getCursor().isClosed())
                        SkyListPopupWindowMailbox.super.show();
                    break;

                case 101:
                    if (LL.VEGA_SUPPORT_TOAST_THEHE)
                        UiUtilities.showToast(mContext, R.string.no_has_mailbox_NREC);
                    else
                        Toast.makeText(mContext, R.string.no_has_mailbox_NREC, Toast.LENGTH_SHORT).show();
                    break;

                case 102:
                    if (LL.VEGA_SUPPORT_TOAST_THEHE)
                        UiUtilities.showToast(mContext, R.string.dropdowm_list_toast);
                    else
                        Toast.makeText(mContext, R.string.dropdowm_list_toast, Toast.LENGTH_SHORT).show();
                break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Always passes WRAP_CONTENT, so the width comes from MailboxListAdapter's measurement.
     */
    public SkyListPopupWindowMailbox(Context context, View anchor) {
        super(context, anchor, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOnlyOneMailboxes = false;
    }


    /**
     * Must run before show(), since it creates the adapter that show() and the handler
     * dereference. id, mailid and orientation are stored in static fields.
     */
    public void createAdapter(LoaderManager values, long id, long mailid, int orientation, UIControllerBase uiCtrler) {
        mLoaderManager = values;

        mAccountId = id;
        mMailboxId = mailid;
        mOrientation = orientation;

        mUiCtrler = uiCtrler;

        mMailboxListAdapter = new MailboxListAdapter(mContext);
        setAdapter(mMailboxListAdapter);
        // restartLoader replaces any live loader with id 2, so the new loader uses the current
        // account.
        mLoaderManager.restartLoader(2 ,null, new MailboxListLoaderCallbacks());

    }
    public long getAccountId() {
        return mAccountId;
    }

    public long getMailboxId() {
        return mMailboxId;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Returns -1 before createAdapter, until a load finishes, and again after a loader reset.
     */
    public int getMailboxCount() {
        if (mMailboxListAdapter == null || !mIsFinished)
            return -1;

        return mMailboxListAdapter.getCount();
    }

    @Override
    public void show() {
        // Once loading is done it acts at once on the calling thread; otherwise a background
        // runnable waits for the load.
        if (mIsFinished) {

            if (mOnlyOneMailboxes ) {
                if (LL.VEGA_SUPPORT_TOAST_THEHE)
                    UiUtilities.showToast(mContext, R.string.no_has_mailbox_NREC);
                else
                    Toast.makeText(mContext, R.string.no_has_mailbox_NREC, Toast.LENGTH_SHORT).show();
            } else {

                mMailboxListAdapter.calcDropboxUI(mContext);
                mMailboxListAdapter.adjustDropboxUI(mContext, SkyListPopupWindowMailbox.this);

                // The list opens only when the controller's message list is ready and shows
                // mMailboxId, the options panel is hidden and the cursor is open; otherwise
                // nothing happens.
                if (mUiCtrler != null && mUiCtrler.isMessageListReady() && mUiCtrler.getMessageListMailboxId() == mMailboxId &&
                    mVisibleOptionMenuPanel == false && mMailboxListAdapter.getCursor() != null &&
                    !mMailboxListAdapter.getCursor().isClosed())
                    super.show();
            }

        } else {
            // wait for the mailbox list to finish loading, then show it on the UI thread
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // Sleeps 200 ms up to 12 times, because check++ <= 10 passes for counts 0 to
                    // 10, about 2.4 s in all. An interrupt is ignored and the loop keeps going.
                    int check = 0;
                    do {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            if (Email.DEBUG)
                                e.printStackTrace();
                        }

                        if (mIsFinished)
                            break;
                    } while (check++ <= 10);

                    // The outcome is handed to popuphandler instead of being acted on in this
                    // background runnable: 102 when the load never finished, 101 for a single
                    // mailbox, 100 otherwise.
                    if (!mIsFinished)
                    	popuphandler.sendEmptyMessage(102);
                    else if (mOnlyOneMailboxes) {
                        popuphandler.sendEmptyMessage(101);
                    } else {
                        popuphandler.sendEmptyMessage(100);
                    }
                }
            });

        }
    }
}
