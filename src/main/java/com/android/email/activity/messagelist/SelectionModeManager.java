/*
 * Builds and drives the custom title view of a message-selection action mode, in one of two
 * layouts chosen once in the constructor. In the spinner layout, a button shows the selected count
 * and opens a modal popup whose adapter offers select-all and deselect-all; updateSelectedCount
 * enables those entries based on the counts. In the text layout, a text view shows the count, and
 * tapping the layout finishes the action mode. User actions are forwarded to the registered
 * listener, which is called without a null check. Text size follows orientation, both at
 * construction and whenever the owner calls onConfigurationChanged.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.email.R;

public class SelectionModeManager {

    int mSelectedCount = 0;

    Context mContext;

    TextView mSelectMessageView;

    ImageView mSelectImageView;

    View customView;

    /**
     * Fixed at construction, and it decides which view fields are filled. Spinner mode sets
     * mSelectedMessageButton, mSelectAllPopupMenu and mSelectDropdownAdapter; text mode sets
     * mSelectMessageView and mSelectImageView. The other methods branch on this flag before
     * touching either set.
     */
    boolean mIsSpinner;

    Button mSelectedMessageButton;

    ActionMode mActionMode;

    ListPopupWindow mSelectAllPopupMenu;

    private SelectDropdownAdapter mSelectDropdownAdapter;

    /**
     * Callbacks for the user actions this manager does not finish itself: the two popup menu
     * entries, and the tap on the text-mode title.
     */
    public interface OnSelectionModeManagerlistener {
        public void onSelectionModeSelectAllMenuClick();

        public void onSelectionModeUnselectAllMenuClick();

        public void onBackPressButtonClick();
    }

    /**
     * Each click handler calls this without checking for null, so it has to be set before the user
     * can tap the view.
     */
    OnSelectionModeManagerlistener mOnSelectionModeManagerlistener;

    public void setOnSelectionModeManagerlistener(OnSelectionModeManagerlistener listener) {
        mOnSelectionModeManagerlistener = listener;
    }

    /**
     * The initial text size is applied from the current configuration, and only then is customView
     * handed to the given ActionMode as its title view.
     */
    public SelectionModeManager(Context context, ActionMode actionMode, boolean isSpinner) {
        mContext = context;
        mActionMode = actionMode;
        mIsSpinner = isSpinner;

        if (mIsSpinner) {
            customView =
                    LayoutInflater.from(mContext).inflate(R.layout.selection_action_mode_spinner_view,
                            null);
            mSelectedMessageButton = (Button) customView.findViewById(R.id.selected_messages);

            // The popup is anchored under the count button and sized from a fixed dimension rather
            // than from its content.
            mSelectAllPopupMenu = new ListPopupWindow(mContext);
            mSelectAllPopupMenu.setWidth(mContext.getResources().getDimensionPixelSize(
                    R.dimen.selection_mode_spinner_min_width));
            mSelectAllPopupMenu.setAnchorView(mSelectedMessageButton);

            mSelectDropdownAdapter =
                    new SelectDropdownAdapter(mContext, android.R.layout.simple_list_item_1);
            mSelectAllPopupMenu.setAdapter(mSelectDropdownAdapter);
            // Modal, so the popup takes focus while it is open.
            mSelectAllPopupMenu.setModal(true);

            mSelectDropdownAdapter.setSelectAllClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnSelectionModeManagerlistener.onSelectionModeSelectAllMenuClick();
                    // The popup is dismissed by this handler after the listener runs, not by the
                    // list itself.
                    mSelectAllPopupMenu.dismiss();
                }
            });
            mSelectDropdownAdapter.setUnselectAllClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnSelectionModeManagerlistener.onSelectionModeUnselectAllMenuClick();
                    mSelectAllPopupMenu.dismiss();
                }
            });

            mSelectedMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing is posted to the button's queue and guarded by isShowing, so two
                    // taps queued before either runs show the popup only once.
                    mSelectedMessageButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSelectAllPopupMenu != null
                                    && !mSelectAllPopupMenu.isShowing()) {
                                mSelectAllPopupMenu.show();
                            }
                        }
                    });
                }
            });
        } else {
            // Text mode: the view wraps its width and fills the height of its parent.
            customView = LayoutInflater.from(mContext).inflate(R.layout.selection_action_mode_text_view, null);
            customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            customView.findViewById(R.id.custom_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action mode is finished before the listener is told, so the callback
                    // runs after finish has been requested.
                    stopActionMode();
                    mOnSelectionModeManagerlistener.onBackPressButtonClick();
                }
            });
            mSelectMessageView = (TextView) customView.findViewById(R.id.select_messages);
            mSelectImageView = (ImageView) customView.findViewById(R.id.custom_done);

            // The Samsung hover pop-up of type 1 is the view's tooltip: its description.
            mSelectImageView.setTooltipText(mSelectImageView.getContentDescription());
        }

        updateTextSize(context.getResources().getConfiguration().orientation);
        actionMode.setCustomView(customView);
    }

    public void stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Example: 3 of 10 shows the plural string for 3 and enables both entries; 10 of 10 enables
     * only deselect-all; 0 of 10 enables only select-all. With 0 of 0, the equality test is
     * checked first, so only deselect-all is offered.
     */
    public void updateSelectedCount(int selectedCount, int totalCount) {
        if (mIsSpinner) {
            // Zero uses the plain format string instead of the plurals resource.
            if (selectedCount == 0) {
                mSelectedMessageButton.setText(mContext.getString(R.string.selection_mode_selected, selectedCount));
            } else {
                mSelectedMessageButton.setText(mContext.getResources().getQuantityString(
                        R.plurals.message_view_selected_message_count, selectedCount, selectedCount));
            }
            if (selectedCount == totalCount) {
                mSelectDropdownAdapter.setMenuEnable(false, true);
            } else if (selectedCount == 0){
                mSelectDropdownAdapter.setMenuEnable(true, false);
            } else {
                mSelectDropdownAdapter.setMenuEnable(true, true);
            }
        } else {
            // Text mode uses one format string for every count and has no menu to update.
            mSelectMessageView.setText(mContext.getString(R.string.selection_mode_selected, selectedCount));
        }
    }

    /**
     * No configuration listener is registered here, so the owner must forward orientation changes
     * through this method.
     */
    public void onConfigurationChanged(int orientation) {
        updateTextSize(orientation);
    }

    /**
     * Sizes are read as pixel dimensions and applied in px units, so no further scaling is
     * applied. Each mode has its own portrait size, while every non-portrait orientation uses the
     * shared landscape size.
     */
    private void updateTextSize(int orientation) {
        if (mIsSpinner) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mSelectedMessageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimensionPixelSize(
                                R.dimen.selection_mode_spinner_title_text_size_port));
            } else {
                mSelectedMessageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimensionPixelSize(R.dimen.selection_mode_title_text_size_land));
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mSelectMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mContext.getResources().getDimensionPixelSize(
                                    R.dimen.selection_mode_textview_title_text_size_port));
            } else {
                mSelectMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimensionPixelSize(R.dimen.selection_mode_title_text_size_land));
            }
        }
    }
}
