/*
 * Shows the time left until something is due and counts it down. setCountdown formats the starting
 * duration, then runs a one-minute timer until the time left falls under 1 h 2 min, as checked by
 * isNearlyDue. At that point it switches to a one-second timer, which cancels the minute timer.
 * formatRemaining picks a plural string from the largest unit, and cancelTimers stops whichever
 * timer is running.
 */
package com.android.email.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.email.R;

/**
 * A text view that counts down a remaining time and shows it as text.
 */
public class CountDownTextView extends AppCompatTextView {
    /**
     * Holds the duration in milliseconds passed to setCountdown, not a clock time.
     */
    private long dueTime;
    private long remainingTime;

    private CountDownTimer minuteTimer;
    private CountDownTimer secondTimer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Examples: 1 d 3 h gives the days-and-hours string; 5 d 3 h gives days only; 2 h 1 min gives
     * the one-minute form; 45 s gives "no more than one minute"; 0 gives the to-do text.
     */
    private String formatRemaining(long remainingTime) {
        int days = (int) (remainingTime / (1000 * 60 * 60 * 24));
        long diff = remainingTime - ((long) days) * (1000 * 60 * 60 * 24);

        int hours = (int) (diff / (1000 * 60 * 60));
        if (days > 0) {
            // With days above zero, hours is always within 0..23, so one of these three branches
            // returns.
            if (days >= 4 || hours == 0) {
                return getResources().getQuantityString(R.plurals.message_remind_day_time, days, days);
            } else if (hours == 1) {
                return getResources().getQuantityString(R.plurals.message_remind_day_one_hour_time, days, days, hours);
            } else if (hours > 1) {
                return getResources().getQuantityString(R.plurals.message_remind_day_hours_time, days, days, hours);
            }
        }

        // Reached only when days is zero.
        diff -= ((long) hours) * (1000 * 60 * 60);
        int minutes = (int) (diff / (1000 * 60));
        if (hours > 0) {
            if (minutes == 0) {
                return getResources().getQuantityString(R.plurals.message_remind_hour_time, hours, hours);
            } else if (minutes > 1) {
                return getResources().getQuantityString(R.plurals.message_remind_hour_minutes_time, hours, hours, minutes);
            } else {
                return getResources().getQuantityString(R.plurals.message_remind_hour_one_minute_time, hours, hours, minutes);
            }
        }

        diff -= ((long) minutes) * (1000 * 60);
        int seconds = (int) (diff / 1000);
        // Reached only with no days or hours left; seconds show only when under a minute remains.
        if (minutes > 0) {
            return getResources().getQuantityString(R.plurals.message_remind_minute_time, minutes, minutes);
        } else if (seconds > 0) {
            return getResources().getString(R.string.message_remind_no_more_than_one_minute);
        } else {
            return getResources().getString(R.string.message_todo_state);
        }
    }

    private boolean isNearlyDue(long remainingTime) {
        int days = (int) (remainingTime / (1000 * 60 * 60 * 24));
        long diff = remainingTime - ((long) days) * (1000 * 60 * 60 * 24);

        int hours = (int) (diff / (1000 * 60 * 60));
        diff -= ((long) hours) * (1000 * 60 * 60);
        int minutes = (int) (diff / (1000 * 60));

        // True below 1 h 2 min. For example, 1 h 1 min 30 s gives true and 1 h 2 min gives false.
        return days == 0 && ((hours == 1 && minutes <= 1) || (hours == 0));
    }

    private void startSecondCountdown(long remainingTime) {
        // Cancelling the minute timer leaves only the per-second timer updating the text.
        if (minuteTimer != null) {
            minuteTimer.cancel();
        }

        // Start a timer that counts down in seconds
        secondTimer = new CountDownTimer(remainingTime, 1000) {
            public void onTick(long millisUntilFinished) {
                CountDownTextView.this.remainingTime = millisUntilFinished;
                setText(formatRemaining(CountDownTextView.this.remainingTime));
            }

            public void onFinish() {
                CountDownTextView.this.remainingTime = 0;

                // At zero the text switches to the to-do state instead of a time.
                setText(getResources().getString(R.string.message_todo_state));
            }
        }.start();
    }

    public void cancelTimers() {
        if (secondTimer != null) {
            secondTimer.cancel();
        }

        if (minuteTimer != null) {
            minuteTimer.cancel();
        }
    }

    /**
     * remainingTime is a duration in milliseconds until due.
     */
    public void setCountdown(long remainingTime) {
        this.dueTime = remainingTime;
        this.remainingTime = remainingTime;

        // Show the initial time
        setText(formatRemaining(remainingTime));

        if (isNearlyDue(this.dueTime)) {
            // Start a timer that counts down in seconds
            startSecondCountdown(this.dueTime);
        } else {
            // Start a timer that counts down in minutes. When it nears the remaining due time, start
            // a timer that counts second count down
            minuteTimer = new CountDownTimer(this.dueTime, 1000 * 60) {

                public void onTick(long millisUntilFinished) {
                    CountDownTextView.this.remainingTime = millisUntilFinished;
                    setText(formatRemaining(CountDownTextView.this.remainingTime));
                    if (isNearlyDue(CountDownTextView.this.remainingTime)) {
                        startSecondCountdown(CountDownTextView.this.remainingTime);
                    }
                }

                public void onFinish() {
                }
            }.start();
        }
    }

    public void setTodoText() {
        setText(getResources().getString(R.string.message_todo_state));
    }
}
