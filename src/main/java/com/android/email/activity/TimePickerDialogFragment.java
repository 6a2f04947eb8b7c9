/*
 * Offers a list of reminder delays for a message and reports the chosen item to a
 * TimePickerCallback, which is looked up on the first click and then cached. Each list position
 * maps to a fixed delay in milliseconds, to custom time or to cancel, and every choice except
 * cancel is also submitted as a usage event. In landscape the dialog height is set from a
 * dimension resource. If the orientation changes while the dialog is open, the dialog is
 * dismissed.
 */
package com.android.email.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.email.R;
import com.android.emailcommon.utility.UsageStatsManager;

import flyme.support.v7.app.AlertDialog;

public class TimePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{

    public interface TimePickerCallback {
        void onRemindDelayChosen(long delay);
        void onRemindCancel();
        void onCustomTimeChosen();
    }

    private Context context;
    private TimePickerCallback callback;
    /**
     * Orientation at creation time, compared in onConfigurationChanged to detect a rotation.
     */
    private int orientation;

    /**
     * A callback passed to setCallback is kept, because the lookup runs only while no callback is
     * cached. If nothing is found the result is null, and clicks then do nothing.
     */
    private TimePickerCallback getCallback() {
        // The hosting activity takes precedence over the target fragment.
        if (callback == null) {
            final Fragment target = getTargetFragment();
            if (target != null && target instanceof TimePickerCallback) {
                this.callback = (TimePickerCallback) target;
            }
            if (getActivity() instanceof TimePickerCallback) {
                this.callback = (TimePickerCallback) getActivity();
            }
        }
        return callback;
    }

    public static TimePickerDialogFragment newInstance(Fragment target) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    public void setCallback(TimePickerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        orientation = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, after the dialog window exists, so the landscape height is
        // applied each time the dialog starts.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.height = getResources().getDimensionPixelOffset(R.dimen.message_view_time_picker_height);
            getDialog().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TimePickerCallback callback = getCallback();
        if (callback == null) {
            return;
        }

        // Cases follow the item order of remind_time_choosing_array. Delays are int milliseconds:
        // 30 minutes is 1,800,000, one hour is 3,600,000 and one day is 86,400,000, all well
        // inside int range. A delay of 0 is the "not remind" choice.
        switch(which){
            case 0:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_todo_remind", "not remind");
                callback.onRemindDelayChosen(0);
                break;
            case 1:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_todo_remind", "30 minutes later");
                callback.onRemindDelayChosen(1000*60*30);
                break;
            case 2:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_todo_remind", "one hour later");
                callback.onRemindDelayChosen(1000*60*60);
                break;
            case 3:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_todo_remind", "one day later");
                callback.onRemindDelayChosen(1000*60*60*24);
                break;
            case 4:
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_todo_remind", "custom time");
                callback.onCustomTimeChosen();
                break;
            // Cancel is the only choice that is not submitted to usage stats.
            case 5:
                callback.onRemindCancel();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A rotation dismisses an open dialog instead of laying it out again, and the new
        // orientation becomes the value compared next time.
        if(orientation != newConfig.orientation) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.remind_mail_later));
        builder.setItems(R.array.remind_time_choosing_array, this);
        return builder.create();
    }
}
