/*
 * Builds a bottom-sheet dialog with a toolbar, a time picker and a Cancel/OK bottom bar, and
 * passes the chosen time to a caller's listener. The constructor builds the dialog and wires all
 * listeners once. Callers then chain setTime and setSaveListener and call show2, which copies the
 * stored title and time into the views and opens the dialog. Picker changes keep selectedTime
 * current, and OK hands that Calendar to the save listener. Back presses and panel drags are each
 * throttled by their own two-second timestamp.
 */
package com.android.email.utils.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.garberex.appcompat.dialog.panel.COUIBottomSheetBehavior;
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.widget.COUITimePicker;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

/**
 * 底部Sheet类型，时间选择的弹窗
 */
public class TimePickerBottomSheetDialogHelp implements COUITimePicker.OnTimeChangeListener {
    /**
     * Stays null when the context was null at construction, in which case show2 only logs a
     * warning.
     */
    private COUIBottomSheetDialog dialog;
    private COUITimePicker timePicker;
    private COUIToolbar toolbar;
    private CharSequence title;
    private @NonNull
    Context context;
    /**
     * Holds the Calendar reference exactly as received from setTime or from the picker callback,
     * and is passed unchanged to the save listener on OK.
     */
    private Calendar selectedTime;
    /**
     * Milliseconds of the last drag that stopped the picker; starting at 0 lets the first drag
     * always pass the 2000 ms check.
     */
    private long lastDragTime = 0;
    /**
     * Milliseconds of the last back press that blocked cancelling; starting at 0 lets the first
     * press always be blocked.
     */
    private long lastBackTime = 0;

    private onSaveTimePickerListener saveListener;

    public interface onSaveTimePickerListener {
        void onTimeSaved(Calendar time);
    }

    public TimePickerBottomSheetDialogHelp(@NonNull Context context) {
        this.context = context;
        init();
    }


    private void init() {
        createDialog();
    }

    /**
     * setupBehavior must run after the dialog is constructed because it reads the dialog's
     * behavior, and toolbar and timePicker are only assigned here.
     */
    private void createDialog() {
        if (null == context) {
            LogUtils.warn("TimeDialogHelp", "Context is Null");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        lastDragTime = 0;
        lastBackTime = 0;
        dialog = new COUIBottomSheetDialog(this.context, R.style.DefaultBottomSheetDialog);
        setupBehavior();
        View contentView = inflater.inflate(R.layout.compose_event_time_picker, null);
        dialog.setContentView(contentView);
        // Dismisses on the first finger-down outside the sheet and returns true, so every outside
        // event is consumed.
        dialog.setOutSideViewTouchListener(this::onOutsideTouch);
        dialog.setBottomButtonBar(false
                , context.getString(R.string.cancel)
                , this::onCancelClick
                , context.getString(R.string.ok)
                , this::onConfirmClick
                , null
                , null);
        // The lambda parameter shadows the dialog field; onKey uses this.dialog when it needs the
        // field.
        dialog.setOnKeyListener((dialog, keyCode, event) -> onKey(contentView, dialog, keyCode, event));
        // 隐藏拖拽条
        dialog.getDragableLinearLayout().getDragView().setVisibility(View.INVISIBLE);
        // 头部操作区
        toolbar = contentView.findViewById(R.id.normal_bottom_sheet_toolbar);
        toolbar.setTitle(title);
        toolbar.setIsTitleCenterStyle(true);
        // 时间选择TimePicker
        timePicker = contentView.findViewById(R.id.color_time_picker_event);
        timePicker.setOnTimeChangeListener(this);
    }

    private void setupBehavior() {
        if (dialog == null) {
            return;
        }
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();

        COUIBottomSheetBehavior couiBehavior = null;
        if (behavior instanceof COUIBottomSheetBehavior) {
            couiBehavior = (COUIBottomSheetBehavior) behavior;
        }
        // Only a COUIBottomSheetBehavior accepts the panel drag listener, so any other behavior
        // leaves drags unthrottled.
        if (couiBehavior == null) {
            LogUtils.warn("TimeDialogHelp", "COUIBottomSheetBehavior Forced failure");
            return;
        }
        couiBehavior.setPanelDragListener(this::onPanelDrag);
    }
    private boolean onOutsideTouch(View view, MotionEvent event) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dialog.dismiss();
        }
        return true;
    }
    private void onCancelClick(View view) {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
    private void onConfirmClick(View view) {
        if (null == dialog) {
            return;
        }
        // Without a save listener, OK neither reports the time nor dismisses the dialog.
        if (null != saveListener) {
            saveListener.onTimeSaved(selectedTime);
            dialog.dismiss();
        }

    }
    private void playFeedbackAnimation() {
        dialog.doFeedbackAnimation();
    }
    /**
     * Returns false, so the dialog's own back handling still runs after this. Example:
     * lastBackTime 0, release at 10000 ms gives a gap over 2000, so cancelling is blocked, the
     * feedback animation is posted and a toast is shown. A second release at 11500 ms gives a gap
     * of 1500, so the dialog becomes cancelable and that press can close it.
     */
    private boolean onKey(View view, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                final long time = System.currentTimeMillis();
                if (time - lastBackTime > 2000) {
                    this.dialog.setCancelable(false);
                    view.post(TimePickerBottomSheetDialogHelp.this::playFeedbackAnimation);
                    Toast.makeText(context.getApplicationContext(),
                            context.getString(R.string.click_back_again), Toast.LENGTH_SHORT).show();
                    // Reads the clock again instead of reusing time; the two-second window counts
                    // from after the toast.
                    lastBackTime = System.currentTimeMillis();
                } else {
                    this.dialog.setCancelable(true);
                }
            }
        }
        return false;
    }

    /**
     * Stops the picker's scrolling when the panel is dragged, at most once every 2 seconds.
     */
    private boolean onPanelDrag() {
        // Example: drags at 5000 ms and 6000 ms with lastDragTime 0; the first stops the scroll
        // and returns true, the second returns false.
        final long time = System.currentTimeMillis();
        if (time - lastDragTime > 2000) {
            if (null != timePicker) {
                timePicker.scrollForceFinished();
            }
            lastDragTime = time;
            return true;
        }
        return false;
    }

    /**
     * Assumes createDialog set both views; show2 only calls this after confirming the dialog and
     * its content view exist.
     */
    private void refreshViews() {
        toolbar.setTitle(title);
        timePicker.setTimePicker(selectedTime);
    }

    @Override
    public void onTimeChange(View view, Calendar time) {
        this.selectedTime = time;
    }

    /**
     * Returns this for chaining; the picker only shows the new time when show2 runs.
     */
    public TimePickerBottomSheetDialogHelp setTime(Calendar time) {
        this.selectedTime = time;
        return this;
    }
    public TimePickerBottomSheetDialogHelp setSaveListener(onSaveTimePickerListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }
    /**
     * Dismisses and re-shows a dialog that is already open, so calling it again applies new
     * values.
     */
    public void show2() {
        if (null == dialog || dialog.getContentView() == null) {
            LogUtils.warn("TimeDialogHelp", "mTimePickerDialog  is null");
            return;
        }
        refreshViews();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }
}
