/*
 * Binds rows of a task cursor into task_list_item views, keeps the set of checked task ids, and
 * throttles reload requests. A cursor change enters onContentChanged, which asks RefreshTimer to
 * run refreshList once the 2.5 s interval since the last refresh has passed; refreshList calls
 * requestList on the callback, stamps the time and frees the timer for the next change. bindView
 * reads each column by the fixed COLUMN_ indexes and hands date text, overdue colouring and
 * importance icons to helper methods. Events reach the host only after setCallBack; until then
 * changes just update local state.
 */
package com.android.exchange.tasks.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.utility.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both constructors pass a null cursor with auto-requery enabled, so rows appear only once a
 * cursor is supplied to the adapter.
 */
class TaskListAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Drawable mInvitationIcon;
    private Drawable mSelectedIconOn;
    private Drawable mSelectedIconOff;
    private Drawable mFavoriteIconOn;
    private Drawable mFavoriteIconOff;
    private ColorStateList mTextColorPrimary;
    private ColorStateList mTextColorSecondary;


    /**
     * Time between triggering calls to {@link #onContentChanged} (i.e. trigger requery).
     */
    private static final long REFRESH_INTERVAL_MS = 2500L;

    private Callback mCallBack = null;

    // Projection column positions
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_MAILBOX_KEY = 1;
    public static final int COLUMN_ACCOUNT_KEY = 2;
    public static final int COLUMN_SUBJECT = 3;
    public static final int COLUMN_START_DATE = 4;
    public static final int COLUMN_DUE_DATE = 5;
    public static final int COLUMN_IS_COMPLETE = 6;
    public static final int COLUMN_IMPORTSNCE = 7;
    public static final int COLUMN_PRIMARY_CATEGORY = 8;
    public static final int COLUMN_REMINDER_STATUS = 9;
    public static final int COLUMN_RECURRENT_TYPE = 10;

    /**
     * Static, so one value is shared by every adapter instance: the two-argument constructor and
     * setListViewTop overwrite it for all of them, and every row bound afterwards passes it to
     * bindViewInit.
     */
    private static int mListViewContentTop = 72;
    private static int mListViewContentTopDefault = 56;

    Context mContext;

    /**
     * Leaves the shared list top at whatever value it already has.
     */
    public TaskListAdapter(Context context) {
        super(context, null, true);
        TaskListAdapterProcess(context);
    }

    /**
     * Constructor
     *
     * @param context Activity
     */
    public TaskListAdapter(Context context, int mListTop) {
        super(context, null, true);
        mListViewContentTop = mListTop;
        // A zero or negative top, e.g. 0 or -5, falls back to 56.
        if (mListTop <= 0) {
            mListViewContentTop = mListViewContentTopDefault;
        }
        TaskListAdapterProcess(context);

    }

    public void setCallBack(Callback cb) {
        mCallBack = cb;
    }

    /**
     * Must run before any row is created or bound, because newView needs mInflater and
     * showDateInfo needs mContext.
     */
    private void TaskListAdapterProcess(final Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Resources resources = context.getResources();
        mInvitationIcon = resources
                .getDrawable(R.drawable.ic_calendar_event_small);
        mSelectedIconOn = resources
                .getDrawable(R.drawable.btn_check_on_normal_holo_light);
        mSelectedIconOff = resources
                .getDrawable(R.drawable.btn_check_off_normal_holo_light);

        // Reusable text styles
        final Resources.Theme theme = context.getTheme();

        // Each TypedArray is recycled as soon as its single resource id has been read, before the
        // next attribute is requested.
        TypedArray a = theme
                .obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        mTextColorPrimary = resources.getColorStateList(a.getResourceId(0, 0));
        a.recycle();

        a = theme
                .obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        mTextColorSecondary = resources
                .getColorStateList(a.getResourceId(0, 0));
        a.recycle();
    }

    /**
     * Same clamp as the constructor; rows already on screen keep their old top until they are
     * bound again.
     */
    public void setListViewTop(int listTop) {
        mListViewContentTop = listTop;
        if (listTop <= 0) {
            mListViewContentTop = mListViewContentTopDefault;
            LogHelper.d("Email", "ListTop <=0");
        }
    }

    public interface Callback {
        /**
         * Called when the content of the adapter changes, which can require that the host activity
         * update other UI.
         */
        public void onContentChanged();

        /**
         * Called on selection change.
         */
        public void onAdapterSelectedChanged(TaskListItem newSelected,
                boolean flag, int mSelectedCount);

        /**
         * Called when a change to the list has required an update to the list data.
         */
        public void requestList();
    }

    // using timerTask to refresh list
    /**
     * Subclass the Timer class to create our refresh timer. Timers use a separate thread to handle
     * events.
     */
    class RefreshTimer extends Timer {
        /**
         * A non-null task means a refresh is already pending, so further schedule calls are
         * ignored until refreshList clears it.
         */
        private TimerTask timerTask = null;

        protected void clear() {
            timerTask = null;
        }

        /**
         * The delay is the time left in the interval. With the last refresh 1000 ms ago it is 1500
         * and a task is queued; with it 4000 ms ago it is -1500 and refreshList runs at once on
         * the caller's thread. A delay of exactly 0 still goes through the timer.
         */
        protected synchronized void schedule(final long delay) {
            if (timerTask == null) {
                if (delay < 0) {
                    refreshList();
                } else {
                    timerTask = new RefreshTimerTask();
                    schedule(timerTask, delay);
                }
            }
        }
    }

    /**
     * The refresh timer task.
     */
    class RefreshTimerTask extends TimerTask {
        RefreshTimerTask() {
            super();
        }

        @Override
        public void run() {
            // Runs on the timer's own thread, so requestList is called off the UI thread in this
            // path.
            refreshList();
        }
    }

    // Postpone refresh of the list if it's too close to the last refresh.
    private final RefreshTimer mRefreshTimer = new RefreshTimer();

    /** Last requested query start, in milliseconds since boot. */
    private long mLastRefreshTime = 0;

    @Override
    protected synchronized void onContentChanged() {
        super.onContentChanged();
        LogHelper.d("Email", "Task content changed");

        final Cursor cursor = getCursor();
        // A missing or closed cursor schedules no reload.
        if (cursor != null && !cursor.isClosed()) {
            final long elapsedSinceRefresh = SystemClock.elapsedRealtime()
                    - mLastRefreshTime;
            mRefreshTimer.schedule(REFRESH_INTERVAL_MS - elapsedSinceRefresh);
        }

        if (mCallBack != null) {
            mCallBack.onContentChanged();
        }
    }

    /**
     * Runs only the base class's content-change handling, skipping the throttle and the callback.
     */
    public void doRequery() {
        super.onContentChanged();
    }

    /**
     * Asks the callback to reload the list and resets the refresh timer.
     */
    private synchronized void refreshList() {
        LogHelper.d("TaskList",
                "refresh: "
                        + (SystemClock.elapsedRealtime() - mLastRefreshTime)
                        + "ms");
        if (mCallBack != null) {
            mCallBack.requestList();
        }
        mLastRefreshTime = SystemClock.elapsedRealtime();
        mRefreshTimer.clear();
    }

    /**
     * Holds ids, not positions, so checked state survives requeries and view recycling.
     * getSelectedSet returns this same set, so changes made by a caller change the adapter's
     * selection.
     */
    private HashSet<Long> mChecked = new HashSet<Long>();

    public Set<Long> getSelectedSet() {
        return mChecked;
    }

    /**
     * Rebuilds the selection from getItemId of each position. An exception stops the loop and
     * leaves only the ids added so far. The callback is not notified and bound rows keep their old
     * check icons.
     */
    public void selectAll() {
        mChecked.clear();
        int count = getCount();
        try {
            for (int i = 0; i < count; ++i) {
                long id = getItemId(i);
                mChecked.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View child = null;

        child = super.getView(position, convertView, parent);
        return child;

    }

    @Override
    public int getCount() {
        int count = super.getCount();

        return count;
    }

    /**
     * Returns -1 when there is no cursor row at the position or the position cannot be reached.
     */
    public long getTaskId(int position) {
        long id = -1;
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null && cursor.moveToPosition(position)) {
            id = cursor.getLong(TaskListAdapter.COLUMN_ID);
        }
        return id;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int listCount = cursor.getCount();
        LogHelper.d("Email", "TaskList bind View ");
        int count = cursor.getCount();
        int position = cursor.getPosition();

        TaskListItem itemView = (TaskListItem) view;

        // Initialises the item before its id fields are assigned below.
        itemView.bindViewInit(this, true, mListViewContentTop);

        itemView.mTaskId = cursor.getLong(TaskListAdapter.COLUMN_ID);
        itemView.mMailboxId = cursor.getLong(COLUMN_MAILBOX_KEY);
        itemView.mAccountId = cursor.getLong(COLUMN_ACCOUNT_KEY);

        // Checked state comes from mChecked, not from the view, so a recycled view shows the right
        // box.
        itemView.mSelected = mChecked.contains(itemView.mTaskId);

        int importance = cursor.getInt(TaskListAdapter.COLUMN_IMPORTSNCE);
        showMessagePriorityInfo(context, importance, view);

        TextView subjectView = (TextView) view.findViewById(R.id.subject);
        String subject = cursor.getString(COLUMN_SUBJECT);
        subjectView.setText(subject);

        boolean completeFlag = false;
        int completeInt = cursor.getInt(COLUMN_IS_COMPLETE);
        // Only the exact value 1 counts as complete.
        completeFlag = (completeInt == 1);

        showDateInfo(view, cursor, subjectView, (completeFlag == true));

        // show category
        String category = cursor.getString(COLUMN_PRIMARY_CATEGORY);
        TextView categoryTextView = (TextView) view
                .findViewById(R.id.category);
        // A null category is written as empty text so a recycled view does not keep an old
        // category.
        if (category != null) {
            categoryTextView.setText(category);
        } else {
            categoryTextView.setText("");
        }

        // show selected icon
        final ImageView selectedView = (ImageView) view
                .findViewById(R.id.selected);
        selectedView
                .setImageDrawable(itemView.mSelected ? mSelectedIconOn
                        : mSelectedIconOff);

        // show serial number
        final TextView serialNumber = (TextView) view
                .findViewById(R.id.serial);
        // Numbering is 1-based from the cursor position, e.g. position 0 shows "1.".
        serialNumber.setText(String.valueOf(position + 1) + ".");

        // show complete icon
        final ImageView completeView = (ImageView) view
                .findViewById(R.id.completed);
        if (completeFlag) {
            completeView.setVisibility(View.VISIBLE);
        } else {
            completeView.setVisibility(View.GONE);
        }

        // show reminder icon
        int reminderStatus = cursor
                .getInt(TaskListAdapter.COLUMN_REMINDER_STATUS);
        boolean reminder = false;
        reminder = (reminderStatus == 1);
        final ImageView reminderView = (ImageView) view
                .findViewById(R.id.reminder);
        // Completed tasks never show the reminder icon, even if a reminder is set.
        if (reminder && !completeFlag) {
            reminderView.setVisibility(View.VISIBLE);
        } else {
            reminderView.setVisibility(View.GONE);
        }

        // show recurrence icon
        int recurrenceType = cursor
                .getInt(TaskListAdapter.COLUMN_RECURRENT_TYPE);
        final ImageView repeatView = (ImageView) view
                .findViewById(R.id.repeat);
        // Any value other than -1 shows the repeat icon.
        if (recurrenceType != -1) {
            repeatView.setVisibility(View.VISIBLE);
        } else {
            repeatView.setVisibility(View.GONE);
        }

        // The callback fires when the row count differs from the last bind. mLastCount starts at
        // -1, so the first bind always fires; going from 5 rows to 4 fires once.
        if (mLastCount != listCount) {
            if (mCallBack != null) {
                mCallBack.onContentChanged();
            }
            mLastCount = listCount;
        }
    }

    private int mLastCount = -1;

    /**
     * Dates at or before the epoch are treated as unset. A completed task shows only its start
     * date. An open task with a due date shows "start-due", or just the due date when there is no
     * start. The subject colour is reset to normal first so a recycled view loses an earlier
     * warning colour.
     */
    private void showDateInfo(View view, Cursor cursor,
            TextView subjectTextView, boolean completeFlag) {

        TextView dateTextView = (TextView) view.findViewById(R.id.date);

        long taskStartDateInt = cursor.getLong(COLUMN_START_DATE);
        long taskEndDateInt = cursor.getLong(COLUMN_DUE_DATE);
        Date startMilliseconds = new Date(taskStartDateInt);
        Date endMilliseconds = new Date(taskEndDateInt);

        String dateText = "";
        Resources rs = mContext.getResources();

        Date epoch = new Date(0);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String startDate = DateUtils.formatDateTime(mContext, taskStartDateInt,
                DateUtils.FORMAT_SHOW_YEAR);
        String dueDate = DateUtils.formatDateTime(mContext, taskEndDateInt,
                DateUtils.FORMAT_SHOW_YEAR);
        if (startMilliseconds.compareTo(epoch) > 0) {
            dateText = startDate;
        } else {
            dateText = "";
        }

        subjectTextView.setTextColor(rs
                .getColor(R.color.task_flag_normal));

        if (!completeFlag) {
            if (endMilliseconds.compareTo(epoch) > 0) {
                Date date = new Date();

                dateText = (startMilliseconds.compareTo(epoch) > 0
                        ? startDate + "-" : "") + dueDate;
                // overdue tasks (due before today) are shown in the warning color
                if (endMilliseconds.compareTo(date) < 0) {
                    // Compares year, month and day in the local time zone, so only the calendar
                    // day matters, not the time.
                    if (!(((endMilliseconds.getYear() == date.getYear())
                    && (endMilliseconds.getMonth() == date.getMonth())
                    && (endMilliseconds.getDate() == date.getDate())))) {
                        subjectTextView.setTextColor(
                                rs.getColor(R.color.task_flag_warning));
                    }
                }
            }
        }
        dateTextView.setText(dateText);

    }

    /**
     * 2 shows the high-importance icon and 0 the low one; any other value, such as 1, hides both.
     */
    private void showMessagePriorityInfo(final Context context,
            int importanceInt, View view) {
        View highImportance = view.findViewById(R.id.high_imortance);
        View lowImportance = view.findViewById(R.id.low_imortance);
        if (importanceInt == 2) {
            // high importance
            highImportance.setVisibility(View.VISIBLE);
            lowImportance.setVisibility(View.GONE);
        } else if (importanceInt == 0) {
            // low importance
            highImportance.setVisibility(View.GONE);
            lowImportance.setVisibility(View.VISIBLE);
        } else {
            highImportance.setVisibility(View.GONE);
            lowImportance.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent supplies layout parameters, and attachToRoot is false because the list view
        // adds the row itself.
        return mInflater.inflate(R.layout.task_list_item, parent, false);
    }

    /**
     * Updates the icon right away, without waiting for a rebind. Adding an id that is already
     * present leaves the count unchanged; the callback still gets the new size.
     */
    public void updateSelected(TaskListItem view, boolean selected) {
        final ImageView selectView = (ImageView) view
                .findViewById(R.id.selected);
        selectView.setImageDrawable(selected ? mSelectedIconOn
                : mSelectedIconOff);

        Long id = Long.valueOf(view.mTaskId);
        if (selected) {
            mChecked.add(id);
        } else {
            mChecked.remove(id);
        }

        if (mCallBack != null) {
            mCallBack.onAdapterSelectedChanged(view, selected, mChecked.size());
        }

    }

}
