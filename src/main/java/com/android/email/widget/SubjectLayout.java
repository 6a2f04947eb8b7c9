/*
 * Provides the subject row of the compose screen on top of ComposeEditTextLayout, supplying
 * compose_subject_detail as its content layout. The constructor looks up the title view and starts
 * the row in the unfocused state. Callers then forward focus changes through updateFocusState, set
 * the label by string resource and reach the subject input through getContentView.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.email.R;

/**
 * 主题的布局子类实现
 */
public class SubjectLayout extends ComposeEditTextLayout {

    private TextView titleView;

    public SubjectLayout(Context context, @Nullable AttributeSet attrs) {
        // Every constructor funnels into the four-argument one, so the title lookup and the
        // initial unfocused state happen exactly once whichever entry point inflation uses.
        this(context, attrs, 0);
    }

    public SubjectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SubjectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        titleView = findViewById(R.id.tv_subject_title);
        // Starts in the unfocused look until the first updateFocusState call reports otherwise.
        setViewStateByFocus(false);
    }

    public void updateFocusState(boolean focus) {
        setViewStateByFocus(focus);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.compose_subject_detail;
    }

    public TextView getContentView() {
        // Looked up on every call instead of cached in a field, so each call walks the view tree.
        return findViewById(R.id.enter_subject_compose);
    }
}
