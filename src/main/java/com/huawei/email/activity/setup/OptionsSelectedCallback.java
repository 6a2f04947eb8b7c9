/*
 * Applies a position chosen in OptionsDialog to a SelectionOptions model and shows the resulting
 * entry in a TextView. Both callback methods check their inputs and then call doCallback, which
 * sets the selection first and then reads back the selected entry. The displayed text is therefore
 * whatever SelectionOptions reports for that position. When the model or view is null, the
 * callbacks only log a warning and return. The parcel methods write and read no fields, so only
 * instances built with the two-argument constructor carry a model and a view.
 */
package com.huawei.email.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.android.baseutils.LogUtils;

public class OptionsSelectedCallback implements OptionsDialog.Callback {

    private SelectionOptions mOptions;

    private TextView mCallbackView;

    private static final String TAG = null;

    public static final Parcelable.Creator<OptionsSelectedCallback> CREATOR = new Parcelable.Creator<OptionsSelectedCallback>() {
        public OptionsSelectedCallback createFromParcel(Parcel source) {
            return new OptionsSelectedCallback(source);
        }

        @Override
        public OptionsSelectedCallback[] newArray(int size) {
            return new OptionsSelectedCallback[size];
        }
    };

    public OptionsSelectedCallback(Parcel source) {
    }

    public OptionsSelectedCallback(SelectionOptions options, TextView callbackView) {
        mOptions = options;
        mCallbackView = callbackView;
    }

    public OptionsSelectedCallback() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    @Override
    public void onFrequencyOptionsSelected(int position) {
        // Missing model or view means the chosen frequency is ignored.
        if (mOptions == null || mCallbackView == null) {
            LogUtils.w(TAG, "onFrequencyOptionsSelected-> params is null");
            return;
        }
        doCallback(position);
    }

    @Override
    public void onWindowOptionsSelected(int position) {
        // Besides null checks, window choices are ignored when the target view is not visible.
        if (mOptions == null || mCallbackView == null || mCallbackView.getVisibility() != View.VISIBLE) {
            LogUtils.w(TAG, "onWindowOptionsSelected-> params is null");
            return;
        }
        doCallback(position);
    }

    private void doCallback(int position) {
        // The selection must be set before getSelectedEntry is read, or the view would show the
        // previous entry.
        mOptions.setSelected(position);
        mCallbackView.setText(mOptions.getSelectedEntry());
    }
}
