/*
 * List item view holding a search button. After inflation it wires the button's click listener,
 * which drops clicks within 500 ms of the last accepted one and otherwise records a mail-list
 * search click event. bindData and setController store the folder and controller for this view.
 */
package com.velberia.mail.maillist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.ui.AbstractActivityController;
import com.velberia.mail.ui.ConversationSpecialItemView;

import statistics.StatisticsTracker;

public class ConversationSearchView extends FrameLayout implements ConversationSpecialItemView {

    public View searchButton;
    private final String tag = "ConversationSearchView";
    /**
     * Starts at 0, so the first click always passes the 500 ms check.
     */
    private long lastClickTime;

    public ConversationSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationSearchView(Context context, AttributeSet attrs, int initialEditMode) {
        super(context, attrs, initialEditMode);
    }

    private Folder mFolder;
    private AbstractActivityController mController;

    /** The folder whose list shows the bar. */
    public void bindData(Folder folder) {
        mFolder = folder;
    }

    /** The controller of the list's screen. */
    public void setController(AbstractActivityController controller) {
        mController = controller;
    }

    @Override
    protected void onFinishInflate() {
        // The inflated layout must contain this id, or the next line dereferences null.
        searchButton = findViewById(R.id.conversation_item_search);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignore repeated clicks within 500 ms
                if(System.currentTimeMillis() - lastClickTime < 500) {
                    LogUtils.d(tag, "click too fast , abandoned");
                    return;
                }
                else {
                    // Only accepted clicks reset the time, so a burst of rapid taps is measured
                    // from the last accepted click.
                    lastClickTime = System.currentTimeMillis();
                }
                StatisticsTracker.getInstance().track(new PageClickEvent("mail_list", "search"));

            }
        });

        // The superclass call comes after the listener is attached.
        super.onFinishInflate();
    }
}
