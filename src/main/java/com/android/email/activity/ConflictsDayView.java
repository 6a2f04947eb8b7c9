package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Time;

import com.amazon.pim.calendar.BaseDayView;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.events.ConfigurationChangedEvent;
import com.android.email.view.rightpanel.ReloadableView;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.Utility;
import com.google.common.eventbus.Subscribe;

/**
 * This view shows the conflicts for a meeting request.
 */
public class ConflictsDayView extends BaseDayView implements ReloadableView {

    private static final String TAG = "ConflictsDayView";

    /*
     * One day views.
     */
    private static int NUMBER_OF_DAYS = 1;

    /**
     * Shared by all instances and filled once from the first context's resources. Later resource
     * changes are not reloaded.
     */
    private static final Config sConfig = new Config();

    private String mMeetingInfo;

    // Time the view is positioned at, an hour before the meeting start if possible
    private Time mAdjustedTimeWindow;

    public ConflictsDayView(Context context) {
         // The controller is not used and thus set to null
        super(context,null,NUMBER_OF_DAYS);
        sConfig.init(context.getResources());
        setAdjustCutoffHours(true);
        showBorder(sConfig.mShowBorder);

        // Configure the all day area of the conflicts Day view.
        showAllDayMoreEventsText(sConfig.mShowMoreEventsText);
        showAllDayExpandCollapseIcon(sConfig.mShowAllDayExpandCollapseIcon);
        showDayHeaderForOneDay(sConfig.mShowHeaderOneDay);
        setBackgroundColor(sConfig.mBgColor);
    }

    public ConflictsDayView(Context context, String meetingInfo) {
        this(context);
        setSelectedMeetingInfo(meetingInfo);
    }

    public void setSelectedMeetingInfo(String meetingInfo) {
        mMeetingInfo = meetingInfo;
        // Empty info is stored but leaves the current position and highlight untouched.
        if (TextUtils.isEmpty(mMeetingInfo)) {
            return;
        }
        PackedString meetingPS = new PackedString(mMeetingInfo);
        String startTimeStr = meetingPS.get("DTSTART");
        // Without a DTSTART entry nothing is repositioned or highlighted.
        if (startTimeStr != null) {
            // Get the start time of this meeting.
            long eventStartTime;
            try {
                eventStartTime = Utility.parseEmailDateTimeToMillis(startTimeStr);
            } catch (java.text.ParseException e) {
                // An unreadable start, as a missing one, repositions nothing.
                return;
            }
            Time time = new Time();
            time.set(eventStartTime);

            // Set selected time to 1 hour before if possible.
            if (time.hour > 0) {
                time.hour--;
            }
            mAdjustedTimeWindow = time;

            // Make the conflict view to position at the hour before this meeting
            // invitation's start time.
            reInitializeFirstVisibleHour();

            setSelected(time, false, false);
            mHighlightEventInfo = new BaseDayView.HighlightEventInfo(meetingPS.get("TITLE"), eventStartTime);
        }
    }

    public boolean canReuse(String meetingInfo) {
        // The match ignores case. A view whose stored info is empty is never reusable.
        return !TextUtils.isEmpty(mMeetingInfo)
                && mMeetingInfo.equalsIgnoreCase(meetingInfo);
    }

    private static class Config {
        private boolean mInit;

        private boolean mShowMoreEventsText;
        private boolean mShowBorder;
        private boolean mShowAllDayExpandCollapseIcon;
        private boolean mShowHeaderOneDay;
        private int mBgColor;

        public void init(Resources res) {
            // Resources are read only on the first call, because sConfig is shared.
            if (mInit) {
                return;
            }

            mShowMoreEventsText = res.getBoolean(R.bool.show_more_events_text);
            mShowAllDayExpandCollapseIcon = res.getBoolean(R.bool.show_all_day_expand_collapse_icon);
            mShowBorder = res.getBoolean(R.bool.show_border);
            mBgColor = res.getColor(R.color.conflicts_preview_view_bg_color);
            mShowHeaderOneDay = res.getBoolean(R.bool.cal_invite_show_header_one_day);

            mInit = true;
        }
    }

    @Override
    public void load() {
        //NOOP Right now we do not load from the outside
    }

    @Override
    public void destroyLoader() {
        //NOOP for this Class
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unsubscribe in onDetachedFromWindow, so the event bus only holds
        // attached views.
        Email.subscribeEvent(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Make sure we stop listening for Events
        Email.unsubscribeEvent(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent event) {
        // Reacts only to orientation changes, and only after a meeting start time has been set.
        if ((event.mType != ConfigurationChangedEvent.Type.Orientation)
                || (mAdjustedTimeWindow == null)) {
            return;
        }

        reInitializeFirstVisibleHour();

        // If we have a valid start position force it to be used
        setSelected(mAdjustedTimeWindow, false, false);
    }

}
