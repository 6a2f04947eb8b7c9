/*
 * A text view with a RotateDrawable arrow that turns between level 0 and full level as it
 * collapses and expands. expand and collapse each cancel any running animation and start a 300 ms
 * value animation whose frames set the drawable's level; expanded flips at once rather than at the
 * end. By default, clicks toggle the state and report it to an OnContentClickListener. Because the
 * constructor registers the view as its own click listener, a subclass that overrides onClick
 * replaces this toggle.
 */
package com.android.email.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.android.email.R;

import java.util.Locale;

public class RotateIconTextView extends AppCompatTextView implements View.OnClickListener {
    private static final TimeInterpolator rotateInterpolator = PathInterpolatorCompat.create(0.133f, 0f, 0.3f, 1f);
    private boolean expanded;
    private OnContentClickListener contentClickListener;
    private Animator rotateAnimator;
    /**
     * Mutated drawable, so level changes do not reach other users of the same drawable state; it
     * stays null when the attribute is not a RotateDrawable.
     */
    protected RotateDrawable rotateIcon;

    public RotateIconTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateIconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateIconTextView, defStyleAttr, 0);

        // Index 0 of the RotateIconTextView styleable.
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable instanceof RotateDrawable) {
            this.rotateIcon = (RotateDrawable) drawable.mutate();
        }
        // In right-to-left locales the icon goes on the left, because these calls use absolute
        // rather than relative drawable positions.
        if (isRtl()) {
            setCompoundDrawablesWithIntrinsicBounds(rotateIcon, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, rotateIcon, null);
        }
        // Registers the view itself, so an onClick override in a subclass receives the clicks.
        setOnClickListener(this);
        typedArray.recycle();
    }

    static void applyRotation(RotateIconTextView view, float rotation) {
        view.setRotationLevel(rotation);
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    private Animator createRotateAnimator(final float from, final float to) {
        ValueAnimator value = ValueAnimator.ofFloat(from, to);
        value.setInterpolator(rotateInterpolator);
        value.setDuration(300);
        value.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the target level at the end; ValueAnimator.cancel also calls
                // onAnimationEnd, so a cancelled animation lands on its target too.
                applyRotation(RotateIconTextView.this, to);
            }
        });
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from from to to, for example 0 to 1 for expand.
                float stage = (float) animation.getAnimatedValue();
                applyRotation(RotateIconTextView.this, stage);
            }
        });
        return value;
    }

    private void setRotationLevel(float level) {
        if (rotateIcon != null) {
            // Drawable levels run from 0 to 10000, so 0.5 becomes 5000, halfway through the
            // RotateDrawable's rotation range.
            rotateIcon.setLevel((int) (level * 10000));
            invalidate();
        }
    }

    protected Animator createCollapseAnimator() {
        return createRotateAnimator(1f, 0f);
    }

    protected Animator createExpandAnimator() {
        return createRotateAnimator(0f, 1f);
    }

    public void expand() {
        // Cancelling first keeps two animators from fighting over the level.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = createExpandAnimator();
        rotateAnimator.start();
        // Set at once, so isExpanded reflects the target while the rotation is still running.
        this.expanded = true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = createCollapseAnimator();
        rotateAnimator.start();
        this.expanded = false;
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so the listener receives the new expanded value.
        if (!this.expanded) {
            this.expand();
        } else {
            this.collapse();
        }
        if (contentClickListener != null) {
            this.contentClickListener.onContentClick(v, this.expanded);
        }
    }

    /**
     * 设置点击事件回调
     *
     * @param listener 回调
     */
    public void setOnContentClickListener(OnContentClickListener listener) {
        this.contentClickListener = listener;
    }

    /**
     * 内容点击监听
     */
    public interface OnContentClickListener {

        /**
         * 点击事件
         *
         * @param source 点击事件源
         * @param expanded 是否展开
         */
        void onContentClick(View source, boolean expanded);
    }
}
