package com.velberia.mail.maillist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;
import com.velberia.mail.maillist.controller.ConversationListBottomMenuViewController;

/** The bottom bar of actions on the selected conversations or attachments. */
public class ConversationListBottomMenuView extends LinearLayout {
    private final ConversationListBottomMenuViewController mController =
            new ConversationListBottomMenuViewController();

    public ConversationListBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each action button of the bar hands its taps to the controller. */
    public void initMenuButtonView() {
        mController.attachView(this);
        int[] ids = {R.id.bottom_btn_moveto, R.id.bottom_btn_delete, R.id.bottom_btn_read,
                R.id.bottom_btn_unread, R.id.bottom_btn_start, R.id.bottom_btn_cancel_start};
        for (int id : ids) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(v -> mController.onButtonClicked(v.getId()));
            }
        }
    }

    public ConversationListBottomMenuViewController getController() {
        return mController;
    }

    public void setBottomPanelVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the buttons that apply to the selection: delete and move where the folders allow,
     * read or unread, star or unstar (only where starring is supported); none while not shown.
     * In an outbox the read and star states are not offered.
     */
    public void setCabModeButtonVisible(boolean show, boolean canDelete, boolean canMove,
            boolean allRead, boolean isOutbox, boolean hasStarred, boolean supportsStar) {
        showButton(R.id.bottom_btn_delete, show && canDelete);
        showButton(R.id.bottom_btn_moveto, show && canMove);
        showButton(R.id.bottom_btn_read, show && !isOutbox && !allRead);
        showButton(R.id.bottom_btn_unread, show && !isOutbox && allRead);
        showButton(R.id.bottom_btn_start, show && !isOutbox && supportsStar && !hasStarred);
        showButton(R.id.bottom_btn_cancel_start, show && !isOutbox && supportsStar && hasStarred);
    }

    private void showButton(int id, boolean visible) {
        View button = findViewById(id);
        if (button != null) {
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
