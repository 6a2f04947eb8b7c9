/*
 * Shows a ListPopupWindow listing strings, given directly or as string resource IDs, with its
 * width fitted to the longest entry and its horizontal offset set against the anchor.
 * createAdapter works out the width and installs a ListPopupAdapter. A delayed show works as
 * follows: show(IBinder, boolean, ActionBar) hides the keyboard and can mark the anchor selected.
 * A background runnable then waits about 300 ms and posts message 100 to ListPopupHandler, which
 * calls show() on the handler's thread. The runnable, the handler, show() and dismiss() share the
 * flags mCallDismiss and mVisibleOptionMenuPanel, and either flag cancels a pending show.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.utility.EmailAsyncTask;

public class SkyListPopupWindow extends ListPopupWindow {
    protected Context mContext = null;
    /**
     * Popup width in pixels or a LayoutParams constant. calcAutomaticWidth replaces WRAP_CONTENT
     * with a measured value, so after the first measurement later createAdapter calls skip
     * measuring and only clamp and reapply this width.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    protected ListPopupAdapter mAdapter = null;
    protected boolean mIsShowing = false;
    /**
     * LEFT_SIDE shifts the popup by a fixed dimension. RIGHT_SIDE, chosen by setAttachFromRight,
     * places the popup's right edge relative to the anchor's right edge (see calcAutomaticWidth).
     */
    private int mHorizontalWay = LEFT_SIDE;

    /**
     * True while the options menu panel is visible. It blocks the delayed show and makes show()
     * dismiss the popup right away.
     */
    protected boolean mVisibleOptionMenuPanel = false;
    /**
     * Set by dismiss() and cleared when a delayed show starts. The waiting runnable and
     * ListPopupHandler both check it, so a dismiss during the wait cancels the show.
     */
    private boolean mCallDismiss = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the popup. The delayed show posts to it from a background thread.
     */
    private Handler popuphandler = new ListPopupHandler();

    private static final int LEFT_SIDE = 1;
    private static final int RIGHT_SIDE = 2;
    // the anchor is kept selected while the popup is shown
    private boolean mAnchorSelect = false;
    /**
     * Per-row click listener stored by setOnItemClickListener(false, ...). getView attaches it to
     * each row as that row is bound.
     */
    private AdapterView.OnItemClickListener mClickListener = null;

    /**
     * Adapter over a fixed array of labels. With the long[] constructor, the labels are read from
     * string resource IDs, and those IDs also serve as the item IDs.
     */
    private class ListPopupAdapter extends BaseAdapter {
        private LayoutInflater mSelectionAdapter_Inflater;
        private String[] mSelectionAdapter_List;
        private long[] mSelectionAdapter_Ids;

        public ListPopupAdapter(Context context, String[] list) {
            mSelectionAdapter_Inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSelectionAdapter_List = list;
            mSelectionAdapter_Ids = null;

        }

        /**
         * Each entry is cast to int and used as a string resource ID. For example, {R.string.a}
         * yields the label getString(R.string.a) and the item ID R.string.a.
         */
        public ListPopupAdapter(Context context, long[] id) {

        	mSelectionAdapter_Inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSelectionAdapter_List = new String[id.length];
            for (int i=0; i<id.length; i++) {
            	mSelectionAdapter_List[i] = context.getString((int)id[i]);
            }
            mSelectionAdapter_Ids = id;

        }


        @Override
        public int getCount() {
            return  mSelectionAdapter_List.length;
        }

        @Override
        public Object getItem(int position) {
            return mSelectionAdapter_List[position];
        }

        /**
         * Returns the resource ID when the adapter was built from IDs, and the position itself
         * otherwise.
         */
        @Override
        public long getItemId(int position) {
        	if (mSelectionAdapter_Ids != null)
        		return mSelectionAdapter_Ids[position];
        	else
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mSelectionAdapter_Inflater.inflate(R.layout.sky_listtextview_item, parent, false);
            }
            TextView displayNameView = (TextView) convertView.findViewById(R.id.mailbox_name);
            displayNameView.setText(mSelectionAdapter_List[position]);
            convertView.setBackgroundResource(R.drawable.sky_pop_item_selectable);

            // A new listener capturing the current position is attached on every bind, so a
            // recycled row reports its new position. The AdapterView argument passed to
            // onItemClick is null.
            if (mClickListener != null) {
            	convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							if (mClickListener != null)
								mClickListener.onItemClick(null, v, position, getItemId(position));
					}
            	});
            }

            return convertView;
        }
    }

    /**
     * Runs on the popup's looper. Message 100 shows the popup unless the options panel is up or a
     * dismiss came during the wait; message 101 dismisses it.
     */
    private class ListPopupHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  100:
                    if (mVisibleOptionMenuPanel == false && !mCallDismiss)
                        show();
                    break;
                case 101:
                	dismiss();
                	break;
                default:
                    break;

            }
        }

    };

    /**
     * width may be a pixel size or a LayoutParams constant such as WRAP_CONTENT, which
     * createAdapter later turns into a measured width.
     */
    public SkyListPopupWindow(Context context, View anchor, int width) {
        super(context);
        mVisibleOptionMenuPanel = false;
        mContext = context;
        mWidth = width;

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sky_pop_up_bg_holo_light));
        setAnchorView(anchor);
        setModal(true);
        setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);

        setWidth(width);
        setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
    }


    public void setAttachFromRight() {
    	mHorizontalWay = RIGHT_SIDE;
    }

    /**
     * Showing the options panel dismisses the popup. While the flag stays true, neither the
     * delayed show nor show() itself keeps the popup open.
     */
    public void setVisibleOptionMenuPanel(boolean isVisible) {

        mVisibleOptionMenuPanel = isVisible;
        if (isVisible)
            dismiss();
    }

    /**
     * With anchorSelect, the anchor stays selected while the popup is up, and dismiss() clears the
     * selection again.
     */
    public void show(final IBinder windowToken, boolean anchorSelect, final ActionBar actionBar) {

    	mAnchorSelect = anchorSelect;

    	show(windowToken, actionBar);
    }

    private void show(final IBinder windowToken, final ActionBar actionBar) {
        if (windowToken != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    	if (mAnchorSelect)
    		getAnchorView().setSelected(true);

        // Reset before the wait starts, so only a dismiss() made after this point cancels the
        // show.
        mCallDismiss = false;
        // wait a little before showing, unless the options menu appears or dismiss is called meanwhile
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                // Sleeps 50 ms up to six times, about 300 ms in all. It returns early if the
                // options panel opens or dismiss() is called; an interrupt ends the wait but still
                // lets the show go ahead.
                int check = 0;
                do {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        if (Email.DEBUG)
                            e.printStackTrace();
                        break;
                    }
                    if (mVisibleOptionMenuPanel)
                        return;
                    if (mCallDismiss)
                        return;
                } while (++check < 6);

                // Both flags are checked again because either may have changed after the last
                // sleep. The show itself is left to the handler's thread.
                if (mVisibleOptionMenuPanel == false && !mCallDismiss)
                    popuphandler.sendEmptyMessage(100);
            }
        });
    }

    @Override
    public void show() {
        mIsShowing = true;

        // With the system-bar option menu enabled, any open options menu is closed before the
        // popup appears.
        if (Email.SKY_FUNC_USE_SYSTEM_BAR_OPTION_MENU)
            if (mContext instanceof Activity)
                ((Activity)mContext).closeOptionsMenu();

    	super.show();

    	// The key listener can only be installed after super.show(), which creates the list view;
    	// dismiss() removes it again.
    	if (Email.SKY_FUNC_USE_SYSTEM_BAR_OPTION_MENU) {
	    View v = getListView();
	    v.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		    if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// the menu key closes the popup unless the options menu is visible
				if (!mVisibleOptionMenuPanel) {
				    SkyListPopupWindow.this.dismiss();
				    return true;
				}
			}
		    }
		    return false;
		}
	    });
	}

        // If the anchor lost its selection while the popup was showing, the popup is dismissed at
        // once.
        if (mAnchorSelect)
        	if (!getAnchorView().isSelected())
        		dismiss();
    	// Cleared after the anchor check, so the flag is false when show() returns even if that
    	// check dismissed the popup. An options panel that opened in the meantime closes the popup
    	// again.
    	mCallDismiss = false;
    	if (mVisibleOptionMenuPanel)
    	    dismiss();
    }

    @Override
    public void dismiss() {
        // Set first, so a delayed show still waiting in the background runnable returns instead of
        // reopening the popup.
        mCallDismiss  = true;
        if (Email.SKY_FUNC_USE_SYSTEM_BAR_OPTION_MENU) {
            if (getListView() != null)
                getListView().setOnKeyListener(null);
        }

        super.dismiss();

        if (mAnchorSelect)
        	getAnchorView().setSelected(false);

        mIsShowing = false;

    }

    /**
     * When mWidth is WRAP_CONTENT, list needs at least one item, because list[maxLenthPos] is
     * read.
     */
    private void calcAutomaticWidth(String[] list) {
        // create layout inflater and desired width will be calculated
        float density =  mContext.getResources().getDisplayMetrics().density;



        // The longest entry is picked by character count, and only that string is measured in
        // pixels with the row's text paint. Width = text + row and text paddings + text margins +
        // 21 dp. For example, 180 px of text, 16 px of row padding on each side and density 2 give
        // 180 + 32 + 42 = 254 px.
        if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int maxLenth = 0;
            int maxLenthPos = 0;

            for (int i = 0; i < list.length; i++) {
                    String curString = list[i];
                    int curLen = curString.length();

                    if (maxLenth < curLen) {
                        maxLenth = curLen;
                        maxLenthPos = i;
                    }
            }

            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewComp = layoutInflater.inflate(R.layout.sky_listtextview_item, null, false);
            TextView forLenthMaker = (TextView) viewComp.findViewById(R.id.mailbox_name);
            ViewGroup.MarginLayoutParams forLenthMakerMargin = (ViewGroup.MarginLayoutParams)forLenthMaker.getLayoutParams();
            float margin = 0;
            float textLength = forLenthMaker.getPaint().measureText(list[maxLenthPos], 0, list[maxLenthPos].length());
            mWidth = (int)(margin + textLength + viewComp.getPaddingLeft() + viewComp.getPaddingRight() + forLenthMaker.getPaddingLeft() + forLenthMaker.getPaddingRight() + forLenthMakerMargin.leftMargin + forLenthMakerMargin.rightMargin + 21*density);
        }
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        int displayWidth = wm.getDefaultDisplay().getWidth();

        // The width is capped at the display width minus 20 px; on a 720 px display, anything
        // above 700 becomes 700.
        if (displayWidth - (5*4) < mWidth)
            mWidth = displayWidth - (5 * 4);

        setWidth(mWidth);
        // With RIGHT_SIDE, the offset is anchorWidth - width + d, so the popup's right edge lands
        // d px right of the anchor's right edge. For example, anchor 200, width 254 and d 10 give
        // an offset of -44.
        if (mHorizontalWay == RIGHT_SIDE) {
            View anchorView = getAnchorView();

            int dropDown_dropdown_drop_offset = mContext.getResources().getDimensionPixelSize(R.dimen.sky_actionbar_dropbox_offset_new);
            setHorizontalOffset(anchorView.getWidth() - (mWidth - dropDown_dropdown_drop_offset));

        } else {
	        int dropDown_drop_offset = mContext.getResources().getDimensionPixelSize(R.dimen.sky_actionbar_dropbox_offset);
	        setHorizontalOffset(dropDown_drop_offset);
        }

    } //calcAutomaticWidth()
    /**
     * Calculates the popup width for the given items and creates the adapter.
     *
     * @param list items to display
     */
    public void createAdapter(String[] list) {
        calcAutomaticWidth(list);

        mAdapter = new ListPopupAdapter(mContext, list);
        setAdapter(mAdapter);
    }

    /**
     * Measures the wider of the two fixed folder labels the same way calcAutomaticWidth does, and
     * only stores the result in mWidth. A later createAdapter call skips measuring, then clamps
     * and applies this width.
     */
    public void setInternalWidth() {
        long[] id = new long[] {
            R.string.move_folder_internal_memo,
            R.string.move_folder_sd_memo
        };
        String[] list = new String[id.length];
        int maxLenth = 0;
        int maxLenthPos = 0;

        for (int i = 0; i < id.length; i++) {
            list[i] = mContext.getString((int)id[i]);
            String curString = list[i];
            int curLen = curString.length();

            if (maxLenth < curLen) {
                maxLenth = curLen;
                maxLenthPos = i;
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewComp = layoutInflater.inflate(R.layout.sky_listtextview_item, null, false);
        TextView forLenthMaker = (TextView) viewComp.findViewById(R.id.mailbox_name);
        ViewGroup.MarginLayoutParams forLenthMakerMargin = (ViewGroup.MarginLayoutParams)forLenthMaker.getLayoutParams();
        float margin = 0;
        float textLength = forLenthMaker.getPaint().measureText(list[maxLenthPos], 0, list[maxLenthPos].length());
        float density =  mContext.getResources().getDisplayMetrics().density;

        mWidth = (int)(margin + textLength + viewComp.getPaddingLeft() + viewComp.getPaddingRight() + forLenthMaker.getPaddingLeft() + forLenthMaker.getPaddingRight() + forLenthMakerMargin.leftMargin + forLenthMakerMargin.rightMargin + 21*density);
    }

    /**
     * The labels are read here only to measure the width; the adapter reads them again from the
     * same IDs and returns the IDs as item IDs.
     */
    public void createAdapter(long[] id) {
        String[] list = new String[id.length];

        for (int i = 0; i < id.length; i++) {
            list[i] = mContext.getString((int)id[i]);
        }

        calcAutomaticWidth(list);

        mAdapter = new ListPopupAdapter(mContext, id);
        setAdapter(mAdapter);

    }

    /**
     * isSuper true registers listener with ListPopupWindow itself and leaves mClickListener
     * unchanged. false stores it for the row click handlers that ListPopupAdapter attaches, so it
     * reaches only rows bound afterwards.
     */
    public void setOnItemClickListener (boolean isSuper, AdapterView.OnItemClickListener listener) {

    	if (isSuper) {
   	    	super.setOnItemClickListener(listener);
   	    	return;
    	}

    	mClickListener = listener;
    }
}
