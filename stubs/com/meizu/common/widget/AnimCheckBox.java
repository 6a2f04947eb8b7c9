// Stand-in for Flyme's com.meizu.common.widget.AnimCheckBox (Meizu's UI library, served by no registry): the list
// rows' check box, on the platform's CheckBox; as it is shown or hidden it tells its listener how far it is in
// (1 shown, 0 hidden), so that the row can make room for it.
package com.meizu.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AnimCheckBox extends CheckBox {

    /** Told of each step of the box coming in (towards 1) or going out (towards 0). */
    public interface UpdateListener {
        void getUpdateTransition(float v);
    }

    private UpdateListener mUpdateListener;
    private ValueAnimator mAnimator;

    public AnimCheckBox(Context context) {
        super(context);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    /** The first visibility, set without the transition. */
    public void setInitVisible(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        boolean wasShown = getVisibility() == VISIBLE;
        super.setVisibility(visibility);
        boolean shown = visibility == VISIBLE;
        if (wasShown == shown || mUpdateListener == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(shown ? 0f : 1f, shown ? 1f : 0f);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mUpdateListener != null) {
                    mUpdateListener.getUpdateTransition((Float) animation.getAnimatedValue());
                }
            }
        });
        mAnimator.start();
    }
}
