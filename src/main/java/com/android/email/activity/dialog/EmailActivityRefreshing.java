/*
 * A full-screen dialog with no title that shows a rotating buffering animation over a background
 * drawn from the trans_background colour. The layout and animation are loaded in onCreate, which
 * the platform runs during the first show. Because of that order, show can start the animation
 * only after super.show has returned.
 */
package com.android.email.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.email.R;

/**
 * Full-screen dialog showing a buffering animation while the email activity refreshes.
 */
public class EmailActivityRefreshing extends Dialog implements
        DialogInterface {
    private Animation mBufferingAni;
    private View mBufferingView;
    private Context mContext;

    public EmailActivityRefreshing(Context context) {
        // Theme_Material_NoActionBar makes the dialog fill the screen rather than using the usual
        // dialog window size.
        super(context,
                android.R.style.Theme_Material_NoActionBar);
        mContext = context;
        // Window features must be requested before any content view is set, so this runs in the
        // constructor, ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.trans_background)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before findViewById, because the progress view does not exist until
        // the layout is inflated.
        setContentView(R.layout.email_animation_progress);
        mBufferingAni = AnimationUtils.loadAnimation(mContext,
                R.anim.buffering_rotate_data);
        mBufferingView = findViewById(R.id.progress_animation);
        mBufferingView.setAnimation(mBufferingAni);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        mBufferingView.animate().cancel();
        super.dismiss();
    }

    @Override
    public void show() {
        // super.show triggers onCreate on the first call, which assigns mBufferingView and
        // mBufferingAni; starting the animation before this line would find them unset.
        super.show();
        mBufferingView.startAnimation(mBufferingAni);
    }
}
