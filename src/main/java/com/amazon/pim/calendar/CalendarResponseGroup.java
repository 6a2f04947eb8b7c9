/*
 * A concrete response row that inflates its three response controls into itself, gives each one a
 * popup menu labelled for its state, and turns clicks into state changes. A click is mapped to a
 * ResponseState and ignored if it equals the displayed state. Otherwise the registered
 * ResponseClickHandler decides whether to save the state at once or to remember it and show that
 * control's popup menu. Without a handler, clicks change nothing.
 */
package com.amazon.pim.calendar;

import amazon.widget.PopupMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.amazon.pim.platform.R;

/**
 * View for a row of response controls (Accept | Maybe | Decline).
 *
 */
public class CalendarResponseGroup extends CalendarResponseGroupBase {

    public CalendarResponseGroup(Context context) {
        this(context, null);
    }

    public CalendarResponseGroup(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.CalendarResponseGroup);
        initializeComponents(context, attrs);
    }

    public CalendarResponseGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeComponents(context, attrs);
    }

    /**
     * The controls must be found before the menus are built, because they serve as anchors, and
     * before setState, which calls methods on them; mContext was already set by the base
     * constructor.
     */
    private void initializeComponents(Context context, AttributeSet attrs) {

        // inflate layout
        LayoutInflater layoutInflater =
                (LayoutInflater)context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.response_group, this);

        // setup controls
        mResponseAccept =
                (CalendarResponseControl)findViewById(R.id.response_accept);
        mResponseMaybe =
                (CalendarResponseControl)findViewById(R.id.response_maybe);
        mResponseDecline =
                (CalendarResponseControl)findViewById(R.id.response_decline);

        // setup popup menus
        mAcceptMenu = initPopupMenu(mResponseAccept, ResponseState.Accepted);
        mMaybeMenu = initPopupMenu(mResponseMaybe, ResponseState.Maybe);
        mDeclineMenu = initPopupMenu(mResponseDecline, ResponseState.Declined);

        // initial state
        setState(ResponseState.None);
    }

    /**
     * Any other view id leaves responseState as None; it is dropped when the display state is None
     * and otherwise reaches the handler as a None response.
     */
    public void onClick(View view) {
        ResponseState responseState = ResponseState.None;
        // check which responseControl the user clicked
        int viewId = view.getId();
        if (viewId == R.id.response_accept)
            responseState = ResponseState.Accepted;
        else if (viewId == R.id.response_maybe)
            responseState = ResponseState.Maybe;
        else if (viewId == R.id.response_decline)
            responseState = ResponseState.Declined;

        // don't execute if state didn't change
        if (responseState == mDisplayState)
            return;

        if (mStateClickHandler != null) {
            // based on the state decide either set the state or display popup menu
            switch (mStateClickHandler.onResponseClicked(responseState, mDisplayState)) {
            case SaveState:
                setState(responseState);
                break;
            case ShowPopupMenu:
                // Stored so that showPopupMenu opens the matching menu and setClickedState can
                // commit the state later.
                mTempClickedState = responseState;
                showPopupMenu();
                break;
            default:
                break;
            }

        }
    }

    /**
     * Initialize popup menu and hook up to view.
     */
    protected PopupMenu initPopupMenu(View anchorView, ResponseState state) {

        // create menu
        PopupMenu popupMenu = new PopupMenu(mContext, anchorView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.calendar_response_menu, popupMenu.getMenu());

        // set strings from resources
        Menu menu = popupMenu.getMenu();
        // Each inflated title serves as a String.format pattern whose one argument is the label
        // getStateString returns for this control's state; the state must not be None, which
        // getStateString rejects.
        for (int itemIndex = 0; itemIndex < menu.size(); ++itemIndex) {
            MenuItem menuItem = menu.getItem(itemIndex);
            String formatString = menuItem.getTitle().toString();
            menuItem.setTitle(String.format(formatString,
                    getStateString(state, mContext)));
        }

        return popupMenu;
    }
}
