/*
 * Base for a row of three response controls that shows one ResponseState at a time. setState
 * selects the matching control and swaps the accept and decline labels. Subclasses must assign the
 * controls and popup menus before calling setState, setPopupMenuClickListener or showPopupMenu,
 * and before the view is attached, since all of these use them. Click listeners are attached on
 * window attach and cleared on detach, and the base onClick does nothing. An outside
 * ResponseClickHandler decides what a click does, and a choice made through a popup is held in
 * mTempClickedState until setClickedState commits it.
 */
package com.amazon.pim.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.amazon.pim.platform.api.R;

public class CalendarResponseGroupBase extends LinearLayout
                                   implements View.OnClickListener {

    protected Context mContext;
    protected ResponseState mDisplayState;
    /**
     * Holds the state of the last click that opened a popup menu; setClickedState copies it into
     * mDisplayState.
     */
    protected ResponseState mTempClickedState;
    protected PopupMenu mAcceptMenu;
    protected PopupMenu mMaybeMenu;
    protected PopupMenu mDeclineMenu;
    protected CalendarResponseControl mResponseAccept;
    protected CalendarResponseControl mResponseMaybe;
    protected CalendarResponseControl mResponseDecline;
    protected ResponseClickHandler mStateClickHandler;

    /**
     * Each state carries an integer attendee status; fromAttendeeStatus scans all four and returns
     * null for any other value, e.g. 3.
     */
    public enum ResponseState{
        Accepted(1),
        Maybe(4),
        Declined(2),
        None(0);

        private int attendeeStatus;

        ResponseState(int attendeeStatus){
            this.attendeeStatus = attendeeStatus;
        }

        /**
         * converts the response state to its attendeeStatus
         * @return the attendeeStatus of this state
         */
        public int toAttendeeStatus(){
            return this.attendeeStatus;
        }

        public static ResponseState fromAttendeeStatus(int status){
            for(ResponseState state : values()) {
                if (state.toAttendeeStatus() == status) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * Ignore drops the click, SaveState applies newState at once, and ShowPopupMenu opens the
     * popup for newState.
     */
    public static interface ResponseClickHandler {
        public static enum Result {
            Ignore, SaveState, ShowPopupMenu
        };

        public Result onResponseClicked(ResponseState newState, ResponseState currentState);
    }

    public CalendarResponseGroupBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ResponseState getState() {
        return mDisplayState;
    }

    public ResponseState getClickedState() {
        return mTempClickedState;
    }

    public void setStateClickHandler(ResponseClickHandler stateClickHandler) {
        mStateClickHandler = stateClickHandler;
    }

    public void setPopupMenuClickListener(PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        mAcceptMenu.setOnMenuItemClickListener(menuItemClickListener);
        mDeclineMenu.setOnMenuItemClickListener(menuItemClickListener);
        mMaybeMenu.setOnMenuItemClickListener(menuItemClickListener);
    }

    public void setClickedState() {
        setState(mTempClickedState);
    }

    /**
     * Null is treated as None. Only the chosen control is marked selected; Accepted and Declined
     * switch their controls to the invite_accepted and invite_declined strings, Maybe's text is
     * left as it is, and None restores the base labels with nothing selected.
     */
    public void setState(ResponseState newState) {

        if (newState == null)
            newState = ResponseState.None;

        // set our state
        mDisplayState = newState;

        boolean acceptSelected = false;
        boolean maybeSelected = false;
        boolean declineSelected = false;

        int acceptStringId = R.string.invite_accept;
        int acceptedStringId = R.string.invite_accepted;
        int declineStringId = R.string.invite_decline;
        int declinedStringId = R.string.invite_declined;

        int accept_text = acceptStringId;
        int decline_text = declineStringId;

        // set reset states based on new state
        switch (mDisplayState) {
        case Accepted:
            acceptSelected = true;
            accept_text = acceptedStringId;
            break;
        case Maybe:
            maybeSelected = true;
            break;
        case Declined:
            declineSelected = true;
            decline_text = declinedStringId;
            break;
        default:
            break;
        }

        // set selected state of controls
        mResponseAccept.setSelected(acceptSelected);
        mResponseMaybe.setSelected(maybeSelected);
        mResponseDecline.setSelected(declineSelected);

        mResponseAccept.setText(accept_text);
        mResponseDecline.setText(decline_text);
    }

    /**
     * mTempClickedState must be set first: a switch on a null enum throws NullPointerException,
     * and None shows no menu.
     */
    protected void showPopupMenu() {
        switch (mTempClickedState) {
        case Accepted:
            mAcceptMenu.show();
            break;
        case Maybe:
            mMaybeMenu.show();
            break;
        case Declined:
            mDeclineMenu.show();
            break;
        default:
            break;
        }
    }

    /**
     * Returns the invite_accept, invite_maybe or invite_decline string; None throws
     * IllegalArgumentException, so callers pass only the three real responses.
     */
    public static String getStateString(ResponseState state, Context context) {
        String ret;
        Resources res = context.getResources();
        switch (state) {
        case Accepted:
            ret = res.getString(R.string.invite_accept);
            break;
        case Maybe:
            ret = res.getString(R.string.invite_maybe);
            break;
        case Declined:
            ret = res.getString(R.string.invite_decline);
            break;
        default:
            throw (new IllegalArgumentException("ResponseState is not valid: " + state));
        }
        return ret;
    }

    /**
     * Listeners are set on attach and cleared on detach, so the subclass must have assigned the
     * controls before then.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // hookup view
        mResponseAccept.setOnClickListener(this);
        mResponseMaybe.setOnClickListener(this);
        mResponseDecline.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // unhook view
        mResponseAccept.setOnClickListener(null);
        mResponseMaybe.setOnClickListener(null);
        mResponseDecline.setOnClickListener(null);
    }

    /**
     * Does nothing here; the subclass supplies the click behavior.
     */
    public void onClick(View view) {
    }
}
